/*
 * Binds rescue entries to list rows that show a picture, title, optional type label, distance and
 * contact number. Resource type 0 gets a remote image and no type label; any other type gets a
 * fixed local icon and shows its rescue type. The adapter is itself the click listener for every
 * phone label. Each bind stores that row's number in the label's tag, and onClick reads it back to
 * open the dialer.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.RescueInfo;
import com.brivaren.spark.ui.adapter.base.BaseReuseAdapter;
import com.brivaren.spark.ui.adapter.base.ViewHolder;

public class RescueAdapter extends BaseReuseAdapter<RescueInfo> implements View.OnClickListener  {

    private LatLng latLng;

    public RescueAdapter(Context context, LatLng latLng) {
        super(context);
        this.latLng = latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    @Override
    public int injectLayoutRes(int position) {
        return R.layout.item_rescue;
    }

    @Override
    public void injectData(int position, RescueInfo data, ViewHolder holder) {
        ImageView imgvPic  = (ImageView) holder.getView(R.id.img_picture);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvType = (TextView) holder.getView(R.id.tv_warning_type);
        TextView tvDistance = (TextView) holder.getView(R.id.tv_distance);
        TextView tvMobile =  (TextView) holder.getView(R.id.tv_mobile);
        // One shared listener serves all rows, which is why the number travels in the view's tag
        // rather than in a captured variable.
        tvMobile.setOnClickListener(this);
        if (data.getResourceType() == 0) {


            // The image URL passes through HttpConstants.imgUrl before loading; corners are
            // rounded with radius 20, and rescue_default_icon shows while it loads.
            Glide.with(mContext)
                    .load(HttpConstants.imgUrl(data.getImageUrl()))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                    .placeholder(R.drawable.rescue_default_icon)
                    .into(imgvPic);

            // Both branches set tvType's visibility because rows are reused, so one entry's label
            // state must not leak into another.
            tvType.setVisibility(View.GONE);

        } else {


            Glide.with(mContext)
                    .load(R.drawable.rescue_servie_icon)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                    .placeholder(R.drawable.rescue_default_icon)
                    .into(imgvPic);

            tvType.setVisibility(View.VISIBLE);
            tvType.setText(data.getRescueType());
        }

        tvName.setText(data.getTitle());
        // The phone label is hidden when there is no number; the tag is still set below, so a
        // reused view never keeps an older row's number.
        if (TextUtils.isEmpty(data.getContactNumber())) {
            tvMobile.setVisibility(View.GONE);
        } else {
            tvMobile.setVisibility(View.VISIBLE);
            tvMobile.setText(String.format("联系电话:%s", data.getContactNumber()));
        }
        tvMobile.setTag(data.getContactNumber());
        // The distance is formatted by AMapUtils.formatDistance and prefixed with the "from you"
        // text.
        tvDistance.setText("距你" + AMapUtils.formatDistance(data.getDistance()));
    }

    @Override
    public void onClick(View view) {
        String tel = (String) view.getTag();
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does not
        // place the call itself.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + tel);
        intent.setData(data);
        mContext.startActivity(intent);
    }
}
