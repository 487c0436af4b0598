/*
 * Shows a contact list sorted by first letter in a RecyclerView, with a side letter bar that jumps
 * to a letter, a text filter and access to the checked entries. The constructor prepares entries
 * and ids, and onCreate restores them from onSaveInstanceState after recreation. For type 0 the
 * list is reloaded from the server on every onResume, and for type 1 the constructor's list is
 * used. The code changes mPartnerList in place and then calls notifyDataSetChanged.
 * mPartnerAdapter is set only in initView, so getDatas, getSelectedDatas and query need the view
 * to exist first.
 */
package com.brivaren.spark.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpRequestCallback;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.PartnerListRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.pojo.PartnerInfo;
import com.brivaren.spark.pojo.result.PartnerListResult;
import com.brivaren.spark.ui.activity.personal.PartnerActivity;
import com.brivaren.spark.ui.adapter.PartnerListAdapter;
import com.brivaren.spark.ui.fragment.base.BaseFragment;
import com.brivaren.spark.ui.view.ClassifyItemDecoration;
import com.brivaren.spark.ui.view.SideBar;
import com.brivaren.spark.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

//联系人列表页面
public class PartnerMemberFragment extends BaseFragment {

    /**
     * Set in initView from the inflated layout.
     */
    RecyclerView mRecyclerView;

    private PartnerListAdapter mPartnerAdapter;
    /**
     * The list that is shown, narrowed by query and replaced by each server reload.
     */
    private List<PartnerInfo> mPartnerList = new ArrayList<>();
    /**
     * Full copy taken on the first query and emptied on each reload, so an empty list means no
     * search has run since the data last changed.
     */
    private List<PartnerInfo> mMemeberList = new ArrayList<>();
    /**
     * Ids of the entries passed to the constructor, handed to PartnerListResult.toPartnerInfos on
     * each reload.
     */
    private List<String> mFilterIdList = new ArrayList<>();
    private boolean isSingleChoice;//是否是单选
    private boolean isEditMode;
    private int mCurrentType = 0;//0是联系人，1是紧急联系人

    /**
     * Every passed entry is unchecked and its id recorded, but entries are added to the shown list
     * only for type 1, so type 0 starts empty until onResume loads it. For type 1, an entry of
     * type 0 is checked and locked. An entry of type 1 is locked too unless getTypeResult is 1 and
     * getmUserType is 0. Any other entry type stays selectable. The passed objects themselves are
     * changed.
     */
    public PartnerMemberFragment(List<PartnerInfo> partnerInfos,boolean editMode,int currentType,boolean singleChoice){
        mCurrentType = currentType;
        for(PartnerInfo partnerInfo:partnerInfos){
            partnerInfo.setChecked(false);
            if(currentType == 1){//紧急联系人这里处理
                if(partnerInfo.getType() == 0){
                    partnerInfo.setChecked(true);
                    partnerInfo.setEnable(false);//不可选择
                }else if(partnerInfo.getType() == 1){
                    if(PartnerActivity.getTypeResult() == 1
                            && PartnerActivity.getmUserType() == 0){
                        //此情况下保持可选
                    }else{
                        partnerInfo.setChecked(true);
                        partnerInfo.setEnable(false);//不可选择
                    }
                }
                mPartnerList.add(partnerInfo);
            }
            mFilterIdList.add(partnerInfo.getId());//筛选id
        }
        isSingleChoice = singleChoice;
        isEditMode = editMode;
        // Collections.sort is stable, so entries with the same first letter keep their input
        // order.
        Collections.sort(mPartnerList, (PartnerInfo a, PartnerInfo b) -> a.getFirstLetter().compareTo(b.getFirstLetter()));
    }

    /**
     * Used when the system recreates the page; onCreate takes back what onSaveInstanceState kept.
     */
    public PartnerMemberFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the page is created fresh through the constructor, whose values are then kept.
        if (savedInstanceState != null) {
            mCurrentType = savedInstanceState.getInt("current_type");
            isEditMode = savedInstanceState.getBoolean("edit_mode");
            isSingleChoice = savedInstanceState.getBoolean("single_choice");
            mFilterIdList = savedInstanceState.getStringArrayList("filter_ids");
            mPartnerList = savedInstanceState.getParcelableArrayList("partners");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putInt("current_type", mCurrentType);
        outState.putBoolean("edit_mode", isEditMode);
        outState.putBoolean("single_choice", isSingleChoice);
        // Copied into an ArrayList because the Bundle methods take that type.
        outState.putStringArrayList("filter_ids", new ArrayList<>(mFilterIdList));
        // The whole list, not the one a search has narrowed.
        outState.putParcelableArrayList("partners", new ArrayList<>(mMemeberList.isEmpty() ? mPartnerList : mMemeberList));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no parent given, the layout's root is inflated without layout params from a parent.
        View view = inflater.inflate(R.layout.fragment_partner_member,null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mCurrentType == 0){//联系人页面，每次都刷新数据
            initPartnerDatas();
        }
    }

    private void initView(View view){
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        SideBar sideBar = (SideBar)view.findViewById(R.id.side_bar);
        // The side bar shows the letters from the lettes array resource.
        sideBar.setFirstLetters(Arrays.asList(getResources().getStringArray(R.array.lettes)));
        sideBar.setOnTouchingLetterChangedListener(letter -> {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            //找到当前的表头字母（第一个表头字母）拿到它在contactList中的position,让RecyclerView滚到那个条目即可
            int position = getFirstPositionOfLetter(letter);
            // An offset of 0 puts the matched row at the top edge of the list.
            layoutManager.scrollToPositionWithOffset(position,0);
        });

        // 为RecyclerView填充数据
        mPartnerAdapter = new PartnerListAdapter(mPartnerList,isEditMode,isSingleChoice);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getRealActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mPartnerAdapter);
        mRecyclerView.addItemDecoration(new ClassifyItemDecoration(getRealActivity(), mPartnerAdapter.getDatas()));
    }

    /**
     * Scans the adapter's rows for the first whose first letter equals letter. With rows A, A, B,
     * C, "B" gives 2. A letter with no rows gives 0, which scrolls to the top.
     */
    private int getFirstPositionOfLetter(String letter) {
        int position = 0;
        for (int i = 0; i < mPartnerAdapter.getDatas().size(); i++) {
            String name = mPartnerAdapter.getDatas().get(i).getFirstLetter();
            if (letter.equals(name)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Returns the adapter's current rows, so after a query only the matching entries.
     */
    public List<PartnerInfo> getDatas(){
        return mPartnerAdapter.getDatas();
    }

    /**
     * 获取选中的partners
     */
    public List<PartnerInfo> getSelectedDatas(){
        return mPartnerAdapter.getCheckedPartners();
    }

    /**
     * 查询联系人
     * @param key
     */
    public void query(String key){
        // The first search saves the full list, and every later search starts again from that copy
        // rather than from the last narrowed result. An empty key therefore brings back all
        // entries.
        if(mMemeberList.isEmpty()){
            mMemeberList.addAll(mPartnerList);
        }
        mPartnerList.clear();
        mPartnerList.addAll(mMemeberList);
        if(!TextUtils.isEmpty(key)){
            Iterator<PartnerInfo> iterator = mPartnerList.iterator();
            while (iterator.hasNext()){
                PartnerInfo partnterInfo = iterator.next();
                // Keeps an entry if key is a case-sensitive substring of its first letter, shown
                // name or spelled name.
                if(partnterInfo.getFirstLetter().contains(key)||PartnerInfo.getShowName(partnterInfo).contains(key)
                        ||partnterInfo.getSpellName().contains(key)){

                }else{
                    iterator.remove();
                }
            }
        }
        mPartnerAdapter.notifyDataSetChanged();
    }

    /**
     * 获取全部联系人信息
     */
    private void initPartnerDatas(){
        PartnerListRequest partnerListRequest = new PartnerListRequest();
        partnerListRequest.setSkipCount(0);
        partnerListRequest.setMaxResultCount(1000);//获取前1000条
        // The dialog opened here is closed in finish.
        ProgressDialogUtil.showProgressDialog(getRealActivity());
        OkHttpManager.get().post("api/contact/getlist", new RequestObject(partnerListRequest), new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                PartnerListResult partnerListResult = GsonUtil.json2Obj(response,PartnerListResult.class);
                // Emptying the search copy makes the next query save the fresh data instead of the
                // old entries.
                mMemeberList.clear();
                mPartnerList.clear();
                List<PartnerInfo> contactInfos = PartnerListResult.toPartnerInfos(partnerListResult.getItems(), mFilterIdList);
                mPartnerList.addAll(contactInfos);
                // Sorted the same way as in the constructor so the letter bar and section lookup
                // stay consistent.
                Collections.sort(mPartnerList, (PartnerInfo a, PartnerInfo b) -> a.getFirstLetter().compareTo(b.getFirstLetter()));
                mPartnerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                // On error, only a toast is shown and the current lists are left as they were.
                ToastUtils.showToast(message);
            }

            @Override
            public void finish() {
                ProgressDialogUtil.closeProgressDialog();
            }
        });
    }
}
