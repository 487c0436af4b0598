/*
 * A dialog with longitude and latitude fields, sized to 80% of the display width. On confirm, both
 * texts must parse as doubles within the valid coordinate ranges; otherwise a toast is shown and
 * the dialog stays open. When valid, the raw strings go to the callback and the dialog is
 * dismissed. Cancel only dismisses.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;

public class CoordinatesInputDialog extends Dialog {

    EditText edtLongitude;
    EditText edtLatitude;
    Button btnCancel;
    Button btnConfirm;

    public CoordinatesInputDialog(Context context) {
        this(context, R.style.BaseDialog);
    }

    public CoordinatesInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_coordinates_input);
        edtLongitude = findViewById(R.id.edt_longitude);
        edtLatitude = findViewById(R.id.edt_latitude);
        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(view -> {
            // All checks run inside this test, so with no callback set the confirm button neither
            // validates nor dismisses.
            if (mOnInputCallback != null) {
                String longitude = edtLongitude.getText().toString();
                String latitude = edtLatitude.getText().toString();
                try {
                    double longitudeValue = Double.parseDouble(longitude);//经度
                    double latitudeValue = Double.parseDouble(latitude);//纬度
                    // The bounds are inclusive: a longitude of 180.0 passes, 180.5 fails, and
                    // latitude must lie between -90 and 90.
                    if (longitudeValue < -180.0 || longitudeValue > 180.0 || latitudeValue < -90.0 || latitudeValue > 90.0) {
                        ToastUtils.showToast("请输入合适的经纬度");
                        return;
                    }
                }catch (Exception e){
                    ToastUtils.showToast("请输入合适的经纬度");
                    return;
                }
                if (TextUtils.isEmpty(longitude)) {
                    ToastUtils.showToast("请输入经度");
                    return;
                } else if (TextUtils.isEmpty(latitude)) {
                    ToastUtils.showToast("请输入纬度");
                    return;
                }
                // The original strings are passed, not the parsed doubles, so text such as
                // "120.50" reaches the callback unchanged.
                mOnInputCallback.onValue(longitude, latitude);
                dismiss();
            }
        });
        btnCancel.setOnClickListener(view -> dismiss());
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     *
     * @param longitude 默认经度
     * @param latitude  默认纬度
     */
    public void setDefaultValue(String longitude, String latitude) {
        // Prefills the fields; the values are checked only when confirm is pressed.
        if (edtLongitude != null) edtLongitude.setText(longitude);
        if (edtLatitude != null) edtLatitude.setText(latitude);
    }

    private OnCoordinatesInputCallback mOnInputCallback;

    public void setOnInputCallback(OnCoordinatesInputCallback onInputCallback) {
        this.mOnInputCallback = onInputCallback;
    }

    public interface OnCoordinatesInputCallback {
        void onValue(String longitude, String latitude);
    }
}
