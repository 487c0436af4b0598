/*
 * Shows one image full screen through PhotoViewer, taking its URL from the "imgUrl" intent extra,
 * and offers to save it on a long press. onCreate hides the title and status bars and sets the
 * layout, then posts showSingleImage so the viewer starts from the image view. Saving downloads
 * the file with Glide and asks for storage permissions. Only when all of them are granted does it
 * copy the file into FilePath.PICTURE_PATH under a timestamp name. Closing the viewer finishes the
 * activity.
 */
package com.brivaren.spark.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.BarUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brivaren.common.permission.XXPermissions;
import com.brivaren.common.util.FileUtils;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.config.FilePath;
import com.brivaren.spark.ui.activity.base.BaseActivity;
import com.brivaren.spark.ui.dialog.ImageSaveDialog;
import com.wanglu.photoviewerlibrary.PhotoViewer;

import java.io.File;
import java.io.FileNotFoundException;

public class PhotoViewerActivity extends BaseActivity {
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to be called before any content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        super.onCreate(savedInstanceState);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        BarUtils.setStatusBarVisibility(this, false); // 隐藏状态栏。

        setContentView(R.layout.activity_photo_viewer);

        // 显示单张图片
        ImageView iv = findViewById(R.id.image_view);

        url = getIntent().getStringExtra("imgUrl");

        // post queues the call on the view's message queue, so showSingleImage runs after onCreate
        // has returned rather than inside it.
        iv.post(()-> showSingleImage(iv));
    }

    private void showImageSaveDialog() {
        ImageSaveDialog dialog = new ImageSaveDialog(this) {
            @Override
            protected void onSave() {
                // downloadOnly makes Glide hand back the downloaded File instead of a decoded
                // image, and preload starts the request without any view target.
                Glide.with(getContext()).downloadOnly().load(url)
                        .listener(new RequestListener<File>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                // Returning false keeps Glide's default failure handling, so a
                                // failed download saves nothing and shows no message.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                // Permissions are asked for only after the download succeeds, and
                                // saveToAlbum runs only when all is true. A partial or refused
                                // grant does nothing.
                                XXPermissions.with(PhotoViewerActivity.this)
                                        .permission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                                "android.permission.READ_EXTERNAL_STORAGE"}).request((permissions, all) -> {
                                    if (all)
                                        saveToAlbum(resource.getAbsolutePath());
                                });
                                return false;
                            }
                        }).preload();
            }
        };
        dialog.show();
    }


    /**
     * Starts PhotoViewer from this image view with the URL, loading images through Glide. A long
     * press opens the save dialog, and the viewer's destroy listener finishes this activity.
     */
    public void showSingleImage(@NonNull ImageView imageView) {
        // 显示单张图片
        PhotoViewer
                .INSTANCE
                .setClickSingleImg(url, imageView)
                .setShowImageViewInterface((iv, url) -> Glide.with(PhotoViewerActivity.this).load(url).into(iv))
                .setOnLongClickListener(view -> showImageSaveDialog())
                .setOnPhotoViewerDestroyListener(() -> {
                    finish();
                    return null;
                })
                .start(PhotoViewerActivity.this);

        // Waits 100 ms after starting the viewer before removeIndexView walks the decor view for
        // the text view to hide.
        new Handler().postDelayed(() -> removeIndexView(), 100);

    }


    /**
     * Follows the last child three levels down from the decor view. If that child is a TextView,
     * its text is made transparent rather than removed, so the layout does not shift. An empty
     * level ends the walk early, and a non-ViewGroup at the first two levels throws
     * ClassCastException, which is caught below.
     */
    private void removeIndexView() {
        try {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            if (decorView.getChildCount() == 0) return;
            ViewGroup child1 = (ViewGroup) decorView.getChildAt(decorView.getChildCount() - 1);
            if (child1.getChildCount() == 0) return;
            ViewGroup child2 = (ViewGroup) child1.getChildAt(child1.getChildCount() - 1);
            if (child2.getChildCount() == 0) return;
            View child3 = child2.getChildAt(child2.getChildCount() - 1);
            if (child3 instanceof TextView) {
                TextView indexTv = (TextView) child2.getChildAt(child2.getChildCount() - 1);
                // "#00000000" has alpha zero, so the text keeps its place but cannot be seen.
                indexTv.setTextColor(Color.parseColor("#00000000"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveToAlbum(String imagePath) {
        try {
            // The file name is the current millisecond clock value, so a value of 123456 gives
            // "123456.png".
            String fileName = System.currentTimeMillis() + ".png";
            FileUtils.makeDirs(FilePath.PICTURE_PATH);

            // Only a successful copy deletes the downloaded source file, and its toast shows the
            // full destination path. On failure the download is left in place.
            if (FileUtils.copyFile(imagePath, FilePath.PICTURE_PATH + fileName)) {
                ToastUtils.showToast("保存成功：" + FilePath.PICTURE_PATH + fileName);
                FileUtils.deleteFile(new File(imagePath));
            } else {
                ToastUtils.showToast("保存失败");
            }
        } catch (FileNotFoundException e) {
            // A FileNotFoundException thrown while copying is reported to the user as a toast with
            // its own message.
            ToastUtils.showToast(e.getMessage());
            e.printStackTrace();
        }
    }
}
