/*
 * Binds each ContentInfo in the list to an item_problem row that shows only its title.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.brivaren.spark.R;
import com.brivaren.spark.pojo.ContentInfo;
import com.brivaren.spark.ui.adapter.base.BaseReuseAdapter;
import com.brivaren.spark.ui.adapter.base.ViewHolder;

public class ProblemAdapter extends BaseReuseAdapter<ContentInfo> {

    public ProblemAdapter(Context context) {
        super(context);
    }

    @Override
    public int injectLayoutRes(int position) {
        return R.layout.item_problem;
    }

    @Override
    public void injectData(int position, ContentInfo data, ViewHolder holder) {
        // Every position uses the same layout, so each bind only has to set the title text.
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        tvTitle.setText(data.getTitle());
    }
}
