package com.brivaren.spark.ui.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.activity.test.TestActivity;
import com.brivaren.spark.util.NetWorkUtils;

/**
 * 关于我们: the app's version and the customer service number the personal page passes in
 * ("custom_number").
 */
public class AboutActivity extends BaseTitleActivity {

    @Override
    protected int getRealContentView() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("关于我们");
        ((TextView) findViewById(R.id.tv_version)).setText("V" + AppUtils.getAppVersionName());
        String number = getIntent().getStringExtra("custom_number");
        ((TextView) findViewById(R.id.tv_custom_number)).setText(TextUtils.isEmpty(number) ? "" : "客服电话：" + number);
        // five quick taps on the logo open the radio data replay
        findViewById(R.id.img_logo).setOnClickListener(v -> {
            if (NetWorkUtils.continuousClick(this)) {
                startActivity(new Intent(this, TestActivity.class));
            }
        });
    }
}
