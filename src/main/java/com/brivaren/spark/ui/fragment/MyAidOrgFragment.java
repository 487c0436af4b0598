/*
 * Shows the user's aid organization, or an empty layout with a join action. Views are bound by
 * ButterKnife in onCreateView. Every onResume refetches through AidOrgApi.getMyAidOrg: success
 * shows the content layout filled by setInfo, and any error shows the empty layout. Edit opens
 * AidOrgEditActivity with the loaded info, and join opens it with none.
 */
package com.brivaren.spark.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.StringUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.pojo.AidOrgInfo;
import com.brivaren.spark.ui.activity.AidOrgEditActivity;
import com.brivaren.spark.ui.ext.AidOrgApi;
import com.brivaren.spark.ui.fragment.base.BaseFragment;

public class MyAidOrgFragment extends BaseFragment
{
    View rootView;

    @BindView(R.id.layout_empty)
    View layoutEmpty;

    @BindView(R.id.layout_content)
    View layoutContent;

    @BindView(R.id.tv_edit)
    TextView tvEdit;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.tv_address)
    TextView tvAddress;

    @BindView(R.id.tv_phone)
    TextView tvPhone;

    @BindView(R.id.tv_phone2)
    TextView tvPhone2;

    @BindView(R.id.tv_service_type)
    TextView tvServiceType;

    @BindView(R.id.tv_service_area)
    TextView tvServiceArea;

    @BindView(R.id.tv_service_time)
    TextView tvServiceTime;

    /**
     * Set by the last successful fetch. It is null until then, which makes edit do nothing.
     */
    AidOrgInfo aidOrgInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_my_aid_org, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refetching here shows changes saved in AidOrgEditActivity after returning.
        reqMyAidOrg();
    }

    @OnClick(R.id.tv_edit)
    public void onClick(View view)
    {
        if (aidOrgInfo == null) {
            return;
        }
        AidOrgEditActivity.toActivity(getRealActivity(), aidOrgInfo);
    }

    @OnClick(R.id.tv_join)
    public void join(View v)
    {
        AidOrgEditActivity.toActivity(getRealActivity());
    }

    void reqMyAidOrg()
    {
        // The subscription is not kept, and any error is treated as having no organization.
        AidOrgApi.getMyAidOrg().subscribe(d -> {
            layoutContent.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);

            setInfo(d);

        }, e -> {
            layoutEmpty.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.GONE);
        });
    }

    void setInfo(AidOrgInfo d)
    {
        aidOrgInfo = d;
        tvName.setText(d.getName());
        tvAddress.setText(d.getAddress());
        tvPhone.setText(d.getMobile());
        // A null or empty telephone shows "--".
        tvPhone2.setText(StringUtils.isEmpty(d.getTelephone()) ? "--" : d.getTelephone());
        tvServiceType.setText(d.getServiceScopeValue());
        // Coverage is shown with the unit 公里 appended.
        tvServiceArea.setText(d.getCoverage() + "公里");
        tvServiceTime.setText(d.getWorkingTime());
    }
}
