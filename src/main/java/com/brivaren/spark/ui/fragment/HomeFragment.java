/*
 * Home screen with a title showing the device name, a three-tab ViewPager and an ad banner.
 * onViewCreated binds the views, then initData builds the pages, wires the banner and requests its
 * items. onResume refreshes the title from the Bluetooth connection state. Each banner
 * subscription is stored in rxMap under a random UUID key, with rxKeys holding strong references
 * to those keys, so onDestroy can dispose every subscription still active.
 */
package com.brivaren.spark.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.StringUtils;
import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.widget.PagerSlidingTabStrip;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.CacheManager;
import com.brivaren.spark.http.request.ContentRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.manage.C;
import com.brivaren.spark.pojo.BannerInfo;
import com.brivaren.spark.pojo.ContentInfo;
import com.brivaren.spark.pojo.result.ContentListResult;
import com.brivaren.spark.ui.activity.personal.DeviceInfoActivity;
import com.brivaren.spark.ui.adapter.BannerAdapter;
import com.brivaren.spark.ui.fragment.base.BaseFragment;
import com.brivaren.spark.util.RxHelper;
import com.youth.banner.Banner;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

public class HomeFragment extends BaseFragment
{

    TextView tvTitle;
    PagerSlidingTabStrip tabLayout;
    ViewPager viewPager;
    Banner banner;

    List<Fragment> data;
    BannerAdapter bannerAdapter;

    List<BannerInfo> bannerInfoList = new ArrayList<>();
    /**
     * A WeakHashMap drops an entry once its key is unreachable, which is why rxKeys exists.
     */
    WeakHashMap<String, Disposable> rxMap = new WeakHashMap<>();
    /**
     * Strong references to the rxMap keys so their entries stay until onDestroy.
     */
    private final List<String> rxKeys = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        tvTitle = view.findViewById(R.id.tv_title);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        banner = view.findViewById(R.id.banner);
        initData();

        // Tapping the title opens DeviceInfoActivity.
        tvTitle.setOnClickListener(v -> {
            startActivity(new Intent(getRealActivity(), DeviceInfoActivity.class));
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshing on every resume shows connection changes made on other screens.
        refreshDeviceInfo();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Disposes every tracked subscription that is still active. The entries themselves stay in
        // the map.
        for (Disposable d : rxMap.values()) {
            if (d != null && !d.isDisposed()) {
                d.dispose();
            }
        }
    }

    public void refreshDeviceInfo()
    {
        // Returns early when called before onViewCreated has bound the title.
        if (tvTitle == null) {
            return;
        }
        if (BluetoothCommHelper.get().isConnected()) {
            // Connected with no device or no name leaves the previous title text.
            if (BluetoothCommHelper.get().getCurDevice() != null && BluetoothCommHelper.get()
                    .getCurDevice()
                    .getName() != null) {
                tvTitle.setText(BluetoothCommHelper.get().getCurDevice().getName());
            }
        }
        else {
            // Disconnection also clears the device info and device id on the cached user, on every
            // call.
            tvTitle.setText(R.string.device_disconnected);
            if (SparkApplication.getUserInfo() != null) {
                SparkApplication.getUserInfo().setDeviceInfo(null);
                SparkApplication.getUserInfo().setDeviceId("");
            }
        }
    }

    private void initData()
    {
        data = new ArrayList<>(3);
        data.add(new TaskFragment());
        data.add(new InfoFragment());
        data.add(new RescueFragment());

        // With three pages, a limit of 3 keeps every page alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager())
        {
            @NonNull
            @Override
            public Fragment getItem(int position)
            {
                // Returns the prebuilt fragments, so each position always maps to the same
                // instance.
                return data.get(position);
            }

            @Override
            public int getCount()
            {
                return data.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position)
            {
                // Any position other than 0 or 1 gets the third title.
                if (position == 0) {
                    return "当前任务";
                }
                else if (position == 1) {
                    return "资讯";
                }
                else {
                    return "救援资源";
                }
            }
        });
        tabLayout.setViewPager(viewPager);

        bannerAdapter = new BannerAdapter(bannerInfoList);
        banner.setAdapter(bannerAdapter);
        // A click opens the link in an external viewer only when the item has a non-empty gotoUrl.
        banner.setOnBannerListener((data, position) -> {
            BannerInfo d = (BannerInfo) data;
            if (d.isGoto()) {
                if (StringUtils.isEmpty(d.getGotoUrl())) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(d.getGotoUrl()));
                getActivity().startActivity(intent);
            }
        });

        getBanner(); //获取广告条
    }

    private void getBanner()
    {
        // Asks for the first 3 items of the ad-banner category.
        ContentRequest request = new ContentRequest();
        request.setCategoryCode(C.CONTENT_CODE_ADBANNERS);
        request.setSkipCount(0);
        request.setMaxResultCount(3);

        Disposable disposable = CacheManager.ins()
                .post("api/content/getlist", new RequestObject(request))
                .map((Function<String, ContentListResult>) s -> GsonUtil.json2Obj(s, ContentListResult.class))
                .subscribe(result -> {
                    for (ContentInfo item : result.getItems()) {
                        BannerInfo info = new BannerInfo();
                        info.setImgUrl(item.getImageUrl());
                        // A null link leaves gotoUrl unset, so the click handler ignores that
                        // banner even though goto is true.
                        if (item.getLinkUrl() != null) {
                            info.setGotoUrl(item.getLinkUrl());
                        }
                        info.setGoto(true);

                        // Items are appended to the list the adapter already holds, and the
                        // adapter is notified after each one.
                        bannerInfoList.add(info);
                        bannerAdapter.notifyDataSetChanged();
                    }
                }, RxHelper.throwable());

        // Registers the subscription so onDestroy can dispose it.
        String key = UUID.randomUUID().toString();
        rxKeys.add(key);
        rxMap.put(key, disposable);
    }

}
