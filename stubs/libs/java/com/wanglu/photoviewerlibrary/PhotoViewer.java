// Stand-in for PhotoViewer (com.github.wanglu1209:PhotoViewer, served by no registry), written from the app's callers.
// The library's PhotoViewer is a Kotlin object; Java callers reach it as PhotoViewer.INSTANCE.
package com.wanglu.photoviewerlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * start() lays a black full-screen layer over the activity (added to its decor view): a ViewPager
 * of pictures, each loaded by the ShowImageViewInterface, and a "page/count" index as the last view.
 * A tap closes it and calls the destroy listener; a long press calls the long-click listener. The
 * listeners hold for one start. Opens without the library's zoom from the thumbnail, so the image
 * container and the clicked ImageView are only taken.
 */
public final class PhotoViewer {
    public static final PhotoViewer INSTANCE = new PhotoViewer();

    /** Loads url into iv. */
    public interface ShowImageViewInterface {
        void show(ImageView iv, String url);
    }

    private List<String> mData = new ArrayList<>();
    private int mCurrentPage;
    private ShowImageViewInterface mShowImageView;
    private OnLongClickListener mLongClickListener;
    private Function0<Unit> mDestroyListener;

    private PhotoViewer() {
    }

    public PhotoViewer setData(ArrayList<String> data) {
        mData = data;
        return this;
    }

    public PhotoViewer setCurrentPage(int page) {
        mCurrentPage = page;
        return this;
    }

    public PhotoViewer setImgContainer(AbsListView container) {
        return this;
    }

    /** One picture, url, opened from imageView. */
    public PhotoViewer setClickSingleImg(String url, ImageView imageView) {
        mData = Collections.singletonList(url);
        mCurrentPage = 0;
        return this;
    }

    public PhotoViewer setShowImageViewInterface(ShowImageViewInterface showImageView) {
        mShowImageView = showImageView;
        return this;
    }

    public PhotoViewer setOnLongClickListener(OnLongClickListener listener) {
        mLongClickListener = listener;
        return this;
    }

    public PhotoViewer setOnPhotoViewerDestroyListener(Function0<Unit> listener) {
        mDestroyListener = listener;
        return this;
    }

    public void start(Activity activity) {
        List<String> data = new ArrayList<>(mData);
        ShowImageViewInterface showImageView = mShowImageView;
        OnLongClickListener longClickListener = mLongClickListener;
        Function0<Unit> destroyListener = mDestroyListener;
        mLongClickListener = null;
        mDestroyListener = null;

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.BLACK);
        layer.setClickable(true);
        FrameLayout box = new FrameLayout(activity);
        ViewPager pager = new ViewPager(activity);
        TextView index = new TextView(activity);
        index.setTextColor(Color.WHITE);
        index.setPadding(0, 0, 0, (int) (24 * activity.getResources().getDisplayMetrics().density));
        box.addView(pager);
        box.addView(index, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        layer.addView(box);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(v -> {
                    decor.removeView(layer);
                    if (destroyListener != null) {
                        destroyListener.invoke();
                    }
                });
                if (longClickListener != null) {
                    iv.setOnLongClickListener(v -> {
                        longClickListener.onLongClick(v);
                        return true;
                    });
                }
                container.addView(iv);
                if (showImageView != null) {
                    showImageView.show(iv, data.get(position));
                }
                return iv;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index.setText((position + 1) + "/" + data.size());
            }
        });
        pager.setCurrentItem(mCurrentPage, false);
        index.setText((pager.getCurrentItem() + 1) + "/" + data.size());
        decor.addView(layer);
    }
}
