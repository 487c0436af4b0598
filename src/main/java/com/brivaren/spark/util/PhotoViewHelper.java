/*
 * Opens images in a full-screen viewer through the PhotoViewer singleton, which is configured by a
 * chained builder and then started on the activity. Glide does the actual loading of each URL into
 * the ImageView that the viewer hands to the loader callback. The multi-image form passes a URL
 * list, a starting page and a GridView container, while the single-image form passes one URL, the
 * ImageView it is shown from and an optional long-press listener. Any exception raised during
 * setup is printed and otherwise swallowed, so the viewer then does not open.
 */
package com.brivaren.spark.util;

import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.wanglu.photoviewerlibrary.OnLongClickListener;
import com.wanglu.photoviewerlibrary.PhotoViewer;

import java.util.ArrayList;
import java.util.List;

/***
 *  @Describe  调用链接框架,实现图片查看功能
 ***/
public class PhotoViewHelper {

    public static void showMultiImages(AppCompatActivity context, GridView imgContainer, List<String> helpUrls, int currentPage) {
        try {
            // The cast requires helpUrls to be an ArrayList at run time; any other List type
            // raises ClassCastException, which the catch below prints.
            PhotoViewer.INSTANCE.setData((ArrayList<String>) helpUrls)
                    .setCurrentPage(currentPage)
                    .setImgContainer(imgContainer)
                    .setShowImageViewInterface((imageView,url) -> {
                        Glide.with(context)
                                .load(url)
                                .into(imageView);
                    }).start(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载单张图片
     *
     * @param context  上下文模式
     * @param imageView  用于展示的ImageView
     * @param imageUrl  用于加载的url
     */
    public static void showSingleImage(@NonNull AppCompatActivity context,
                                       @NonNull ImageView imageView,
                                       @NonNull String imageUrl) {
        showSingleImage(context, imageView, imageUrl, null);
    }

    /**
     * @param context    上下文模式
     * @param imageView  用于进行展示的imageview
     * @param imageUrl   用于加载的url
     * @param clickListener  长按监听
     */
    public static void showSingleImage(@NonNull AppCompatActivity context,
                                       @NonNull ImageView imageView,
                                       @NonNull String imageUrl,
                                       OnLongClickListener clickListener) {
        try {
            PhotoViewer.INSTANCE.setClickSingleImg(imageUrl, imageView)
                    .setShowImageViewInterface((ImageView imageView1, String url)->{
                        Glide.with(context).load(url).into(imageView1);
                    })
                    .setOnLongClickListener(clickListener)
                    .start(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
