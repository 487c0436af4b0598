/*
 * Supplies the item_message_info layout for message rows to BaseReuseAdapter, returning the same
 * layout whatever the view type.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;

import com.brivaren.spark.R;
import com.brivaren.spark.pojo.MessageInfo;
import com.brivaren.spark.ui.adapter.base.BaseReuseAdapter;
import com.brivaren.spark.ui.adapter.base.ViewHolder;

public class MessageAdapter extends BaseReuseAdapter<MessageInfo> {

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public void injectData(int position, MessageInfo data, ViewHolder viewHolder) {
    }

    @Override
    public int injectLayoutRes(int viewType) {
        return R.layout.item_message_info;
    }
}
