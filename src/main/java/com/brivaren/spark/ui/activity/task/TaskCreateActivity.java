/*
 * Hosts a two-tab pager, one tab to start a task and one to join a task, with a tab strip above
 * it. The caller picks the starting tab through the firstPage extra, which defaults to the first
 * tab.
 */
package com.brivaren.spark.ui.activity.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivaren.common.widget.PagerSlidingTabStrip;
import com.brivaren.spark.R;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.fragment.TaskCreateFragment;
import com.brivaren.spark.ui.fragment.TaskJoinFragment;

import java.util.ArrayList;
import java.util.List;

public class TaskCreateActivity extends BaseTitleActivity {

    ViewPager mViewPager;
    PagerSlidingTabStrip mTabStrip;

    /**
     * Parallel lists: the title at index i labels the fragment at index i, and the adapter reads
     * both.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();

    /**
     * firstPage is the tab index to show: 0 for starting a task, 1 for joining one.
     */
    public static void toActivity(Context context, int firstPage) {
        Intent intent = new Intent(context, TaskCreateActivity.class);
        intent.putExtra("firstPage", firstPage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("任务");
        initView();
    }

    private void initView() {
        int firstPage = getIntent().getIntExtra("firstPage", 0);

        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_strip);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mFragmentList.add(new TaskCreateFragment());
        mFragmentList.add(new TaskJoinFragment());

        mTitles.add("发起任务");
        mTitles.add("加入任务");
        // The adapter hands back the fragment instances built above instead of creating new ones.
        FragmentPagerAdapter adapter =new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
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
        mViewPager.setAdapter(adapter);
        // Jumps to the chosen tab without animation; this must follow setAdapter, because the
        // pager has no pages before that.
        mViewPager.setCurrentItem(firstPage,false);
        // Bound last so the strip can read the page titles from the adapter that is already set.
        mTabStrip.setViewPager(mViewPager);
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_task_create;
    }
}
