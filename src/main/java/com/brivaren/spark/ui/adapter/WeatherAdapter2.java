/*
 * Supplies a fixed 24 rows of the item_weather_2 layout; binding sets nothing, so every row shows
 * the layout as inflated.
 */
package com.brivaren.spark.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.spark.R;

public class WeatherAdapter2 extends RecyclerView.Adapter<WeatherAdapter2.VH> {

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_weather_2, viewGroup, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int i) {
    }

    @Override
    public int getItemCount() {
        // The count is constant and tied to no data source.
        return 24;
    }

    /**
     * Holder for one inflated row, created only in onCreateViewHolder.
     */
    public class VH extends RecyclerView.ViewHolder{

        public ImageView imgvDevice;
        public TextView tvName;
        public ImageView imgvPhoto;

        public VH(View itemView) {
            super(itemView);
        }
    }
}
