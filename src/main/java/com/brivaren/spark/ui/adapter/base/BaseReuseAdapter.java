package com.brivaren.spark.ui.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that reuses rows: subclasses name each row's layout and fill its views.
 */
public abstract class BaseReuseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas = new ArrayList<>();

    public BaseReuseAdapter(Context context) {
        mContext = context;
    }

    public abstract int injectLayoutRes(int position);

    public abstract void injectData(int position, T item, ViewHolder holder);

    public List<T> getDatas() {
        return mDatas;
    }

    public void set(List<T> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void add(T item) {
        mDatas.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutRes = injectLayoutRes(position);
        ViewHolder holder = convertView != null && convertView.getTag() instanceof ViewHolder
                ? (ViewHolder) convertView.getTag() : null;
        if (holder == null || holder.getLayoutRes() != layoutRes) {
            holder = new ViewHolder(LayoutInflater.from(mContext).inflate(layoutRes, parent, false), layoutRes);
        }
        injectData(position, getItem(position), holder);
        return holder.getConvertView();
    }
}
