/*
 * Screen under the shared title bar that shows the activity_aid_org layout with a fixed title; the
 * static toActivity opens it from any Context, and onCreate binds ButterKnife views only after
 * super.onCreate has run.
 */
package com.brivaren.spark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.brivaren.spark.R;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;

public class AidOrgActivity extends BaseTitleActivity{

    public static void toActivity(Context context) {
        context.startActivity(new Intent(context, AidOrgActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setTitleText("救援组织");
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_aid_org;
    }
}
