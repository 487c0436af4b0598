/*
 * Binds each BannerInfo in a banner carousel to its image holder, loading the URL built by
 * HttpConstants.imgUrl with Glide and showing icon_portrait until the image arrives.
 */
package com.brivaren.spark.ui.adapter;

import com.bumptech.glide.Glide;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.pojo.BannerInfo;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

public class BannerAdapter extends BannerImageAdapter<BannerInfo> {
    public BannerAdapter(List<BannerInfo> bannerInfos) {
        super(bannerInfos);
    }

    @Override
    public void onBindView(BannerImageHolder bannerImageHolder, BannerInfo bannerInfo, int i, int i1) {
        // Any exception while starting the load is printed, and the slide is left as it was.
        try {
            Glide.with(bannerImageHolder.imageView.getContext())
                    .load(HttpConstants.imgUrl(bannerInfo.getImgUrl()))
                    .placeholder(R.drawable.icon_portrait)
                    .into(bannerImageHolder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
