package com.brivaren.spark.ui.fragment.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * The activity this fragment is attached to.
     */
    public Activity getRealActivity() {
        return getActivity();
    }
}
