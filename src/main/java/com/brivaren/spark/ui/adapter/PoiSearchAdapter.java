/*
 * List adapter for POI search results that shows each result's name and address and marks the
 * checked one through the selected state of a check icon. Which result is checked lives in each
 * data object's own flag, so getCheckedData finds it by scanning the adapter's list.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaren.spark.R;
import com.brivaren.spark.pojo.PoiSearchResult;
import com.brivaren.spark.ui.adapter.base.BaseReuseAdapter;
import com.brivaren.spark.ui.adapter.base.ViewHolder;

public class PoiSearchAdapter extends BaseReuseAdapter<PoiSearchResult> {

    public PoiSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public int injectLayoutRes(int position) {
        return R.layout.item_poi_search;
    }

    @Override
    public void injectData(int position, PoiSearchResult data, ViewHolder holder) {
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvAddress = (TextView) holder.getView(R.id.tv_address);
        ImageView imgvCheck = (ImageView) holder.getView(R.id.img_check);
        tvTitle.setText(data.getName());
        tvAddress.setText(data.getAddress());
        // The selected state is set on every bind, true or false, so a reused row never keeps
        // another item's mark.
        imgvCheck.setSelected(data.isChecked());
    }

    /**
     * Returns the first checked result in list order, or null when none is checked or the list is
     * empty.
     */
    public PoiSearchResult getCheckedData() {
        for(PoiSearchResult item : mDatas) {
            if (item.isChecked()) {
                return item;
            }
        }
        return null;
    }

    public void setChededData(PoiSearchResult checked) {
        for(PoiSearchResult item : mDatas) {

        }
    }
}
