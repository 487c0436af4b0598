/*
 * Shows selectable tag chips whose toggles a subclass can approve or veto. Each chip reflects its
 * tag's selected flag, and a tap asks onItemCheckedChanged first. getSelectedDatas gathers the
 * tags currently selected.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.brivaren.spark.R;
import com.brivaren.spark.pojo.UserTag;
import com.brivaren.spark.ui.adapter.base.BaseReuseAdapter;
import com.brivaren.spark.ui.adapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class UserTagAdapter extends BaseReuseAdapter<UserTag> {

    public UserTagAdapter(Context context) {
        super(context);
    }

    @Override
    public int injectLayoutRes(int viewType) {
        return R.layout.item_user_tag;
    }

    @Override
    public void injectData(int position, UserTag data, ViewHolder holder) {
        TextView chb_tag = (TextView) holder.getView(R.id.chb_tag);
        chb_tag.setText(data.getName());
        chb_tag.setSelected(data.isSelected());
        chb_tag.setOnClickListener(v -> {
            boolean isSelected = data.isSelected();
            // The flag flips and the list refreshes only when the subclass returns true; returning
            // false leaves the chip unchanged.
            if (onItemCheckedChanged(position, !isSelected)) {
                data.setSelected(!isSelected);
                notifyDataSetChanged();
            }
        });
    }

    public abstract boolean onItemCheckedChanged(int position, boolean isChecked);

    /**
     * Returns a new list of the selected tags in data order, or an empty list when none are
     * selected.
     */
    public List<UserTag> getSelectedDatas() {
        List<UserTag> selectedTags = new ArrayList<>();

        for (UserTag tag : mDatas) {
            if (tag.isSelected()) {
                selectedTags.add(tag);
            }
        }
        return selectedTags;
    }
}
