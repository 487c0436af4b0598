/*
 * Edits one short text value, a nickname or a remark, and hands it back to the screen that started
 * it. Callers pass the current text and a type, and type 0 selects nickname wording for the hint
 * and messages while any other value selects remark wording. The save menu item validates the text
 * and returns it under EDIT_NAME with RESULT_OK.
 */
package com.brivaren.spark.ui.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.view.ImageEditText;
import com.brivaren.spark.util.CommonUtils;
import com.brivaren.spark.util.EditorExcludeFilter;

public class NameEditActivity extends BaseTitleActivity {
    public final static String EDIT_NAME = "edit_name";
    public final static String EDIT_TYPE = "edit_type";
    ImageEditText edtNickName;

    /**
     * Uses the fixed request code 8, so the caller's onActivityResult must check for 8.
     */
    public static void toActivityResult(Activity activity, String name,int type) {
        Intent intent = new Intent(activity, NameEditActivity.class);
        intent.putExtra(EDIT_NAME, name);
        intent.putExtra(EDIT_TYPE, type);
        activity.startActivityForResult(intent, 8);
    }

    /**
     * The Fragment variant sends the result to the fragment's own onActivityResult, under the same
     * code 8.
     */
    public static void toActivityResult(Fragment fragment, String name,int type) {
        Intent intent = new Intent(fragment.getActivity(), NameEditActivity.class);
        intent.putExtra(EDIT_NAME, name);
        intent.putExtra(EDIT_TYPE, type);
        fragment.startActivityForResult(intent, 8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.personal_info);

        edtNickName = (ImageEditText)findViewById(R.id.edt_nickname);

        // Input goes through EditorExcludeFilter and is then capped at 20 characters.
        InputFilter[] filter = new InputFilter[]{
                new EditorExcludeFilter(),
                new InputFilter.LengthFilter(20)
        };
        edtNickName.setFilters(filter);

        String name = getIntent().getStringExtra(EDIT_NAME);
        // A missing type extra defaults to 0, which gives nickname wording.
        int type=getIntent().getIntExtra(EDIT_TYPE,0);
        edtNickName.setText(name);
        edtNickName.setHint(type==0?"请输入昵称":"请输入备注");
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_name_edit;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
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
        String nickName = edtNickName.getText().toString();
        // The symbol check runs before the empty check, so each save shows at most one message.
        if (CommonUtils.verifySymbol(nickName)) {
            ToastUtils.showToast("禁止输入特殊字符");
            return;
        }

        // TextUtils.isEmpty only tests for length 0, so text made only of spaces passes and is
        // returned as typed.
        if (TextUtils.isEmpty(nickName)) {
            // The type is read from the launching intent again here rather than kept in a field.
            int type=getIntent().getIntExtra(EDIT_TYPE,0);
            ToastUtils.showToast(type==0?"昵称不能为空":"备注不能为空");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(EDIT_NAME, nickName);
        setResult(RESULT_OK, intent);
        finish();
    }
}
