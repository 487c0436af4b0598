/*
 * Shows partners in a grid followed by one add tile, for use in an AdapterView such as a GridView.
 * getCount sizes the grid, and getView reuses item views through a holder stored as the view's
 * tag. Positions past the partner list become the add tile. Taps on a delete badge go to
 * onDeletePartner, and taps on the add tile go to onAddPartner.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivaren.spark.R;
import com.brivaren.spark.pojo.PartnerInfo;
import com.brivaren.spark.ui.view.CircleImageView;

import java.util.List;

public abstract class PartnerGridAdapter extends BaseAdapter {

    /**
     * Cap on the total number of cells, including the add tile. Once partners plus the tile exceed
     * it, the tile is dropped.
     */
    public static final int MAX_SELECT_PIC_NUM = 100;
    private Context mContext;
    private List<PartnerInfo> mList;
    private LayoutInflater inflater;

    public PartnerGridAdapter(Context context, List<PartnerInfo> list) {
        mContext = context;
        mList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        int addNum = 1;
        if (mList != null) addNum = addNum + mList.size();
        // For example, 99 partners give 100 cells with the add tile last, while 100 partners give
        // 101, which is over the cap, so exactly 100 partner cells show.
        if (addNum > MAX_SELECT_PIC_NUM) return mList.size();
        else return addNum;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id does not stay with a partner when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated and its holder stored as the tag only the first time; a recycled
        // view gets its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_partner_grid, parent, false);
            holder.mImageView = (CircleImageView) convertView.findViewById(R.id.partner_photo);
            holder.mDelete = (ImageView) convertView.findViewById(R.id.partner_delete);
            holder.mName = (TextView) convertView.findViewById(R.id.partner_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position < mList.size()) {
            holder.mName.setText(PartnerInfo.getShowName(mList.get(position)));
            String url = mList.get(position).getAvatar();
            Glide.with(mContext).load(url).into(holder.mImageView);
            Glide.with(mContext).load(mList.get(position).getAvatar())
                    .placeholder(R.drawable.default_photo).into(holder.mImageView);
            // Listeners and badge visibility are reset on each bind because a recycled view may
            // have been the add tile before.
            holder.mImageView.setOnClickListener(null);
            holder.mDelete.setVisibility(View.VISIBLE);
            holder.mDelete.setOnClickListener(view -> onDeletePartner(mList.get(position)));
        } else {
            holder.mName.setText("");
            Glide.with(mContext).load(R.drawable.icon_photo_add).into(holder.mImageView);
            holder.mImageView.setOnClickListener(view -> onAddPartner());
            holder.mDelete.setVisibility(View.GONE);
        }
        return convertView;
    }

    public abstract void onAddPartner();

    public abstract void onDeletePartner(PartnerInfo info);

    class ViewHolder {

        ImageView mDelete;
        CircleImageView mImageView;
        TextView mName;
    }

}
