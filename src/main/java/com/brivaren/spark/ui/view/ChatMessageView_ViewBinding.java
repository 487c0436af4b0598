/*
 * Binds ChatMessageView's fields to child views found under a source view, using ButterKnife's
 * Unbinder contract, and sends clicks on seven views to the target's single onViewClicked method.
 * The constructor looks up each id, assigns typed fields on the target, and keeps its own
 * references to every clickable view. unbind later clears both the target's fields and those
 * listeners. The binding is meant to be built once and unbound once; a second unbind throws
 * because target is already null.
 */
package com.brivaren.spark.ui.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivaren.spark.R;
import com.brivaren.spark.ui.widgets.RecordingButton;

public class ChatMessageView_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; its being null is what marks the binding as
     * already cleared.
     */
    private ChatMessageView target;
    /**
     * The View fields here exist only so unbind can remove the click listeners it set; the
     * target's typed fields are cleared separately.
     */
    private View imgChateType;
    private View imgChatPicture;
    private View imgChatSend;
    private View tvEquipment;
    private View tvNotice;
    private View tvTaskDesc;
    private View imgvClose;

    /**
     * Uses the target itself as the root for the id lookups, which fits when ChatMessageView is
     * the layout that contains these ids.
     */
    public ChatMessageView_ViewBinding(ChatMessageView toBeBound) {
        this(toBeBound, toBeBound);
    }

    public ChatMessageView_ViewBinding(final ChatMessageView target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception naming the field in the quoted text if
        // the id is absent or the view has another type, so a layout change breaks binding at once
        // rather than leaving a null field.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.cbxAutoplay = Utils.findRequiredViewAsType(source, R.id.cbx_autoplay, "field 'cbxAutoplay'", CheckBox.class);
        target.btnSpeak = Utils.findRequiredViewAsType(source, R.id.btn_speak, "field 'btnSpeak'", RecordingButton.class);
        View view;
        // The view is looked up once, then cast for the target's field and kept locally, so the
        // same instance gets the field, the listener and the later unbind.
        view = Utils.findRequiredView(source, R.id.img_chat_type, "field 'imgChateType' and method 'onViewClicked'");
        target.imgChateType = Utils.castView(view, R.id.img_chat_type, "field 'imgChateType'", ImageView.class);
        imgChateType = view;
        // The debouncing listener drops further clicks until the current one is handled, so a
        // quick double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_chat_picture, "field 'imgChatPicture' and method 'onViewClicked'");
        target.imgChatPicture = Utils.castView(view, R.id.img_chat_picture, "field 'imgChatPicture'", ImageView.class);
        imgChatPicture = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_chat_send, "field 'imgChatSend' and method 'onViewClicked'");
        target.imgChatSend = Utils.castView(view, R.id.img_chat_send, "field 'imgChatSend'", ImageView.class);
        imgChatSend = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.edtInput = Utils.findRequiredViewAsType(source, R.id.edt_input, "field 'edtInput'", EditText.class);
        target.chVoiceSetting = Utils.findRequiredViewAsType(source, R.id.cb_voice_setting, "field 'chVoiceSetting'", CheckBox.class);
        // This and the following three views have no field on the target; they are bound only for
        // their click listener, so the lookup text names just the method.
        view = Utils.findRequiredView(source, R.id.tv_equipment, "method 'onViewClicked'");
        tvEquipment = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_notice, "method 'onViewClicked'");
        tvNotice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_task_desc, "method 'onViewClicked'");
        tvTaskDesc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgv_close, "method 'onViewClicked'");
        imgvClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copies and clears target before clearing anything else, so a repeated unbind hits the
        // null check instead of touching half-cleared state.
        ChatMessageView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.cbxAutoplay = null;
        target.btnSpeak = null;
        target.imgChateType = null;
        target.imgChatPicture = null;
        target.imgChatSend = null;
        target.edtInput = null;
        target.chVoiceSetting = null;

        // Removing each listener drops the anonymous listener's reference to the target from views
        // that may outlive it.
        imgChateType.setOnClickListener(null);
        imgChateType = null;
        imgChatPicture.setOnClickListener(null);
        imgChatPicture = null;
        imgChatSend.setOnClickListener(null);
        imgChatSend = null;
        tvEquipment.setOnClickListener(null);
        tvEquipment = null;
        tvNotice.setOnClickListener(null);
        tvNotice = null;
        tvTaskDesc.setOnClickListener(null);
        tvTaskDesc = null;
        imgvClose.setOnClickListener(null);
        imgvClose = null;
    }
}
