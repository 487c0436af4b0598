/*
 * Backs an image grid from a list of picture paths and loads each path with Glide. In TYPE_SHOW
 * mode the grid shows exactly the pictures. In TYPE_EDIT mode getCount adds one trailing add tile
 * until the list reaches MAX_SELECT_PIC_NUM, and getView draws that tile with the plus image and
 * no delete button. Delete taps go to the registered OnItemDeleteListener with the path and
 * position. The adapter removes nothing itself, so whoever owns the list changes it and refreshes
 * the grid.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brivaren.spark.R;

import java.util.ArrayList;
import java.util.List;

public class PictureGridAdatper extends BaseAdapter {

    public static final int TYPE_SHOW = 1;
    /**
     * getCount and getView treat any value other than TYPE_SHOW as edit mode.
     */
    private int mType=1;
    public static final int TYPE_EDIT = 2;
    private LayoutInflater inflater;
    private List<String> mList;
    private Context mContext;
    public static final int MAX_SELECT_PIC_NUM = 20;

    OnItemDeleteListener mOnItemDeleteListener;

    public PictureGridAdatper(Context context, List<String> list ,int type) {
        mContext = context;
        // A null list is replaced by an empty one, so later size() and get() calls need no null
        // checks; otherwise the caller's list is kept by reference.
        if (list == null) {
            mList = new ArrayList<>();
        } else {
            mList = list;
        }
        mType =type;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // In edit mode, 19 paths give 20 rows, the last being the add tile. With 20 paths the
        // count of 21 exceeds MAX_SELECT_PIC_NUM, so it drops back to 20 and no add tile appears.
        int count = mList == null ? 1 : mList.size() + 1;
        if(mType==TYPE_SHOW || (count>MAX_SELECT_PIC_NUM))
            count = mList.size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (mList.get(position) != null) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh item view is inflated on every call, so the visibility and image set here never
        // carry over from a recycled view.
        View itemView = inflater.inflate(R.layout.item_picture_grid, parent, false);
        ImageView imageView = itemView.findViewById(R.id.image_view);
        ImageView delete = itemView.findViewById(R.id.image_delelte);
        if(mType==TYPE_SHOW){
            delete.setVisibility(View.GONE);
            String path = mList.get(position);
            Glide.with(mContext).load(path).into(imageView);
        }else{
            // 如果没到头
            if (position < mList.size()) {
                delete.setVisibility(View.VISIBLE);
                String path = mList.get(position);
                Glide.with(mContext).load(path).into(imageView);
            } else {
                // 已经到头了，显示加号，隐藏删除按钮
                delete.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.picture_add);
            }
        }
        // The click reads mList at the captured position; on the add tile the button is GONE, so
        // it cannot be tapped.
        delete.setOnClickListener(v -> {
            if (mOnItemDeleteListener != null) {
                mOnItemDeleteListener.onDelete(mList.get(position), position);
            }
        });
        return itemView;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        mOnItemDeleteListener = listener;
    }

    public interface OnItemDeleteListener {
        void onDelete(String path, int position);
    }
}
