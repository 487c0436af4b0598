/*
 * Collects a problem description and a contact, checks both, and posts them as feedback of type 0
 * with an empty title. A text watcher keeps a remaining-characters label in step with the problem
 * field. On success the screen shows a toast and closes.
 */
package com.brivaren.spark.ui.activity.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpRequestCallback;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.FeedbackRequest;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.util.ProgressDialogUtil;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseTitleActivity {

    EditText edtProblem;//问题反馈
    EditText edtNumber;//联系方式
    TextView tvTextNumber;//文字个数

    @Override
    protected int getRealContentView() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.feedback);

        edtProblem = findViewById(R.id.edt_problem);
        edtNumber = findViewById(R.id.edt_number);
        tvTextNumber = findViewById(R.id.tv_text_number);
        findViewById(R.id.btn_submit).setOnClickListener(v -> feedback());

        edtProblem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows 1000 minus the current length, e.g. 12 characters give 988. The watcher
                // only counts and does not limit input itself.
                tvTextNumber.setText("剩余字数：" + (1000 - s.toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void feedback() {

        String problem = edtProblem.getText().toString().trim();
        String contact = edtNumber.getText().toString().trim();
        // Trimmed input of only spaces counts as empty. Each missing field gets its own message,
        // problem first.
        if (TextUtils.isEmpty(problem)) {
            ToastUtils.showToast(getString(R.string.feedback_problem_input_tip));
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.showToast(getString(R.string.feedback_contact_input_tip));
            return;
        }
        // The contact passes if it is either a simple mobile number or an email address, as
        // RegexUtils judges them.
        if (!RegexUtils.isMobileSimple(contact) && !RegexUtils.isEmail(contact)) {
            ToastUtils.showToast("请输入正确的手机号码或邮箱");
            return;
        }

        // This dialog is closed only in finish(), not in onSuccess or onError.
        ProgressDialogUtil.showProgressDialog(this);

        FeedbackRequest.ParametersBean parametersBean = new FeedbackRequest.ParametersBean();
        parametersBean.setType(0);
        parametersBean.setTitle("");
        parametersBean.setContact(contact);
        parametersBean.setContent(problem);

        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.setParameters(parametersBean);
        OkHttpManager.get().post("api/feedback/add", feedbackRequest, new HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                ToastUtils.showToast(getString(R.string.success));
                // Success closes the screen. On error only a toast is shown and the form keeps its
                // text for another try.
                FeedbackActivity.this.finish();
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(error);
            }

            @Override
            public void finish() {
                ProgressDialogUtil.closeProgressDialog();
            }
        });
    }
}
