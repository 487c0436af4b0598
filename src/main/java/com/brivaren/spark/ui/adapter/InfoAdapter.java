/*
 * Shows published content entries in item_info rows through BaseReuseAdapter, each with a title
 * and a formatted publish time, and forwards row taps to a listener set from outside.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.pojo.ContentInfo;
import com.brivaren.spark.ui.adapter.base.BaseReuseAdapter;
import com.brivaren.spark.ui.adapter.base.ViewHolder;
import com.brivaren.spark.util.CommonUtils;

import java.util.Date;

public class InfoAdapter extends BaseReuseAdapter<ContentInfo> {

    private OnItemClickListener mOnItemClickListener;

    public InfoAdapter(Context context) {
        super(context);
    }

    @Override
    public void injectData(final int position, ContentInfo data, final ViewHolder viewHolder) {
        TextView tvName = (TextView) viewHolder.getView(R.id.tv_name);
        TextView tvTime = (TextView) viewHolder.getView(R.id.tv_time);
        tvName.setText(data.getTitle());
        // The result of parseDateTime is used as milliseconds since the epoch and printed in the
        // default time zone, so 0 under UTC gives "1970-01-01 00:00:00".
        tvTime.setText(TimeUtils.date2String(new Date(CommonUtils.parseDateTime(data.getPublishTime())),
                "yyyy-MM-dd HH:mm:ss"));

        // The click target is the title's parent view, but the listener receives the convert view.
        View parent = (View) tvName.getParent();
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemClickListener must be called before any row is tapped, since the
                // listener is used here without a null check.
                mOnItemClickListener.onItemClick(viewHolder.getConvertView(), position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int injectLayoutRes(int viewType) {
        return R.layout.item_info;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
