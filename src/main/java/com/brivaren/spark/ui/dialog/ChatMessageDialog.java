/*
 * Hosts one ChatMessageView in a bottom dialog that spans the full width and 70% of the screen
 * height. It connects the view's requests to the hosting Activity: choosing pictures opens
 * PictureSelector, and tapping a picture opens PhotoViewerActivity. The owning screen drives the
 * view through the on* methods, which forward its lifecycle (load with a TaskManager, refresh,
 * resume, pause, destroy) and pass on incoming chat messages and records. The view is created once
 * in the constructor, so messages forwarded while the dialog is hidden still reach it.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivaren.common.util.FileUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.manage.TaskManager;
import com.brivaren.spark.picture.GlideEngine;
import com.brivaren.spark.protocol.bean.ScoRecordInfo;
import com.brivaren.spark.ui.activity.PhotoViewerActivity;
import com.brivaren.spark.ui.adapter.bean.ChatMessage;
import com.brivaren.spark.ui.view.ChatMessageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务聊天: the task screen's chat panel (ChatMessageView) in a bottom dialog. It lives as long as
 * the task screen; closing only hides it.
 */
public class ChatMessageDialog extends Dialog {

    /**
     * Used as the Activity for PictureSelector and as the context that starts the photo viewer.
     */
    private final Activity mActivity;
    private final ChatMessageView mChatMessageView;

    public ChatMessageDialog(Activity activity) {
        super(activity, R.style.BottomDialog);
        mActivity = activity;
        mChatMessageView = new ChatMessageView(activity);
        setContentView(mChatMessageView);
        // 关闭 (the id ChatMessageView names by number)
        mChatMessageView.findViewById(R.id.imgv_close).setOnClickListener(v -> dismiss());
        mChatMessageView.setOnChatMessageListener(new ChatMessageView.OnChatMessageListener() {
            @Override
            public void onSelectPicture() {
                selectPictures();
            }

            @Override
            public void onShowPicture(ImageView imageView, String url) {
                // The viewer gets the picture's url under the "imgUrl" extra; the ImageView
                // argument plays no part.
                Intent intent = new Intent(mActivity, PhotoViewerActivity.class);
                intent.putExtra("imgUrl", url);
                mActivity.startActivity(intent);
            }
        });
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Height is 70% of the display, so a 2000 px tall screen gives 1400 px.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.7));
    }

    /**
     * Lets the user pick up to 9 images from the gallery, with Glide loading the thumbnails, and
     * sends all their paths as one image message. Cancelling the picker does nothing.
     */
    private void selectPictures() {
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(9)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        List<String> paths = new ArrayList<>();
                        for (LocalMedia media : result) {
                            String path = media.getPath();
                            if (PictureMimeType.isContent(path)) {
                                path = FileUtils.getPathFromContentUri(Uri.parse(path), mActivity);
                            }
                            paths.add(path);
                        }
                        // An empty result sends nothing.
                        if (!paths.isEmpty()) {
                            mChatMessageView.sendImageMessage(paths);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Forwards the TaskManager to ChatMessageView.load; onRefresh passes a later one to
     * refreshData.
     */
    public void onInit(TaskManager taskManager) {
        mChatMessageView.load(taskManager);
    }

    public void onRefresh(TaskManager taskManager) {
        mChatMessageView.refreshData(taskManager);
    }

    public void onResume() {
        mChatMessageView.resume();
    }

    public void onPause() {
        mChatMessageView.pause();
    }

    public void onDestroy() {
        // Dismissing first keeps the dialog window from still showing a view that is about to be
        // destroyed.
        dismiss();
        mChatMessageView.destroy();
    }

    /**
     * Incoming chat messages and records are forwarded whether or not the dialog is showing.
     */
    public void onRecvChatMessage(ChatMessage chatMessage) {
        mChatMessageView.onRecvChatMessage(chatMessage);
    }

    public void onRecvScoRecordInfo(ScoRecordInfo recordInfo) {
        mChatMessageView.onRecvScoRecordInfo(recordInfo);
    }
}
