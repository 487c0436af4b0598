/*
 * Shows partners in one or two tabs and, in edit mode, returns the selected ones to the caller.
 * Launchers set static fields (title, edit mode, tab type, single choice, member list, result
 * type) before starting the activity, and onCreate reads them. initViewPager builds the tabs from
 * TYPE. mCurrentFragment tracks the visible tab: it receives the search text and supplies the
 * selection on save. The result carries the selected list and TYPE_RESULT.
 */
package com.brivaren.spark.ui.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivaren.common.widget.PagerSlidingTabStrip;
import com.brivaren.spark.R;
import com.brivaren.spark.pojo.PartnerInfo;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.fragment.PartnerMemberFragment;

import java.util.ArrayList;
import java.util.List;

public class PartnerActivity extends BaseTitleActivity {
    public final static String KEY_RESULT_PARTNER_TYPE = "partner_type";
    public final static String KEY_RESULT_PARTNER_LIST = "partner_list";
    private static String title = "我的伙伴";
    /**
     * A static list set by the launchers and handed to every tab fragment.
     */
    private static List<PartnerInfo> mMemberList = new ArrayList<>();
    /**
     * Echoed back in the result, so a caller can tell which operation a list belongs to, since
     * every launch uses request code 4.
     */
    private static int TYPE_RESULT;
    private static int mUserType;

    public static int getTypeResult() {
        return TYPE_RESULT;
    }

    private static int TYPE = PartnerType.SHOW_CONTACT;
    private static boolean isEditMode = false;
    private static boolean isSigleChoice=false;

    /**
     * View-only launch, with no save menu. It leaves mMemberList, isSigleChoice and TYPE_RESULT as
     * the previous launch set them.
     */
    public static void toActivity(Context context) {
        title = "我的伙伴";
        isEditMode = false;
        TYPE = PartnerType.SHOW_CONTACT;
        Intent intent = new Intent(context, PartnerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets the same title, tab type and single-choice values as case 5 of toActivityResult, and
     * starts from a fragment with request code 4.
     */
    public static void toContactActivityResult(Fragment fragment, List<PartnerInfo> mMemberList) {
        title = "添加伙伴";
        isEditMode = true;
        PartnerActivity.mMemberList = mMemberList;
        TYPE = PartnerType.SHOW_CONTACT;
        isSigleChoice=false;
        TYPE_RESULT =5;
        Intent intent = new Intent(fragment.getActivity(), PartnerActivity.class);
        fragment.startActivityForResult(intent, 4);
    }

    /**
     * Maps typeResult to a title, tab layout and choice mode. Case 0 is add members (contacts).
     * Case 1 is delete members (member list). Case 2 is set leader (member list, single choice).
     * Case 3 is set followers (both tabs). Case 4 is set guardians (both tabs). Case 5 is add
     * partners (contacts). Any other value keeps the title, TYPE and isSigleChoice from the
     * previous launch.
     */
    public static void toActivityResult(Activity activity, List<PartnerInfo> mMemberList, int typeResult,int userType) {
        mUserType=userType;
        isEditMode = true;
        TYPE_RESULT = typeResult;
        switch (typeResult) {
            case 0:
                title = "添加成员";
                TYPE = PartnerType.SHOW_CONTACT;
                isSigleChoice=false;

                break;
            case 1:
                title = "删除成员";
                TYPE = PartnerType.SHOW_MEMBERA;
                isSigleChoice=false;
                break;
            case 2:
                title = "设置领队";
                TYPE = PartnerType.SHOW_MEMBERA;
                isSigleChoice=true;
                break;
            case 3:
                title = "设置关注者";
                // For userType 2, only the contacts tab is shown when setting followers.
                if (userType==2){
                    TYPE = PartnerType.SHOW_CONTACT;
                }else{
                    TYPE = PartnerType.SHOW_BOTH;
                }
                isSigleChoice=false;
                break;
            case 4:
                title = "设置守护者";
                TYPE = PartnerType.SHOW_BOTH;
                isSigleChoice=false;
                break;

                case 5:
                title = "添加伙伴";
                TYPE = PartnerType.SHOW_CONTACT;
                isSigleChoice=false;
                break;

        }

        PartnerActivity.mMemberList = mMemberList;

        Intent intent = new Intent(activity, PartnerActivity.class);
        activity.startActivityForResult(intent, 4);
    }

    /**
     * initViewPager handles the values 0, 1 and 3 of these constants.
     */
    public @interface PartnerType {
        int SHOW_CONTACT = 0;
        int SHOW_MEMBERA = 1;
        int SHOW_BOTH = 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is read from static state at creation time, so it reflects the most recent
        // launcher call.
        setTitleText(title);
        initView();
        initViewPager();
    }

    EditText edtSearch;
    ImageView imgDelete;
    PagerSlidingTabStrip mTabStrip;
    ViewPager mViewPager;

    private void initView() {
        edtSearch = (EditText) findViewById(R.id.edt_search);
        imgDelete = findViewById(R.id.img_delete);
        mTabStrip = findViewById(R.id.tab_strip);
        mViewPager = findViewById(R.id.view_pager);
        // Not restored on recreation: its text would reach the search before the pages are back.
        edtSearch.setSaveEnabled(false);
        imgDelete.setOnClickListener(view -> {
            edtSearch.setText("");
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                imgDelete.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                // The query goes only to the tab currently shown.
                mCurrentFragment.query(s.toString());
            }
        });
    }

    private void initViewPager() {
        switch (TYPE) {
            case PartnerType.SHOW_CONTACT:
                mTabStrip.setVisibility(View.GONE);
                // The int argument matches the tab title: 0 for the contacts tab and 1 for the
                // member-list tab.
                mFragmentList.add(new PartnerMemberFragment(mMemberList, isEditMode, 0,isSigleChoice));
                mTitles.add("通讯录");
                break;
            case PartnerType.SHOW_MEMBERA:
                mTabStrip.setVisibility(View.GONE);
                mFragmentList.add(new PartnerMemberFragment(mMemberList, isEditMode, 1,isSigleChoice));
                mTitles.add("成员列表");
                break;
            // Both tabs are built with the member list first, so it is page 0 and the starting
            // current fragment.
            case PartnerType.SHOW_BOTH:
                mTabStrip.setVisibility(View.VISIBLE);
                mFragmentList.add(new PartnerMemberFragment(mMemberList, isEditMode, 1,isSigleChoice));
                mTitles.add("成员列表");
                mFragmentList.add(new PartnerMemberFragment(mMemberList, isEditMode, 0,isSigleChoice));
                mTitles.add("通讯录");
                break;
        }
        if (mFragmentList.size() > 0) {
            mCurrentFragment = (PartnerMemberFragment) mFragmentList.get(0);
        }

        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps mCurrentFragment in step with the page, so search and save act on the
                // visible tab.
                mCurrentFragment = (PartnerMemberFragment) mFragmentList.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setCurrentItem(0);

        mCurrentFragment = (PartnerMemberFragment) mFragmentList.get(0);
        mTabStrip.setViewPager(mViewPager);
    }

    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private PartnerMemberFragment mCurrentFragment;

    FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int i) {

            return mFragmentList.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the FragmentManager already holds rather than
            // the list's instance. The list entry and mCurrentFragment are swapped to that
            // instance so later calls reach the fragment actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (mCurrentFragment == mFragmentList.get(position)) {
                mCurrentFragment = (PartnerMemberFragment) fragment;
            }
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {

            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mTitles.get(position);
        }
    };

    public static int getmUserType() {
        return mUserType;
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_partner;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only edit mode gets a save item. onPrepareOptionsMenu then changes its title to "确认".
        if (isEditMode) {
            getMenuInflater().inflate(R.menu.menu_editor, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_save);
        if (menuItem != null) {
            menuItem.setTitle("确认");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            save();
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        Intent intent = new Intent();
        // The cast requires getSelectedDatas to return an ArrayList, because
        // putParcelableArrayListExtra takes only that type.
        ArrayList<PartnerInfo> memberList = (ArrayList<PartnerInfo>) mCurrentFragment.getSelectedDatas();
        intent.putParcelableArrayListExtra(KEY_RESULT_PARTNER_LIST, memberList);
        intent.putExtra(KEY_RESULT_PARTNER_TYPE, TYPE_RESULT);
        setResult(RESULT_OK, intent);
        finish();
    }
}
