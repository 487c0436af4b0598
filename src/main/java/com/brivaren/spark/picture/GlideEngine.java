/*
 * Loads images for PictureSelector with Glide: plain loads, square thumbnails for folders and the
 * grid, and a preview that chooses between an ImageView and a zoomable long-image view by the
 * decoded bitmap's shape. Each load first passes the context to
 * ImageLoaderUtils.assertValidRequest and does nothing when that check fails. One instance is
 * shared through createGlideEngine.
 */
package com.brivaren.spark.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image loading, done by Glide.
 */
public class GlideEngine implements ImageEngine {

    /**
     * Made on the first createGlideEngine call and returned by every later one, and the engine
     * holds no other state.
     */
    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * The preview: a long image goes to the zooming long-image view, any other to the ImageView.
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        // asBitmap is needed so the width and height are known before the view is chosen, and the
        // custom target lets the callback follow the loading.
        Glide.with(context).asBitmap().load(url).into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
            @Override
            protected void onResourceLoading(@Nullable Drawable placeholder) {
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.onHideLoading();
                }
                // With no long-image view, the picture always goes to the ImageView whatever its
                // shape.
                boolean longImg = longImageView != null && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                // Exactly one of the two views is left visible, so the preview never shows both.
                imageView.setVisibility(longImg ? View.GONE : View.VISIBLE);
                if (longImageView != null) {
                    longImageView.setVisibility(longImg ? View.VISIBLE : View.GONE);
                }
                if (longImg) {
                    // Quick scale and zoom are switched on so a tall picture can be enlarged and
                    // panned, and center-crop sets the smallest scale to fill the view.
                    longImageView.setQuickScaleEnabled(true);
                    longImageView.setZoomEnabled(true);
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    // cachedBitmap hands over the decoded bitmap without reloading it, and the
                    // state sets scale 0, centre (0, 0) and orientation 0 for the first display.
                    longImageView.setImage(ImageSource.cachedBitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
                } else {
                    imageView.setImageBitmap(resource);
                }
            }

            // Nothing to undo here, because the bitmap was given to the views directly and not
            // kept by the target.
            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Folder covers are 180 px square and grid cells 200 px, both through loadThumbnail.
        loadThumbnail(context, url, imageView, 180);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        loadThumbnail(context, url, imageView, 200);
    }

    private void loadThumbnail(Context context, String url, ImageView imageView, int size) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        // Resized to size×size and center-cropped, so every cell gets a square bitmap, and the
        // library's placeholder shows until it loads.
        Glide.with(context)
                .load(url)
                .override(size, size)
                .centerCrop()
                .placeholder(com.luck.picture.lib.R.drawable.picture_image_placeholder)
                .into(imageView);
    }
}
