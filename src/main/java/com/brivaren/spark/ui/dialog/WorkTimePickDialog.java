/*
 * Bottom-anchored dialog for picking a half-hour start and end time from two wheels that share one
 * list of 48 "HH:mm" labels. The constructor inflates the layout, binds the views, fills the list
 * and then hands it to both wheels. Callers then chain setTitle, setStartTime, setEndTime and
 * setCallback on the result. Tapping confirm checks that the end wheel sits after the start wheel,
 * passes both labels to the callback if one is set, and dismisses the dialog.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.wheelpicker.WheelPicker;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WorkTimePickDialog extends Dialog {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_sure)
    TextView tvSure;
    @BindView(R.id.wheel1)
    WheelPicker picker1;
    @BindView(R.id.wheel2)
    WheelPicker picker2;

    PickCallback callback;
    /**
     * Shared by both wheels and by onClick, which maps wheel positions back to labels; the list is
     * in ascending order, so position order equals time order.
     */
    List<String> datas = new ArrayList<>();

    public WorkTimePickDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_work_time_pick);
        ButterKnife.bind(this);
        // initData must run before initDialog, which passes the filled list to the wheels.
        initData();
        initDialog();
    }

    public WorkTimePickDialog(Context context) {
        this(context,R.style.BottomDialog);
    }

    private void initDialog() {
        picker1.setData(datas);
        picker2.setData(datas);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Zero x/y offsets with bottom gravity keep the dialog flush with the bottom edge; the
        // width spans the screen and the height fits the wheels.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }

    /**
     * Overloads Dialog's title setter with a String version that writes the bound title view and
     * returns this for chaining.
     */
    public WorkTimePickDialog setTitle(String title) {
        this.tvTitle.setText(title);
        return this;
    }

    public WorkTimePickDialog setStartTime(String time) {
        // A time not in the list, such as "09:15", gives -1 and leaves the wheel unchanged.
        int index = datas.indexOf(time);
        if (index >= 0) {
            // The selection is applied 100 ms later on the main thread, not before this method
            // returns.
            Observable.timer(100,TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(t->{ picker1.setSelectedItemPosition(index); });
        }
        return this;
    }

    public WorkTimePickDialog setEndTime(String time) {
        int index = datas.indexOf(time);
        if (index >= 0) {
            Observable.timer(100,TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(t->{ picker2.setSelectedItemPosition(index); });
        }
        return this;
    }

    public WorkTimePickDialog setCallback(PickCallback callback) {
        this.callback = callback;
        return this;
    }

    void initData() {
        // 24 hours times two slots: hour i fills index 2i with ":00" and 2i+1 with ":30", so i = 9
        // gives "09:00" at 18 and "09:30" at 19.
        String[] times = new String[48];
        for (int i = 0; i < 24; i++) {
            times[i*2] = String.format("%02d:00",i);
            times[i*2+1] = String.format("%02d:30",i);
        }
        this.datas.addAll(Arrays.asList(times));
    }

    @OnClick({R.id.tv_cancel, R.id.tv_sure})
    public void onClick(View view) {
        if (view == tvCancel) {
            dismiss();
        } else if (view == tvSure) {
            // Equal positions are rejected too: start 09:00 (18) with end 09:00 (18) shows the
            // toast and keeps the dialog open, while end 09:30 (19) passes.
            if (picker2.getCurrentItemPosition() <= picker1.getCurrentItemPosition()) {
                ToastUtils.showToast("结束时间不能小于开始时间");
                return;
            }
            // Without a callback the choice is dropped and the dialog just closes.
            if (callback != null) {
                callback.onResult(datas.get(picker1.getCurrentItemPosition()),datas.get(picker2.getCurrentItemPosition()));
            }
            dismiss();
        }
    }

    public interface PickCallback {
        void onResult(String startTime, String endTime);
    }
}
