/*
 * Renders a list of ChatMessage objects in a RecyclerView with four row layouts: system notices,
 * messages from others on the left, the user's own messages on the right, and SOS rows.
 * getItemViewType maps each message type to a layout index, and onCreateViewHolder builds the
 * matching holder. onBindViewHolder then dispatches to the show method for that holder. The voice
 * row matching playingChatMessage shows a playing animation, and its drawable is kept so
 * finishAnimation can stop it. Taps are reported through OnItemClickListener with the message's
 * current index in the shared data list.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivaren.common.util.CommonLog;
import com.brivaren.common.util.DisplayUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.manage.TaskManager;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.ui.adapter.bean.ChatMessage;
import com.brivaren.spark.util.DateShowUtils;
import com.brivaren.spark.util.record.MediaManager;

import java.util.Date;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter {
    /**
     * Used for Glide loads and for the dp-to-pixel conversion in calcuAudioPadding.
     */
    private Context mContext;

    /**
     * The caller's list itself, not a copy; changes made to it by the caller must be followed by a
     * notify call to reach the screen.
     */
    private List<ChatMessage> mData;
    private final LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Optional; when set, left-side names are looked up among the task's users before falling back
     * to the message's own user info.
     */
    private TaskManager mTaskManager;
    /**
     * Compared by reference in the bind methods, so it must be the same instance as the entry in
     * the data list.
     */
    private ChatMessage playingChatMessage;
    /**
     * Holds only the most recently started voice animation; finishAnimation stops this one.
     */
    private AnimationDrawable mAnimationDrawable;

    /**
     * The index equals the view type: 0 system, 1 left, 2 right, 3 SOS. This order must stay in
     * step with getItemViewType and onCreateViewHolder.
     */
    int[] layoutIds = new int[]{
            R.layout.item_chat_system,
            R.layout.item_chat_item_left,
            R.layout.item_chat_item_right,
            R.layout.item_chat_sos,
    };

    /**
     * onItemClick covers taps on bubbles, pictures and type-8 system rows; onEdit covers taps on a
     * left-side avatar.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int pos);

        void onEdit(View v, int pos);
    }

    /**
     * The inflater is created once from the given context and reused for every row.
     */
    public ChatAdapter(Context context, List<ChatMessage> data) {
        mContext = context;
        mData = data;
        mLayoutInflater = LayoutInflater.from(context);

    }

    public void setTaskManager(TaskManager taskManager) {
        this.mTaskManager = taskManager;
    }

    /**
     * Rebinds every row, so the matching voice row starts its animation and the other voice rows
     * get their static icon.
     */
    public void setPlayingChatMessage(ChatMessage playingChatMessage) {
        this.playingChatMessage = playingChatMessage;
        notifyDataSetChanged();
    }

    public ChatMessage getPlayingChatMessage() {
        return playingChatMessage;
    }

    public ChatMessage getItem(int pos) {
        // Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
        return mData.get(pos) != null ? mData.get(pos) : null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType indexes layoutIds directly, so it must be 0 to 3.
        View view = mLayoutInflater.inflate(layoutIds[viewType], parent, false);
        if (viewType == 1) {
            return new VhItemLeft(view);
        } else if (viewType == 2) {
            return new VhItemRight(view);
        } else if (viewType == 0) {
            return new VhSystem(view);
        } else {
            return new VhSos(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage msg = mData.get(position);
        // Types 1, 2, 6 and 9 go to the right or left holder by isOwner; types 3, 5, 7 and 8
        // become system rows; type 4 becomes an SOS row. Any other type, including 10, falls
        // through to 1, so a type-10 message gets the left holder that onBindViewHolder casts it
        // to.
        switch (msg.getType()) {
            case 1:
            case 2:
            case 6:
            case 9:
                return msg.isOwner() ? 2 : 1;
            case 3:
            case 5:
            case 7:
            case 8:
                return 0;
            case 4:
                return 3;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessage msg = mData.get(position);
        // The cases mirror getItemViewType, so each cast meets the holder type chosen there; a
        // type with no case here is left unbound.
        switch (msg.getType()) {
            case 1:
            case 2:
            case 6:
            case 9:
                if (!msg.isOwner()) {
                    showVhLeft((VhItemLeft) holder, msg);
                } else {
                    showVhRight((VhItemRight) holder, msg);
                }
                break;
            case 3:
            case 5:
            case 7:
            case 8:
                showSystem((VhSystem) holder, msg);
                break;
            case 4:
                showSos((VhSos) holder, msg);
                break;
            case 10: // 显示发送中
                showVhLeft((VhItemLeft) holder, msg);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces any earlier listener; with null, taps are ignored.
     */
    public void setOnItemClickListener(ChatAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void showVhLeft(VhItemLeft holder, ChatMessage msg) {
        try {
            // Listeners are set on every bind because holders are recycled. They look the message
            // up with indexOf at tap time, so the reported index follows the list's current order
            // and is -1 if the message has been removed.
            holder.layoutItem.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    int index = mData.indexOf(msg);
                    mOnItemClickListener.onItemClick(v, index);
                }
            });
            holder.imgPhoto.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    // Avatars of origin-1 messages whose user name starts with 设备用户 cannot be
                    // edited; the tap is logged and dropped.
                    if (msg.getUserInfo() != null && msg.getUserInfo().getName().startsWith("设备用户") &&
                            msg.getOrigin() == 1) {
                        CommonLog.e("设备用户不能修改备注名");
                        return;
                    }
                    mOnItemClickListener.onEdit(v, mData.indexOf(msg));
                }
            });
            holder.imgPicture.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mData.indexOf(msg));
                }
            });
            // Avatar choice: the default photo when there is no user info, and the device photo
            // for an origin-1 user whose name starts with 设备用户. Otherwise the avatar URL is
            // loaded, or the default photo when that URL is null.
            if (msg.getUserInfo() == null) {
                Glide.with(mContext).load(R.drawable.default_photo).into(holder.imgPhoto);
            } else if (msg.getUserInfo().getName().startsWith("设备用户") && msg.getOrigin() == 1) {
                Glide.with(mContext).load(R.drawable.default_device_photo).into(holder.imgPhoto);
            } else {
                if (msg.getUserInfo().getAvatarUrl() == null) {
                    Glide.with(mContext).load(R.drawable.default_photo).into(holder.imgPhoto);
                } else {
                    Glide.with(mContext).load(msg.getUserInfo().getAvatarUrl()).placeholder(R.drawable.default_photo).into(holder.imgPhoto);
                }
            }
            // Names starting with 设备用户 are shown as they are, with no origin check. Other names
            // come first from the task's TaskUser with the same id, then from the message's own
            // UserInfo; with no user info the name is empty.
            if (msg.getUserInfo() != null && msg.getUserInfo().getName().startsWith("设备用户")) {
                holder.tvName.setText(msg.getUserInfo().getName());
            } else {
                if (mTaskManager != null && msg.getUserInfo() != null) {
                    TaskUser userInfo = mTaskManager.getTaskData().getUserInfo(msg.getUserInfo().getId());
                    if (userInfo != null) {
                        holder.tvName.setText(UserInfo.getShowName(userInfo));
                    } else {
                        holder.tvName.setText(UserInfo.getShowName(msg.getUserInfo()));
                    }
                } else {
                    holder.tvName.setText(msg.getUserInfo() == null ? "" : UserInfo.getShowName(msg.getUserInfo()));
                }
            }
            // Origin 1 picks the device bubble background; any other origin uses the normal one.
            holder.layoutItem.setBackgroundResource(msg.getOrigin() == 1 ? R.drawable.icon_device_voice_msg_bg_left : R.drawable.icon_voice_msg_bg_left);
            // Shared views are reset on every bind, so a recycled holder does not keep the unread
            // marker, picture or loading spinner of its previous message.
            holder.tvUnread.setVisibility(View.GONE);
            holder.layoutItem.setVisibility(View.VISIBLE);
            holder.imgPicture.setVisibility(View.GONE);
            holder.imgLoading.setVisibility(View.GONE);
            // Type 9 hides the bubble and shows the picture, loaded from the content through
            // HttpConstants.imgUrl with picture_add as placeholder.
            if (msg.getType() == 9) {
                holder.layoutItem.setVisibility(View.GONE);
                holder.imgPicture.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(HttpConstants.imgUrl(msg.getContent())).placeholder(R.drawable.picture_add).into(holder.imgPicture);
            } else if (msg.getType() == 1) {
                // Each of the text, notice and voice branches sets all three content views, so
                // only one kind of content shows.
                holder.layoutNotice.setVisibility(View.GONE);
                holder.layoutVoice.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.VISIBLE);
                holder.tvMessage.setText(msg.getContent());
            } else if (msg.getType() == 6) {
                holder.layoutNotice.setVisibility(View.VISIBLE);
                holder.layoutVoice.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.GONE);
                // Only the left side sets the notice title text.
                holder.tvTitle.setText("群公告：");
                holder.tvContent.setText(msg.getContent());
            } else if (msg.getType() == 2) {
                holder.layoutVoice.setVisibility(View.VISIBLE);
                holder.layoutNotice.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.GONE);
                // Zero seconds shows 1 with no quote mark; any other value shows the number with a
                // trailing double quote, so 5 becomes 5".
                holder.tvAudioTime.setText(msg.getSeconds() == 0 ? "1" : msg.getSeconds() + "\"");
                //根据语音长度动态设置宽度
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.tvAudioTime.getLayoutParams();
                // The gap before the duration text grows with clip length, which widens the bubble
                // for longer clips.
                lp1.leftMargin = calcuAudioPadding(msg.getSeconds());
                holder.tvAudioTime.setLayoutParams(lp1);
                // Flag 1 shows the unread marker for this voice message.
                if (msg.getFlag() == 1) {
                    holder.tvUnread.setVisibility(View.VISIBLE);
                }
                // Animates only when this exact instance is the playing message and MediaManager
                // is not paused. The started drawable replaces any earlier one held in
                // mAnimationDrawable.
                if (msg == playingChatMessage && !MediaManager.isPause()) {
                    holder.imgAudio.setBackgroundResource(R.drawable.audio_play_anim);
                    mAnimationDrawable = (AnimationDrawable) holder.imgAudio.getBackground();
                    mAnimationDrawable.start();
                } else {
                    holder.imgAudio.setBackgroundResource(R.drawable.icon_audio);
                }
            } else if (msg.getType() == 10) { // 显示发送中
                // Type 10 hides the bubble and starts the frame animation of img_loading. That
                // view's drawable must be an AnimationDrawable; otherwise the cast throws and the
                // catch below only prints it.
                holder.layoutItem.setVisibility(View.GONE);
                holder.imgLoading.setVisibility(View.VISIBLE);
                ((AnimationDrawable)holder.imgLoading.getDrawable()).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the playing message and stops the tracked animation before rebinding, so every voice
     * row falls back to its static icon.
     */
    public void finishAnimation() {
        playingChatMessage = null;
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
        notifyDataSetChanged();

    }

    /**
     * Right rows have no name, unread marker or loading view, and avatar taps are not handled;
     * otherwise the binding follows showVhLeft.
     */
    private void showVhRight(VhItemRight holder, ChatMessage msg) {
        try {
            holder.layoutItem.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mData.indexOf(msg));
                }
            });
            holder.imgPicture.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mData.indexOf(msg));
                }
            });
            if (msg.getUserInfo() == null || msg.getUserInfo().getAvatarUrl() == null) {
                Glide.with(mContext).load(R.drawable.default_photo).into(holder.imgPhoto);
            } else {
                Glide.with(mContext).load(msg.getUserInfo().getAvatarUrl()).placeholder(R.drawable.default_photo).into(holder.imgPhoto);
            }
            holder.layoutItem.setBackgroundResource(msg.getOrigin() == 1 ? R.drawable.icon_device_voice_msg_bg_right : R.drawable.icon_voice_msg_bg_right);
            holder.layoutItem.setVisibility(View.VISIBLE);
            holder.imgPicture.setVisibility(View.GONE);
            if (msg.getType() == 9) {
                holder.layoutItem.setVisibility(View.GONE);
                holder.imgPicture.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(HttpConstants.imgUrl(msg.getContent())).placeholder(R.drawable.picture_add).into(holder.imgPicture);
            } else if (msg.getType() == 1) {
                holder.layoutNotice.setVisibility(View.GONE);
                holder.layoutVoice.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.VISIBLE);
                holder.tvMessage.setText(msg.getContent());
            } else if (msg.getType() == 6) {
                holder.layoutNotice.setVisibility(View.VISIBLE);
                holder.layoutVoice.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.GONE);
                holder.tvContent.setText(msg.getContent());
            } else if (msg.getType() == 2) {
                holder.layoutVoice.setVisibility(View.VISIBLE);
                holder.layoutNotice.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.GONE);
                holder.tvAudioTime.setText(msg.getSeconds() == 0 ? "1" : msg.getSeconds() + "\"");
                //根据语音长度动态设置宽度
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.tvAudioTime.getLayoutParams();
                // Outgoing voice rows use a right margin, mirroring the left margin of incoming
                // ones.
                lp1.rightMargin = calcuAudioPadding(msg.getSeconds());
                holder.tvAudioTime.setLayoutParams(lp1);
                if (msg == playingChatMessage && !MediaManager.isPause()) {
                    holder.imgAudio.setBackgroundResource(R.drawable.audio_play_anim_right);
                    mAnimationDrawable = (AnimationDrawable) holder.imgAudio.getBackground();
                    mAnimationDrawable.start();
                } else {
                    holder.imgAudio.setBackgroundResource(R.drawable.icon_audio_right);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSystem(VhSystem holder, ChatMessage msg) {
        holder.tv.setText(msg.getContent());
        // Cleared first, so a holder recycled from a clickable type-8 row does not stay clickable
        // for other types.
        holder.tv.setOnClickListener(null);
        switch (msg.getType()) {
            case 3:
            case 7:
                holder.tv.setBackgroundResource(R.drawable.shape_chat_item_system);
                holder.tv.setTextColor(0xFF1F1D29);
                break;
            case 5:
                holder.tv.setBackgroundResource(R.drawable.shape_100_white);
                // Type 5 replaces the content with the message time, which Date reads as
                // milliseconds and DateShowUtils formats.
                String time = DateShowUtils.getTimeStringAutoShort2(new Date(msg.getTime()), true);
                holder.tv.setText(time);
                holder.tv.setTextColor(0xFFB1AFAF);
                break;
            case 8:
                holder.tv.setBackgroundResource(R.drawable.shape_chat_item_system);
                holder.tv.setTextColor(0xFF1F1D29);
                // Only type-8 system rows report taps, with the message's index looked up at tap
                // time.
                holder.tv.setOnClickListener(v -> {
                    if (mOnItemClickListener != null) {
                        int index = mData.indexOf(msg);
                        mOnItemClickListener.onItemClick(v, index);
                    }
                });
                break;
        }
    }

    private void showSos(VhSos holder, ChatMessage msg) {
        // SOS rows show only the content text.
        holder.tv.setText(msg.getContent());
    }

    /**
     * Holder for incoming rows and type-10 sending rows; every view is found once here, and an id
     * missing from the layout leaves its field null.
     */
    static class VhItemLeft extends RecyclerView.ViewHolder {
        View layoutItem;
        ImageView imgPhoto;
        TextView tvName;
        TextView tvMessage;
        ImageView imgPicture;
        View layoutNotice;
        TextView tvTitle;
        TextView tvContent;
        View layoutVoice;
        ImageView imgAudio;
        TextView tvAudioTime;
        LinearLayout llVoice;
        TextView tvUnread;
        ImageView imgLoading;

        public VhItemLeft(View itemView) {
            super(itemView);
            layoutItem = itemView.findViewById(R.id.layout_item);
            imgPhoto = itemView.findViewById(R.id.img_photo);
            tvName = itemView.findViewById(R.id.tv_name);
            tvMessage = itemView.findViewById(R.id.tv_text_message);
            imgPicture = itemView.findViewById(R.id.img_picture_message);
            layoutNotice = itemView.findViewById(R.id.layout_notice);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            layoutVoice = itemView.findViewById(R.id.layout_voice);
            imgAudio = itemView.findViewById(R.id.img_audio);
            tvAudioTime = itemView.findViewById(R.id.tv_audio_time);
            llVoice = itemView.findViewById(R.id.ll_voice);
            tvUnread = itemView.findViewById(R.id.tv_unread);
            imgLoading = itemView.findViewById(R.id.img_loading);
        }
    }

    /**
     * Holder for the user's own rows, which have no name, title, unread or loading views.
     */
    static class VhItemRight extends RecyclerView.ViewHolder {
        View layoutItem;
        ImageView imgPhoto;
        TextView tvMessage;
        ImageView imgPicture;
        View layoutNotice;
        TextView tvContent;
        View layoutVoice;
        ImageView imgAudio;
        TextView tvAudioTime;

        public VhItemRight(View itemView) {
            super(itemView);
            layoutItem = itemView.findViewById(R.id.layout_item);
            imgPhoto = itemView.findViewById(R.id.img_photo);
            tvMessage = itemView.findViewById(R.id.tv_text_message);
            imgPicture = itemView.findViewById(R.id.img_picture_message);
            layoutNotice = itemView.findViewById(R.id.layout_notice);
            tvContent = itemView.findViewById(R.id.tv_content);
            layoutVoice = itemView.findViewById(R.id.layout_voice);
            imgAudio = itemView.findViewById(R.id.img_audio);
            tvAudioTime = itemView.findViewById(R.id.tv_audio_time);
        }
    }

    /**
     * System and SOS rows each need only the single TextView with id tv.
     */
    static class VhSystem extends RecyclerView.ViewHolder {
        TextView tv;

        public VhSystem(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }

    static class VhSos extends RecyclerView.ViewHolder {
        TextView tv;

        public VhSos(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever it moves.
        return position;
    }

    /**
     * 计算voice的width
     */
    private int calcuAudioPadding(int seconds) {
        int px = 0;

        // Clips are capped at 60 seconds. Under 10 seconds the margin is 0; otherwise it is
        // (seconds - 9) / 51 of 117dp in pixels, so 10 s gives 1/51 and 60 s the full width.
        // Multiplying before dividing keeps integer precision: if 117dp were 351px, 30 s gives 351
        // * 21 / 51 = 144.
        if (seconds > 60) seconds = 60;
        if (seconds < 10) {
            px = 0;
        } else {
            seconds -= 9;
            px = DisplayUtils.dip2px(mContext, 117) * seconds / 51;
        }

        return px;
    }
}
