package com.brivaren.spark.ui.adapter.base;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps a row's views, found once by id.
 */
public class ViewHolder {

    private final View mConvertView;
    private final int mLayoutRes;
    private final SparseArray<View> mViews = new SparseArray<>();

    ViewHolder(View convertView, int layoutRes) {
        mConvertView = convertView;
        mLayoutRes = layoutRes;
        convertView.setTag(this);
    }

    int getLayoutRes() {
        return mLayoutRes;
    }

    public <V extends View> V getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            mViews.put(id, view);
        }
        return (V) view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
