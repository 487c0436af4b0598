/*
 * A FrameLayout placeholder that shows a centered icon above a grey message, built in code rather
 * than inflated. The XML constructor can set the text and icon through EmptyView attributes. init
 * then builds the views from those values. Three methods switch the shown state to network error,
 * no data or data error.
 */
package com.brivaren.spark.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivaren.common.util.DisplayUtils;
import com.brivaren.spark.R;

public class EmptyView extends FrameLayout {
    /**
     * Defaults apply when the view is built in code; the XML constructor overwrites them and then
     * restores the text default if it is missing.
     */
    String text="暂无数据";
    int src= R.drawable.icon_not_data;
    public LinearLayout layout;
    public ImageView imgv;
    public TextView tv;

    public EmptyView(Context context) {
        super(context);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
        // Attributes are read by index into R.styleable.EmptyView: index 1 gives the text, which
        // is null when unset, and index 0 gives the icon, which falls back to the default.
        this.text = typedArray.getString(1);
        this.src = typedArray.getResourceId(0, R.drawable.icon_not_data);
        typedArray.recycle();
        if (text == null || "".equals(text)) {
            text = "暂无数据";
        }
        // init must run after the attributes are read, because it copies text and src into the
        // child views once.
        init();
    }

    private void init() {
        // The vertical column spans the width and is centered in the frame, and its children are
        // centered horizontally.
        LayoutParams param=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        param.gravity= Gravity.CENTER;
        layout=new LinearLayout(getContext());
        layout.setLayoutParams(param);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(layout);

        int imgSize= DisplayUtils.dip2px(getContext(),100);
        imgv=new ImageView(getContext());
        imgv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        imgv.setImageResource(src);
        layout.addView(imgv);

        LinearLayout.LayoutParams textLayoutParam=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The text gets a 37dp top margin plus 100dp of top padding, so the message sits well
        // below the icon.
        textLayoutParam.topMargin=DisplayUtils.dip2px(getContext(),37);
        int topPadding=DisplayUtils.dip2px(getContext(),100);
        tv=new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0,topPadding,0,0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        tv.setTextColor(0xff999999);
        tv.setText(text);
        layout.addView(tv,textLayoutParam);
    }

    /**
     * Each show method changes only the message and icon and keeps the layout as it is.
     */
    public void showNetError() {
        tv.setText("网络异常,点击重试");
        imgv.setImageResource(R.drawable.icon_not_net);
    }
    public void showNotData() {
        tv.setText("没有数据");
        imgv.setImageResource(R.drawable.icon_not_data);
    }
    public void showDataError() {
        tv.setText("数据异常，点击重试");
        imgv.setImageResource(R.drawable.icon_failed);
    }
}
