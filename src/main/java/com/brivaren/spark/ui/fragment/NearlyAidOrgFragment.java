/*
 * Inflates the fragment_neraly_aid_org layout as this fragment's view and adds no other behaviour.
 */
package com.brivaren.spark.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivaren.spark.R;
import com.brivaren.spark.ui.fragment.base.BaseFragment;

public class NearlyAidOrgFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_neraly_aid_org,container,false);
        return view;
    }
}
