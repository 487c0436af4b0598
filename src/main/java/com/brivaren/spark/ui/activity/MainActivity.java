/*
 * Switches between two fragments declared in the layout by hiding one and showing the other
 * whenever the tab group's checked button changes.
 */
package com.brivaren.spark.ui.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivaren.spark.R;
import com.brivaren.spark.ui.activity.base.BaseActivity;

/**
 * 主界面: the home tab (HomeFragment) and the personal tab (PersonalFragment), both held by the
 * layout, one shown at a time.
 */
public class MainActivity extends BaseActivity {

    RadioGroup rgTab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rgTab = findViewById(R.id.rg_tab);
        rgTab.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        // The listener fires only on later changes, so the tab checked at start is applied by this
        // direct call.
        showTab(rgTab.getCheckedRadioButtonId());
    }

    private void showTab(int checkedId) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment home = fm.findFragmentById(R.id.fragment_home);
        Fragment personal = fm.findFragmentById(R.id.fragment_personal);
        // Any id other than the personal button shows home, including -1 when no button is
        // checked.
        if (checkedId == R.id.rb_personal) {
            fm.beginTransaction().hide(home).show(personal).commit();
        } else {
            fm.beginTransaction().hide(personal).show(home).commit();
        }
    }
}
