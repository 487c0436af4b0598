/*
 * Shows one task's chat and handles sending, receiving, storing and playing its text, picture and
 * voice messages. Each message is first written to the local MessageModelManager store; a message
 * appears in the list only after that write succeeds, and loadChatData rebuilds the whole list
 * from the store. getChatByNet pulls the server messages created since the last saved request time
 * and stores them, then reloads the list from the store. Voice recordings come from the on-screen
 * button or from a Bluetooth SCO session that the radio starts and stops through
 * onRecvScoRecordInfo and the SCO broadcast receiver. Received voice messages can chain-play one
 * after another, and per-task auto-play choices and the pause state are static, so every instance
 * shares them.
 */
package com.brivaren.spark.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.util.CommonLog;
import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.db.manager.MessageModelManager;
import com.brivaren.db.model.MessageModel;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.HttpRequestCallback;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TaskUpdateRequest;
import com.brivaren.spark.http.request.UpdateNotice;
import com.brivaren.spark.http.request.dto.ActivityEquipmentDto;
import com.brivaren.spark.http.request.dto.ActivityMemberDto;
import com.brivaren.spark.http.request.dto.ActivityPointUpdateInput;
import com.brivaren.spark.http.request.dto.ChateMessageDto;
import com.brivaren.spark.manage.C;
import com.brivaren.spark.manage.RecorderManager;
import com.brivaren.spark.manage.TaskData;
import com.brivaren.spark.manage.TaskManager;
import com.brivaren.spark.pojo.EquipmentInfo;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.pojo.TaskPointInfo;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.result.AdhocResult;
import com.brivaren.spark.protocol.McuHandle;
import com.brivaren.spark.protocol.bean.ScoRecordInfo;
import com.brivaren.spark.ui.activity.UserInfoActivity;
import com.brivaren.spark.ui.activity.personal.EquipmentActivity;
import com.brivaren.spark.ui.activity.team.TaskActivity;
import com.brivaren.spark.ui.adapter.ChatAdapter;
import com.brivaren.spark.ui.adapter.bean.ChatMessage;
import com.brivaren.spark.ui.dialog.AdhocTipDialog;
import com.brivaren.spark.ui.dialog.CommonDialog;
import com.brivaren.spark.ui.dialog.TaskNoticeDialog;
import com.brivaren.spark.ui.ext.TaskApi;
import com.brivaren.spark.ui.widgets.RecordingButton;
import com.brivaren.spark.util.CommonUtils;
import com.brivaren.spark.util.ProgressDialogUtil;
import com.brivaren.spark.util.RxHelper;
import com.brivaren.spark.util.TimeFormatUtil;
import com.brivaren.spark.util.record.AudioUtil;
import com.brivaren.spark.util.record.MediaManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import top.zibin.luban.Luban;

/**
 * 任务聊天界面
 */

public class ChatMessageView extends LinearLayout {

    private static final String TAG = ChatMessageView.class.getSimpleName();
    /**
     * Preference key prefix for the last server fetch time; getChatByNet appends "#" and the task
     * id, so each task keeps its own time.
     */
    private static final String KEY_REQUEST_TIME = "messageRequestTime";

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.edt_input)
    EditText edtInput;
    @BindView(R.id.btn_speak)
    RecordingButton btnSpeak;
    @BindView(R.id.img_chat_picture)
    ImageView imgChatPicture;
    @BindView(R.id.img_chat_type)
    ImageView imgChateType;
    @BindView(R.id.img_chat_send)
    ImageView imgChatSend;
    @BindView(R.id.cb_voice_setting)
    CheckBox chVoiceSetting;
    @BindView(R.id.cbx_autoplay)
    CheckBox cbxAutoplay;

    /**
     * Adapter over mRecorderDataList; every change to that list must be followed by the matching
     * notify call on this adapter.
     */
    private ChatAdapter mChatAdapter;
    /**
     * Messages in display order. A type 10 SCO placeholder, while present, is kept as the last
     * item, and addList inserts before it.
     */
    private List<ChatMessage> mRecorderDataList = new ArrayList<>();
    private TaskManager mTaskManager;
    private RecorderManager mRecorderManager;
    /**
     * Index in mRecorderDataList of the voice message last chosen for playback, or -1 when none;
     * playVoice and the button's onFinish replay from it.
     */
    private int mPlayingPosition = -1;
    /**
     * Set when playback starts on a received voice message; only then does finishing a message
     * move on to the next received voice message.
     */
    private boolean isNeedAutoPlay = false;
    /**
     * Becomes true once the server fetch has ended, with or without success, so that load does not
     * fetch again.
     */
    private boolean isLoadChatData = false;
    /**
     * Static, so pause() on one instance also stops auto-play in every other instance and in
     * isAutoPlay().
     */
    private static boolean isPaused = false; //任务是否暂停
    /**
     * Task ids whose auto-play box was unchecked; static, so the choice survives when the view is
     * recreated for the same task.
     */
    private static Set<String> mNotAutoPlayIds = new HashSet<>();
    /**
     * Image paths that still wait to be compressed and uploaded; upload takes the next one only
     * after the previous image was sent.
     */
    private Queue<String> mSendPictures = new ConcurrentLinkedQueue<>();
    /**
     * True from the moment the SCO receiver starts a recording until the recorder's finish or
     * error callback. It sends that recording to mScoRecordUser.
     */
    private boolean isScoRecording = false;
    private boolean mScoRecordState = false;//是否是对讲机录音模式
    /**
     * Sender for SCO recordings, found by device id or created in onRecvScoRecordInfo.
     */
    private TaskUser mScoRecordUser;
    /**
     * The single type 10 placeholder row; it is null outside an SCO recording, so each session
     * builds a new one.
     */
    private ChatMessage mScoRecordMessage;

    /**
     * Runs the SCO recording. When the link connects while the radio asked for recording, it
     * starts recording through the SCO route. When the link drops, it stops that recording and
     * removes the placeholder row.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED && mScoRecordState) {
                    if (MediaManager.isPlaying()) {
                        MediaManager.pause();
                    }
                    // Starts recording only once SCO is connected, so the audio comes from the
                    // Bluetooth headset route rather than the phone microphone.
                    mRecorderManager.startRecord(false, false);
                    isScoRecording = true;
                    AudioUtil.INSTANCE.getAudioManager().setBluetoothScoOn(true);
                    AudioUtil.INSTANCE.getAudioManager().setSpeakerphoneOn(false);
                    createScoRecordMessage();
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    if (isScoRecording) {
                        mRecorderManager.stopRecord();
                        AudioUtil.INSTANCE.getAudioManager().setBluetoothScoOn(false);
                    }
                    removeScoRecordMessage();
                }
            }
        }
    };

    public ChatMessageView(Context context) {
        super(context);
        initView(context);
    }

    public ChatMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Order matters: the adapter must exist before loadChatData notifies it, and the recorder must
     * exist before any SCO broadcast arrives.
     */
    private void initView(Context context) {
        View view = inflate(context, R.layout.view_chat_message, this);
        ButterKnife.bind(view);

        // The box starts checked and is then set from mNotAutoPlayIds. That second setChecked
        // fires the listener, which adds the task id to the set again; this does no harm because
        // the set ignores duplicates.
        cbxAutoplay.setChecked(true);
        cbxAutoplay.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                mNotAutoPlayIds.remove(TaskActivity.currentTaskId);
            } else {
                mNotAutoPlayIds.add(TaskActivity.currentTaskId);
            }
            // Clearing the position lets the next received voice message start auto-play.
            mPlayingPosition = -1;
        });

        initListView();

        initRecordBtn();

        // Shows what the local store already holds at once, before any TaskManager or server data
        // arrives.
        if (!TextUtils.isEmpty(TaskActivity.currentTaskId)) {
            loadChatData(TaskActivity.currentTaskId);
            boolean isAuto = !mNotAutoPlayIds.contains(TaskActivity.currentTaskId);
            cbxAutoplay.setChecked(isAuto);
        }

        // The send button stays disabled until the input holds something other than whitespace.
        imgChatSend.setEnabled(false);
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                imgChatSend.setEnabled(!TextUtils.isEmpty(editable.toString().trim()));
            }
        });
        //是否打开语音消息广播
        chVoiceSetting.setOnTouchListener((v, event) -> {
            // Consuming ACTION_DOWN blocks the box from being checked while Bluetooth is down.
            // Unchecking it is still allowed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //当前未连接蓝牙且不是语音广播状态
                if (!BluetoothCommHelper.get().isConnected() && !chVoiceSetting.isChecked()) {
                    ToastUtils.showToast("蓝牙未连接");
                    return true;
                }
            }
            return false;
        });
        // sco 录音广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // Registered on every initView; destroy() must run once to unregister it, or the context
        // keeps a reference to this view.
        getContext().registerReceiver(mBroadcastReceiver, filter);

    }

    /**
     * Wires list taps. A tap on a type 2 message plays it, or first downloads it when its content
     * still names a ".dat" remote file. A type 8 message opens the ad-hoc sync flow, and a type 9
     * message passes its image URL to the listener.
     */
    public void initListView() {
        mChatAdapter = new ChatAdapter(getContext(), mRecorderDataList);
        mChatAdapter.setOnItemClickListener(new ChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ChatMessage chatMessage = mRecorderDataList.get(position);
                if (chatMessage.getType() == 2) {
                    // A tap on the message that is already playing first looks for the next
                    // received (flag 1) voice message after mPlayingPosition and jumps to it, but
                    // only when auto-play is on. Only when none is found does the tap toggle pause
                    // and resume.
                    if (chatMessage == mChatAdapter.getPlayingChatMessage()) {
                        for (int i = mPlayingPosition + 1; i < mRecorderDataList.size(); i++) {
                            if (isNeedAutoPlay && cbxAutoplay.isChecked() &&
                                    mRecorderDataList.get(i).getType() == 2 &&
                                    mRecorderDataList.get(i).getFlag() == 1) {//表示被接收
                                MediaManager.release();
                                mChatAdapter.finishAnimation();
                                if (mRecorderDataList.get(i).getContent().contains(".dat")) {
                                    downloadVoice(mRecorderDataList.get(i).getContent(), i);
                                } else {
                                    playVoice(i);
                                }
                                return;
                            } else {
                                continue;
                            }
                        }
                        if (!MediaManager.isPause()) {
                            MediaManager.pause();//暂停
                        } else {
                            MediaManager.resume();//恢复
                        }
                        mChatAdapter.notifyDataSetChanged();
                    } else {
                        // Chain-playing only follows a message that was itself received; tapping
                        // one of your own voice messages plays just that one.
                        isNeedAutoPlay = chatMessage.getFlag() == 1;
                        MediaManager.release();
                        if (chatMessage.getContent().contains(".dat")) {
                            downloadVoice(chatMessage.getContent(), position);
                        } else {
                            playVoice(position);
                        }
                    }
                } else if (chatMessage.getType() == 8) {
                    showAdhocDialog();
                } else if (chatMessage.getType() == 9) {
                    try {
                        if (mOnChatMessageListener != null)
                            mOnChatMessageListener.onShowPicture((ImageView) view, HttpConstants.imgUrl(chatMessage.getContent()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEdit(View view, int position) {
                // Opens the profile of the message's sender for the current task; it needs
                // refreshData to have set mTaskManager.
                UserInfoActivity.toActivity(getContext(), mTaskManager.getTaskData().getTaskId(), mRecorderDataList.get(position).getUserInfo());
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mChatAdapter);
    }

    /**
     * 自组网同步
     */
    private void showAdhocDialog() {
        // Each check returns early with its own toast. Sync needs all of the following: you joined
        // the task, the radio is connected, ad-hoc data was loaded, you joined the ad-hoc network,
        // and the creator's setting is in sync.
        if (null != mTaskManager.getTaskData().getMyUser() && !mTaskManager.getTaskData().getMyUser().isJoinTask()) {
            ToastUtils.showToast("未参与任务，不能加入自组网");
            return;
        }
        if (!BluetoothCommHelper.get().isConnected()) {
            ToastUtils.showToast("未连接对讲机，无法使用自组网");
            return;
        }
        if (null == mTaskManager.getAdhocResult()) {
            ToastUtils.showToast("自组网信息获取失败");
            return;
        }
        if (!mTaskManager.getAdhocResult().isJoined()) {
            ToastUtils.showToast("未加入自组网，不能同步");
            return;
        }
        if (!mTaskManager.getAdhocResult().isCreatorAcyn()) {
            ToastUtils.showToast("自组网配置已更新，请稍后");
            return;
        }

        // Looks for your own entry among the ad-hoc members. Flag 0 offers a sync, and any other
        // flag means the sync is already done. If you are not in the list, nothing happens.
        for (AdhocResult.AdhocMember member : mTaskManager.getAdhocResult().getMembsers()) {
            if (member.getMemberId().equals(mTaskManager.getTaskData().getMyUser().getId())) {
                if (member.getFlag() == 0) {
                    AdhocTipDialog dialog = new AdhocTipDialog(getContext());
                    dialog.setIcon(R.drawable.icon_success_tip);
                    dialog.setTitle("恭喜您已加入自组网！");
                    dialog.setMessage("请点击确定按钮进行数据同步！");
                    dialog.setConfirmListener("确定", (view) -> {
                        writeFreq();
                    });
                    dialog.setCancelListener("取消", null);
                    dialog.show();
                } else {
                    ToastUtils.showToast("已同步");
                }
                break;
            }
        }

    }

    /**
     * Sends the ad-hoc settings to the radio. The frequency is parsed as a double, and each member
     * gives its index and its DMR id as an int, at the same position in both arrays. A value that
     * is not numeric throws NumberFormatException.
     */
    private void writeFreq() {
        if (!BluetoothCommHelper.get().isConnected()) {
            ToastUtils.showToast("蓝牙未连接");
            return;
        }
        double frq = Double.parseDouble(mTaskManager.getAdhocResult().getFrequency());
        List<AdhocResult.AdhocMember> members = mTaskManager.getAdhocResult().getMembsers();
        int[] destIds = new int[members.size()];
        int[] dmrIds = new int[members.size()];
        for (int i = 0; i < members.size(); i++) {
            destIds[i] = members.get(i).getIndex();
            dmrIds[i] = Integer.parseInt(members.get(i).getDmrId());
        }
        McuHandle.getInstance().sendJoinAdhoc(mTaskManager.getAdhocResult().getWorkMode(),
                frq, destIds, dmrIds);
    }

    private void initRecordBtn() {
        mRecorderManager = new RecorderManager();
        // Speaker output is the route used whenever no recording is in progress.
        AudioUtil.INSTANCE.changeToSpeaker();

        btnSpeak.setOnRecordingListener(new RecordingButton.OnRecordingListener() {
            @Override
            public void onStartRecord() {
                // A press on the button stops a running SCO recording first, so only one recording
                // is active at a time.
                if (isScoRecording) {
                    mRecorderManager.stopRecord();
                }
                AudioUtil.INSTANCE.changeToNormal();
                // The first flag is true only when the radio is connected and voice broadcast is
                // checked. The SCO receiver passes false for both flags.
                mRecorderManager.startRecord(BluetoothCommHelper.get().isConnected() && chVoiceSetting.isChecked(), true);
                VibrateUtils.vibrate(50);
                if (MediaManager.isPlaying())
                    MediaManager.pause();
                if (chVoiceSetting.isChecked()) {
                    McuHandle.getInstance().sendVoiceMsgControl(true);
                }
            }

            @Override
            public void onStopRecord() {
                mRecorderManager.stopRecord();
            }

            @Override
            public void onCancelRecord() {
                mRecorderManager.cancelRecord();
            }

            @Override
            public void onFinish() {
                // In SCO mode the audio route goes back to Bluetooth SCO. Otherwise paused
                // playback resumes or the last chosen message replays, and playVoice ignores the
                // -1 position.
                if (mScoRecordState) {
                    AudioUtil.INSTANCE.changeToBluetoothSco();
                } else {
                    if (MediaManager.isPause()) {
                        MediaManager.resume();
                    } else {
                        playVoice(mPlayingPosition);
                    }
                    if (chVoiceSetting.isChecked()) {
                        McuHandle.getInstance().sendVoiceMsgControl(false);
                    }
                    AudioUtil.INSTANCE.changeToSpeaker();
                }
            }
        });
        // Receives the level samples for the button's waveform and the final file, which becomes a
        // chat message.
        mRecorderManager.setAudioFinishRecorderListener(new RecorderManager.AudioRecorderListener() {
            @Override
            public void onRecordData(short[] data, int size) {
                btnSpeak.setData(data);
            }

            @Override
            public void onFinish(float seconds, String file) {
                // Closes the recording dialog at or above 59 seconds; the recorder presumably
                // stops at its time limit.
                if (seconds >= 59) {
                    btnSpeak.dismissRecordingDialog();
                }
                if (mTaskManager == null
                        || mTaskManager.getTaskData() == null) {
                    isScoRecording = false;
                    return;
                }
                File voiceFile = new File(file);
                // Files under 500 bytes are dropped as empty recordings before the length check.
                if (voiceFile.exists() && voiceFile.length() < 500L) {
                    isScoRecording = false;
                    mRecorderManager.cancelRecord();
                    return;
                }
                // The length is rounded to whole seconds, so 1.4 s becomes 1 and 2.6 s becomes 3.
                // Recordings under 1 s are dropped; only button recordings show a toast for this.
                int time = Math.round(seconds);
                if (isScoRecording && mScoRecordUser != null) {
                    if (seconds < 1) {
                        mRecorderManager.cancelRecord();
                    } else {
                        addAudioMessage(mScoRecordUser, time, file);
                    }
                } else {
                    if (seconds < 1) {
                        mRecorderManager.cancelRecord();
                        ToastUtils.showToast("说话时间太短");
                    } else {
                        addAudioMessage(mTaskManager.getTaskData().getMyUser(), time, file);
                    }
                }
                // Reset on every path, so the next recording is not taken for an SCO one.
                isScoRecording = false;
            }

            @Override
            public void onError(String errorMsg) {
                isScoRecording = false;
                mRecorderManager.cancelRecord();
            }
        });
    }

    /**
     * Stops playback and clears the playing marker. The static isPaused flag blocks auto-play in
     * onRecvChatMessage and isAutoPlay() until resume().
     */
    public void pause() {
        isPaused = true;
        MediaManager.release();
        mPlayingPosition = -1;
        mChatAdapter.setPlayingChatMessage(null);
    }

    public void resume() {
        isPaused = false;
    }

    /**
     * Pairs with initView: it unregisters the SCO receiver and releases the audio state held by
     * AudioUtil.
     */
    public void destroy() {
        mScoRecordState = false;
        AudioUtil.INSTANCE.dispose();
        getContext().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Ignores a manager that has no task data. Onlookers lose the whole speak-button container and
     * the voice broadcast box; everyone else gets them back.
     */
    public void refreshData(TaskManager manager) {
        if (manager == null || manager.getTaskData() == null) {
            return;
        }
        mTaskManager = manager;
        mChatAdapter.setTaskManager(manager);
        mChatAdapter.notifyDataSetChanged();
        UserInfo myUser = mTaskManager.getTaskData().getMyUser();
        if (myUser != null && myUser.getUserRole() == UserInfo.ROLE_ONLOOKER) {
            ((View) btnSpeak.getParent()).setVisibility(View.GONE);
            chVoiceSetting.setVisibility(View.GONE);
        } else {
            ((View) btnSpeak.getParent()).setVisibility(View.VISIBLE);
            chVoiceSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The server fetch runs at most once per view, because isLoadChatData is set when it ends.
     */
    public void load(TaskManager manager) {
        refreshData(manager);
        if (!isLoadChatData) {
            getChatByNet();
        }
    }

    /**
     * Only messages newer than the stored request time are fetched. If none is stored, a fixed
     * early default timestamp applies, so the first fetch gets the whole history.
     */
    public void getChatByNet() {
        String taskId = mTaskManager.getTaskData().getTaskId();
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        String requestTime = PreferenceUtil.getString(KEY_REQUEST_TIME + "#" + taskId, "2000-01-01T00:00:00.000Z");
        // The current time is taken before the request is sent, so messages created while it runs
        // fall inside the next window.
        String currentTime = TimeFormatUtil.Local2UTC(System.currentTimeMillis() + SparkApplication.getSystemTimeFix());
        // The window is read in pages of 1000, and the later pages are joined to the first one
        // before anything is stored, so a window of more than 1000 messages is read whole.
        TaskApi.getChatMessageList(taskId, requestTime, 0, 1000)
                .concatMap(first -> Observable.range(1, (first.getTotalCount() - 1) / 1000)
                        .concatMap(page -> TaskApi.getChatMessageList(taskId, requestTime, page * 1000, 1000))
                        .reduce(first, (all, next) -> {
                            all.getItems().addAll(next.getItems());
                            return all;
                        })
                        .toObservable())
                .subscribe(taskMessageListInfo -> {
                    // The window moves forward only when something came back, so an empty answer
                    // keeps the same start time.
                    if (taskMessageListInfo.getTotalCount() > 0) {
                        PreferenceUtil.putString(KEY_REQUEST_TIME + "#" + taskId, currentTime);
                    }
                    List<ChateMessageDto> itemChatMessageList = taskMessageListInfo.getItems();
                    // Holds this user's own stored messages for the task. When it is empty, your
                    // own messages from the server are stored too; once it holds any, only other
                    // users' messages are stored.
                    List<MessageModel> messages = MessageModelManager.queryMesages(taskId, SparkApplication.getUserInfo().getId(), 2);
                    for (ChateMessageDto item : itemChatMessageList) {
                        ChatMessage message = new ChatMessage();
                        UserInfo userInfo = mTaskManager.getTaskData().getUserInfo(item.getUserId());
                        // Messages from users that are not in the task's user list are skipped.
                        if (userInfo == null) {
                            continue;
                        }
                        message.setId(item.getId());
                        message.setUserInfo(userInfo);
                        message.setOrigin(2);
                        if (item.getDuration() != 0) {
                            message.setSeconds(item.getDuration());
                        }
                        if (item.getCreationTime() != null) {
                            message.setTime(CommonUtils.parseDateTime(item.getCreationTime()));
                        }
                        // Server message types 0, 1 and 2 become local types 1, 9 and 2, with the
                        // text, image URL or voice URL as content. Any other type keeps the
                        // default type and has no content.
                        if (item.getMessageType() == 0) {
                            message.setType(1);
                            message.setContent(item.getTextContent());
                        } else if (item.getMessageType() == 1) {
                            message.setType(9);
                            message.setContent(item.getImageUrl());
                        } else if (item.getMessageType() == 2) {
                            message.setType(2);
                            message.setContent(item.getVoiceUrl());
                        }
                        // Other users' messages get flag 1, the state that auto-play chains
                        // through; your own get 2.
                        message.setFlag(userInfo.isSelf() ? 2 : 1);
                        if ((userInfo.isSelf() && messages.isEmpty()) || !userInfo.isSelf()) {
                            insert(message);
                        }
                    }
                    // Success and error both end by rebuilding the list from the store, so stored
                    // messages show even when offline.
                    isLoadChatData = true;
                    loadChatData(taskId);
                }, throwable -> {
                    isLoadChatData = true;
                    loadChatData(taskId);
                });
    }

    /**
     * Copies every field into a MessageModel and reports success only for a positive result from
     * the store. Exceptions are printed and count as failure, and addList then leaves the message
     * out.
     */
    private boolean insert(ChatMessage message) {
        try {
            MessageModel model = new MessageModel();
            model.setId(message.getId());
            model.setActivityId(mTaskManager.getTaskData().getTaskId());
            model.setUserId(message.getUserInfo().getId());
            model.setUserAvatar(message.getUserInfo().getAvatar());
            model.setName(UserInfo.getShowName(message.getUserInfo()));
            model.setType(message.getType());
            model.setTime(message.getTime());
            model.setSeconds(message.getSeconds());
            model.setContent(message.getContent());
            model.setFlag(message.getFlag());
            model.setOrigin(message.getOrigin());
            model.setColorFlag(message.getColorFlag());
            long result = MessageModelManager.insert(model);
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void loadChatData(String taskID) {

        // Rebuilds the list from the store, so anything kept only in memory is lost, including a
        // shown SCO placeholder.
        mRecorderDataList.clear();
        List<MessageModel> messageModels = MessageModelManager.queryByActivityId(taskID);
        if (messageModels.size() == 0) {
            // An empty store, seen by the task's creator, gets a greeting row. addList stores it
            // together with a leading time row, so it shows only this once.
            if (mTaskManager != null && mTaskManager.getTaskData().getMyUser().getUserRole() == UserInfo.ROLE_CREATER) {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setId(UUID.randomUUID().toString());
                chatMessage.setType(3);
                chatMessage.setColorFlag(1);
                chatMessage.setTime(System.currentTimeMillis() + SparkApplication.getSystemTimeFix());
                chatMessage.setContent("已成功创建任务，邀请更多队友一起玩吧");
                chatMessage.setUserInfo(mTaskManager.getTaskData().getMyUser());
                addList(chatMessage, true);
            }
        }
        for (MessageModel messageModel : messageModels) {
            ChatMessage chatMessage = new ChatMessage();
            UserInfo userInfo = null;
            // Names with the device-user prefix come from SCO senders; they are rebuilt from the
            // stored fields instead of being looked up among the task users.
            if (!messageModel.getName().startsWith("设备用户") && messageModel.getUserId() != null && mTaskManager != null) {
                userInfo = mTaskManager.getTaskData().getUserInfoMap().get(messageModel.getUserId());
            }
            if (userInfo == null) {
                userInfo = new UserInfo();
                userInfo.setAvatar(messageModel.getUserAvatar());
                userInfo.setId(messageModel.getUserId());
                userInfo.setName(messageModel.getName());
            }
            chatMessage.setId(messageModel.getId());
            chatMessage.setUserInfo(userInfo);
            chatMessage.setType(messageModel.getType());
            chatMessage.setTime(messageModel.getTime());
            chatMessage.setSeconds(messageModel.getSeconds());
            chatMessage.setContent(messageModel.getContent());
            chatMessage.setFlag(messageModel.getFlag());
            chatMessage.setOrigin(messageModel.getOrigin());
            chatMessage.setColorFlag(messageModel.getColorFlag());
            mRecorderDataList.add(chatMessage);
        }
        mChatAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(mChatAdapter.getItemCount() - 1);
    }

    /**
     * Adds a message and its time separator, stores both, and keeps a trailing type 10 placeholder
     * last. The notify flag decides whether the adapter hears about each insert.
     */
    public void addList(ChatMessage message, boolean notify) {
        if (mRecorderDataList == null) {
            mRecorderDataList = new ArrayList<>();
        }
        // The first message in an empty list is always preceded by a type 5 time row.
        if (mRecorderDataList.isEmpty()) {
            ChatMessage timeMessage = new ChatMessage();
            timeMessage.setId(String.valueOf(UUID.randomUUID()));
            timeMessage.setType(5);
            timeMessage.setTime(message.getTime());
            timeMessage.setUserInfo(SparkApplication.getUserInfo());
            insert(timeMessage);
            mRecorderDataList.add(timeMessage);
            if (notify) {
                mChatAdapter.notifyItemInserted(mRecorderDataList.size() - 1);
            }
        } else {
            long lastMessageTime = mRecorderDataList.get(mRecorderDataList.size() - 1).getTime();
            // A new time row appears when the gap passes 300000 ms (5 min). Example: last at
            // 10:00:00 and new at 10:05:01 gives 301000, so a row is added; a gap of exactly 5
            // minutes adds none.
            if (message.getTime() - lastMessageTime > 5 * 60 * 1000) {
                ChatMessage timeMessage = new ChatMessage();
                timeMessage.setId(String.valueOf(UUID.randomUUID()));
                timeMessage.setType(5);
                timeMessage.setTime(message.getTime());
                timeMessage.setUserInfo(SparkApplication.getUserInfo());
                insert(timeMessage);
                // If the placeholder is last, the time row goes in front of it.
                int timePos = mRecorderDataList.get(mRecorderDataList.size() - 1).getType() == 10
                        ? mRecorderDataList.size() - 1 : mRecorderDataList.size();
                mRecorderDataList.add(timePos, timeMessage);
                if (notify) {
                    mChatAdapter.notifyItemInserted(timePos);
                }

            }
        }

        // The message is shown only if it was stored. The list still scrolls to the end even when
        // it was not.
        if (insert(message)) {
            int currentPos = 0;
            // 对讲机录音提示消息始终保持在最后
            if (mRecorderDataList.size() > 0 && mRecorderDataList.get(mRecorderDataList.size() - 1).getType() == 10) {
                mRecorderDataList.add(mRecorderDataList.size() - 1, message);
                // After inserting before the placeholder, the new message sits second to last.
                currentPos = mRecorderDataList.size() - 2;
            } else {
                mRecorderDataList.add(message);
                currentPos = mRecorderDataList.size() - 1;
            }
            if (notify) {
                mChatAdapter.notifyItemInserted(currentPos);
            }
        }
        recyclerView.scrollToPosition(mChatAdapter.getItemCount() - 1);
    }

    @OnClick({R.id.tv_equipment, R.id.tv_notice, R.id.tv_task_desc, R.id.img_chat_type, R.id.img_chat_picture, R.id.img_chat_send, 2131296582})
    public void onViewClicked(View view) {
        // Users whose role is 1 or 0 may edit the notice and the task description; the others can
        // only view them.
        boolean isManager = mTaskManager != null
                && mTaskManager.getTaskData() != null
                && mTaskManager.getTaskData().getMyUser() != null
                && (mTaskManager.getTaskData().getMyUser().getUserRole() == 1 || mTaskManager.getTaskData().getMyUser().getUserRole() == 0);
        switch (view.getId()) {
            case R.id.img_chat_picture:
                if (mOnChatMessageListener != null) {
                    mOnChatMessageListener.onSelectPicture();
                }
                break;
            case R.id.img_chat_type:
                // Each tap flips between text input and the speak button.
                switchChatType(!imgChateType.isSelected());
                break;
            case R.id.img_chat_send:
                sendTextMessage();
                break;
            case R.id.tv_notice:
                showNotice(isManager);
                break;
            case R.id.tv_task_desc:
                showTaskDesc(isManager);
                break;
            case R.id.tv_equipment:
                showEquipment();
                break;
        }
    }

    /**
     * 发送文字消息
     */
    private void sendTextMessage() {
        String content = edtInput.getText().toString();
        String messageId = UUID.randomUUID().toString();
        // The input is cleared, and the message added locally, only if the TaskManager accepts it;
        // the same id goes both to the outgoing message and to the local row.
        if (mTaskManager.sendTextMsg(content, messageId)) {
            edtInput.setText("");

            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setId(messageId);
            chatMessage.setUserInfo(mTaskManager.getTaskData().getMyUser());
            chatMessage.setContent(content);
            chatMessage.setOrigin(2);
            chatMessage.setTime(System.currentTimeMillis() + SparkApplication.getSystemTimeFix());
            chatMessage.setType(1);
            addList(chatMessage, true);
        } else {
            ToastUtils.showToast("发送失败");
        }
    }

    /**
     * Replaces any queue left from an earlier send, then starts the chain with the first path.
     * Each image is sent only after the one before it succeeded.
     */
    public void sendImageMessage(List<String> images) {
        mSendPictures.clear();
        for (String image : images) {
            mSendPictures.add(image);
        }

        ProgressDialogUtil.showProgressDialog(getContext());
        uploadPictures(mSendPictures.poll());
    }

    /**
     * Compression runs on the io scheduler and the upload starts on the main thread. A compression
     * error closes the progress dialog and stops the chain.
     */
    private void uploadPictures(String path) {
        Flowable.just(path)
                .subscribeOn(Schedulers.io())
                .map(imagePath -> {
                    return Luban.with(getContext()).load(imagePath).get(imagePath);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    upload(file.getAbsolutePath());
                }, throwable -> {
                    ProgressDialogUtil.closeProgressDialog();
                });
    }
    private void upload(String path) {
        // The server file name is the user id, an underscore, the current milliseconds and ".png",
        // whatever format the compressed file has.
        String name = SparkApplication.getUserInfo().getId() + "_" + System.currentTimeMillis() + ".png";
        OkHttpManager.get().upload("api/file/uploadequipment", path, name, new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                String fileUrl = JsonUtils.getString(result, "fileUrl");
                int[] size = ImageUtils.getSize(path);
                // Appends the pixel size, so a 1080×1920 image gives "url?wid=1080&hei=1920".
                if (size.length == 2) {
                    fileUrl = String.format("%s?wid=%s&hei=%s", fileUrl, size[0], size[1]);
                }
                String id = UUID.randomUUID().toString();
                // The TaskManager gets the relative URL, while the local row stores the full URL
                // from HttpConstants.imgUrl.
                if (mTaskManager.sendImageMsg(fileUrl, id)) {
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setId(id);
                    chatMessage.setUserInfo(mTaskManager.getTaskData().getMyUser());
                    chatMessage.setContent(HttpConstants.imgUrl(fileUrl));
                    chatMessage.setOrigin(2);
                    chatMessage.setTime(System.currentTimeMillis() + SparkApplication.getSystemTimeFix());
                    chatMessage.setType(9);
                    addList(chatMessage, true);
                    // Moves on to the next queued image only after this one was sent; any failure
                    // ends the chain and leaves the rest queued.
                    if (mSendPictures.size() > 0) {
                        uploadPictures(mSendPictures.poll());
                    } else {
                        ProgressDialogUtil.closeProgressDialog();
                    }
                } else {
                    ToastUtils.showToast("发送失败");
                    ProgressDialogUtil.closeProgressDialog();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(error);
                ProgressDialogUtil.closeProgressDialog();
            }

            @Override
            public void finish() {
            }
        });
    }

    /**
     * The selected state of the toggle icon records the mode: true shows the text box and the send
     * button, false shows the speak button.
     */
    private void switchChatType(boolean textMessage) {
        imgChateType.setSelected(textMessage);
        if (textMessage) {
            btnSpeak.setVisibility(GONE);
            edtInput.setVisibility(VISIBLE);
            imgChatSend.setVisibility(VISIBLE);
        } else {
            btnSpeak.setVisibility(VISIBLE);
            edtInput.setVisibility(GONE);
            imgChatSend.setVisibility(GONE);
        }
    }

    private void showEquipment() {
        if (mTaskManager.getTaskData().getEquipmentList().isEmpty()) {
            ToastUtils.showToast("未添加装备");
        } else {
            List<EquipmentInfo> list = new ArrayList<>();
            for (EquipmentInfo equipmentInfo : mTaskManager.getTaskData().getEquipmentList()) {
                // Each task equipment item is marked enabled in place before the list is passed to
                // EquipmentActivity.
                equipmentInfo.setEnable(true);
                list.add(equipmentInfo);

            }
            EquipmentActivity.toActivity(getContext(), list);
        }
    }

    private void showTaskDesc(boolean isManager) {
        String taskDesc = mTaskManager.getTaskData().getMyTaskInfo().getExplain();
        // Managers always get an editable dialog, prefilled when a description exists. Other users
        // see the description read-only, or a toast when it is empty.
        if (isManager) {
            TaskNoticeDialog dialog = new TaskNoticeDialog(getContext());
            if (taskDesc != null && !taskDesc.isEmpty()) {
                dialog.setContent(taskDesc);
            }
            dialog.setTitle(getResources().getString(R.string.taskDescription));
            dialog.setHint(getResources().getString(R.string.taskDescription_hint));
            dialog.setOnInputCallback(explain -> {
                updateTask(updateTaskRequest(explain));
                dialog.dismiss();
            });
            dialog.show();
        } else {
            if (taskDesc == null || taskDesc.isEmpty()) {
                ToastUtils.showToast("未设置任务说明");
            } else {
                CommonDialog.newBuilder(getContext())
                        .title("任务说明")
                        .content(taskDesc)
                        .sureBtn("确定", view -> {
                            SnackbarUtils.dismiss();
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Rebuilds the whole task update from the current TaskData, with only the explanation
     * replaced. It includes only users who joined the task, plus all equipment and all points; the
     * target range is always 500.
     */
    private TaskUpdateRequest updateTaskRequest(String explain) {
        TaskData taskData = mTaskManager.getTaskData();
        MyTaskInfo taskInfo = taskData.getMyTaskInfo();
        List<ActivityMemberDto> members = new ArrayList<>();
        for (UserInfo userInfo : taskData.getUserInfoMap().values()) {
            if (userInfo.isJoinTask()) {
                ActivityMemberDto memberDto = new ActivityMemberDto();
                memberDto.setId(taskData.getTaskId());
                memberDto.setMemberId(userInfo.getId());
                memberDto.setType(userInfo.getUserRole());
                members.add(memberDto);
            }
        }

        List<ActivityEquipmentDto> equipments = new ArrayList<>();
        for (EquipmentInfo equipment : taskData.getEquipmentList()) {
            ActivityEquipmentDto equipmentDto = new ActivityEquipmentDto();
            equipmentDto.setId(taskData.getTaskId());
            equipmentDto.setEquipmentId(equipment.getId());
            equipmentDto.setEquipmentName(equipment.getName());
            equipmentDto.setEquipmentContent(equipment.getContent());
            equipmentDto.setEquipmentImages(equipment.getImages());
            equipmentDto.setEquipmentTags(equipment.getTags());
            equipmentDto.setUpdateTime(equipment.getUpdateTime());
            equipmentDto.setUpdateBy(equipment.getUpdateBy());
            equipments.add(equipmentDto);
        }

        List<ActivityPointUpdateInput> pointInputs = new ArrayList<>();
        for (TaskPointInfo pointInfo : taskData.getTaskPointList()) {
            ActivityPointUpdateInput pointUpdateInput = new ActivityPointUpdateInput();
            pointUpdateInput.setId(pointInfo.getId());
            pointUpdateInput.setActivityId(taskData.getTaskId());
            pointUpdateInput.setName(pointInfo.getTitle());
            pointUpdateInput.setAddress(pointInfo.getDesc());
            pointUpdateInput.setLevel(pointInfo.getLevel());
            pointUpdateInput.setLongitude(pointInfo.getLongitude());
            pointUpdateInput.setLatitude(pointInfo.getLatitude());
            pointInputs.add(pointUpdateInput);
        }

        TaskUpdateRequest request = new TaskUpdateRequest();
        request.setActivityId(taskData.getTaskId());
        request.setName(taskInfo.getName());
        request.setEffectiveTargetRange(500);
        request.setExplain(explain);
        request.setNotice(taskInfo.getNotice());
        request.setStartTime(taskInfo.getStartTime());
        request.setEndTime(taskInfo.getEndTime());
        request.setAutomaticEnd(taskInfo.isAutomaticEnd());
        request.setActivityPoints(pointInputs);
        request.setActivityEquipments(equipments);
        request.setActivityMembers(members);
        return request;
    }

    /**
     * Posts the update; errors go to RxHelper.throwable(), and the in-memory description is not
     * changed here.
     */
    private void updateTask(TaskUpdateRequest request) {
        if (request == null) {
            return;
        }
        OkHttpManager.get().post("api/activity/update", new RequestObject(request))
                .subscribe(responseBody -> {
                    ToastUtils.showToast("更新成功");
                }, RxHelper.throwable());
    }

    /**
     * Managers get the editor even when no notice exists. Others read the notice, or get a toast
     * when none is published.
     */
    private void showNotice(boolean isManager) {
        String notice = mTaskManager.getTaskData().getMyTaskInfo().getNotice();
        if (notice == null || notice.isEmpty()) {
            if (isManager) {
                showNoticeDialog("");
            } else {
                ToastUtils.showToast("未发布群公告");
            }
        } else {
            if (isManager) {
                showNoticeDialog(notice);
            } else {
                CommonDialog.newBuilder(getContext())
                        .title("群公告")
                        .content(notice)
                        .sureBtn("确定", view -> {
                            SnackbarUtils.dismiss();
                        })
                        .create()
                        .show();
            }
        }
    }

    private void showNoticeDialog(String notice) {
        TaskNoticeDialog dialog = new TaskNoticeDialog(getContext());
        dialog.setTitle(getResources().getString(R.string.notice_title));
        dialog.setHint(getResources().getString(R.string.notice_hint));
        dialog.setContent(notice);
        dialog.setOnInputCallback(s -> {
            // Rejects a null or empty notice and keeps the dialog open.
            if (s == null || s.isEmpty() || s.equals("")) {
                ToastUtils.showToast("群公告不能为空");
            } else {
                // The notice is added to the chat as a type 6 row and written into the in-memory
                // task info before the server answers.
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setId(UUID.randomUUID().toString());
                chatMessage.setType(6);
                chatMessage.setContent(s);
                chatMessage.setOrigin(2);
                chatMessage.setTime(System.currentTimeMillis() + SparkApplication.getSystemTimeFix());
                chatMessage.setUserInfo(SparkApplication.getUserInfo());
                addList(chatMessage, true);
                mTaskManager.getTaskData().getMyTaskInfo().setNotice(s);
                UpdateNotice request = new UpdateNotice();
                request.setActivityId(mTaskManager.getTaskData().getTaskId());
                request.setNotice(s);
                OkHttpManager.get().post("api/activity/updatenotice", new RequestObject(request))
                        .subscribe(responseBody -> {
                            ToastUtils.showToast("发布成功");
                        }, RxHelper.throwable());
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * @param seconds  录音时长
     * @param file     录音文件
     */
    private void addAudioMessage(UserInfo userInfo, int seconds, String file) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setId(UUID.randomUUID().toString());
        chatMessage.setUserInfo(userInfo);
        chatMessage.setSeconds(seconds);
        chatMessage.setContent(file);
        // Origin 1 marks audio recorded over SCO or with voice broadcast checked; it is only
        // stored locally. Origin 2 is sent through the TaskManager.
        if (isScoRecording || chVoiceSetting.isChecked()) {
            chatMessage.setOrigin(1);
        } else {
            chatMessage.setOrigin(2);
        }
        chatMessage.setTime(System.currentTimeMillis() + SparkApplication.getSystemTimeFix());

        chatMessage.setType(2);
        if (chatMessage.getOrigin() == 1) {
            if (userInfo.isSelf()) {
                addList(chatMessage, true);
            } else {
                // An SCO recording from another user is treated as received, so it gets flag 1 and
                // may auto-play.
                onRecvChatMessage(chatMessage);
            }
        } else {
            // The server time comes back in seconds. It becomes milliseconds, updates the global
            // clock offset and stamps the message. Example: a server time of 1000 s with a local
            // clock of 999000 ms gives an offset of +1000 ms.
            TaskApi.getSystemTime().subscribe(time -> {
                long timeWithMS = time * 1000L;
                SparkApplication.setSystemTimeFix(timeWithMS - System.currentTimeMillis());
                chatMessage.setTime(timeWithMS);
                if (mTaskManager.sendVoiceMsg(file, seconds, chatMessage.getId())) {
                    addList(chatMessage, true);
                } else {
                    ToastUtils.showToast("发送失败");
                }
            }, RxHelper.throwable());
        }
    }

    /**
     * 接收到聊天数据
     */
    public void onRecvChatMessage(ChatMessage chatMessage) {
        // Every incoming message is marked flag 1, the state that chain-playing selects.
        chatMessage.setFlag(1);
        if (TextUtils.isEmpty(chatMessage.getId())) {
            chatMessage.setId(String.valueOf(UUID.randomUUID()));
        }
        addList(chatMessage, true);

        // Auto-play needs all of these: nothing is playing, the message is voice, the box is
        // checked, and the static pause flag is clear.
        if (!MediaManager.isPlaying()
                && chatMessage.getType() == 2
                && cbxAutoplay.isChecked() && !isPaused) {
            // Paused playback counts as finished, so a new message can take over the playing
            // position.
            if (MediaManager.isPause()) {
                mPlayingPosition = -1;
            }
            if (mPlayingPosition == -1 && !mRecorderManager.isRecording()) {
                isNeedAutoPlay = true;
                // indexOf returns -1 when addList did not store the message, and playVoice then
                // does nothing.
                playVoice(mRecorderDataList.indexOf(chatMessage));
            }
        }
    }

    /**
     * The position is recorded even when playback is skipped during another playback or a
     * recording, so the button's onFinish can replay it later.
     */
    private void playVoice(int position) {
        if (position == -1) {
            return;
        }
        mPlayingPosition = position;
        // 正在播放或正在录音时不播放
        if (!MediaManager.isPlaying() && !btnSpeak.isRecording()) {
            ChatMessage chatMessage = mRecorderDataList.get(mPlayingPosition);
            final int playingPosition = mPlayingPosition;
            try {
                CommonLog.i(TAG, "语音路径 " + chatMessage.getContent());
                // On completion, playback moves to the next received voice message after the one
                // that just finished, downloading it first when it is still remote. It clears the
                // position when none is left.
                MediaManager.playSound(chatMessage.getContent(), mediaPlayer -> {
                    MediaManager.release();
                    mChatAdapter.finishAnimation();
                    for (int i = playingPosition + 1; i < mRecorderDataList.size(); i++) {
                        if (isNeedAutoPlay && cbxAutoplay.isChecked() &&
                                mRecorderDataList.get(i).getType() == 2 &&
                                mRecorderDataList.get(i).getFlag() == 1) {      //表示接收到
                            if (mRecorderDataList.get(i).getContent().contains(".dat")) {
                                downloadVoice(mRecorderDataList.get(i).getContent(), i);
                            } else {
                                playVoice(i);
                            }
                            return;
                        }
                    }
                    mPlayingPosition = -1;
                });

                mChatAdapter.setPlayingChatMessage(chatMessage);
            } catch (Exception e) {
                MediaManager.release();
                mChatAdapter.finishAnimation();
                mPlayingPosition = -1;
                ToastUtils.showToast("播放失败");
            }
            // Marks the message as played both in memory and in the store, even when starting
            // playback failed.
            chatMessage.setFlag(2);
            updateFlag(chatMessage, 2);
        }
    }

    /**
     * Finds the stored row by task, sender and time, and updates it only when exactly one row
     * matches.
     */
    private void updateFlag(ChatMessage chatMessage, int flag) {
        List<MessageModel> messages = MessageModelManager.queryBy3(mTaskManager.getTaskData().getTaskId(),
                chatMessage.getUserInfo().getId(), chatMessage.getTime());
        if (messages.size() == 1) {
            MessageModel messageModel = messages.get(0);
            messageModel.setFlag(flag);
            MessageModelManager.update(messageModel);
        }
    }

    /**
     * Uses the same task, sender and time lookup as updateFlag, so the stored content becomes the
     * local file path.
     */
    private void updateContent(ChatMessage chatMessage, String content) {
        List<MessageModel> messages = MessageModelManager.queryBy3(mTaskManager.getTaskData().getTaskId(),
                chatMessage.getUserInfo().getId(), chatMessage.getTime());
        if (messages.size() == 1) {
            MessageModel messageModel = messages.get(0);
            messageModel.setContent(content);
            MessageModelManager.update(messageModel);
        }
    }

    private void downloadVoice(String content, int position) {
        ChatMessage chatMessage = mRecorderDataList.get(position);
        // Saves the remote voice file as <current millis>.wav under C.VOICE_PATH.
        TaskApi.getVoiceFile(content, new File(C.VOICE_PATH, System.currentTimeMillis() + ".wav").getAbsolutePath())
                .subscribe(s -> {
                    if (!s.equals("")) {
                        chatMessage.setContent(s);
                        updateContent(chatMessage, s);
                        // The row is looked up again by id because the list may have been rebuilt
                        // or shifted during the download.
                        int current = indexOfMessage(chatMessage.getId());
                        if (current != -1) {
                            mRecorderDataList.get(current).setContent(s);
                            playVoice(current);
                        }
                    }
                }, throwable -> {
                    ToastUtils.showToast(throwable.getMessage());
                    throwable.printStackTrace();
                });
    }

    private int indexOfMessage(String id) {
        for (int i = 0; i < mRecorderDataList.size(); i++) {
            if (TextUtils.equals(mRecorderDataList.get(i).getId(), id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 返回是否是自动播放语音
     */
    public static boolean isAutoPlay() {
        // Reads both static states, so the answer follows the current task's box and pause state
        // even without an instance at hand.
        return !mNotAutoPlayIds.contains(TaskActivity.currentTaskId) && !isPaused;
    }

    /**
     * Implemented by the host screen, which picks images (they come back through sendImageMessage)
     * and shows full-size pictures.
     */
    public interface OnChatMessageListener {

        void onSelectPicture();

        void onShowPicture(ImageView imageView, String url);
    }

    OnChatMessageListener mOnChatMessageListener;

    public void setOnChatMessageListener(OnChatMessageListener mOnChatMessageListener) {
        this.mOnChatMessageListener = mOnChatMessageListener;
    }

    /**
     * Called when the radio reports an SCO recording state. On start, it finds or creates the
     * sending user and switches audio to Bluetooth SCO; the recording itself begins in the
     * receiver once SCO reports connected.
     */
    public void onRecvScoRecordInfo(ScoRecordInfo recordInfo) {
        mScoRecordState = recordInfo.isState();
        if (mScoRecordState) {
            if (!AudioUtil.INSTANCE.getAudioManager().isBluetoothScoAvailableOffCall()) {
                ToastUtils.showToast("系统不支持蓝牙录音");
                return;
            }
            //判断设备用户是否存在
            String deviceId = String.valueOf(recordInfo.getDeviceId());
            mScoRecordUser = mTaskManager.getTaskData().getUserByDeviceId(deviceId);
            // An unknown device gets a new member named with the device-user prefix and a random
            // id, and is added to the task data so later recordings reuse it.
            if (mScoRecordUser == null) {
                mScoRecordUser = new TaskUser();
                mScoRecordUser.setName(String.format("设备用户%s", deviceId));
                mScoRecordUser.setUserRole(UserInfo.ROLE_MEMBER);
                mScoRecordUser.setDeviceId(deviceId);
                mScoRecordUser.setId(UUID.randomUUID().toString());
                mTaskManager.getTaskData().setUser(mScoRecordUser);
            }

            //正在录音
            if (mRecorderManager.isRecording()) {
                return;
            }
            AudioUtil.INSTANCE.changeToBluetoothSco();
        } else {
            // On stop, a button recording with voice broadcast keeps the normal route; otherwise
            // output goes back to the speaker.
            if (!isScoRecording && mRecorderManager.isRecording() && chVoiceSetting.isChecked()) {
                AudioUtil.INSTANCE.changeToNormal();
            } else {
                AudioUtil.INSTANCE.changeToSpeaker();
            }
        }
    }

    /**
     * 创建对讲机录音提示消息
     */
    private void createScoRecordMessage() {
        Log.i("Lin", "createScoRecordMessage()");
        // The placeholder's own user; mScoRecordUser stays the radio user the recording is for.
        TaskUser placeholderUser = new TaskUser();
        placeholderUser.setName(String.format("设备用户%s", 0));
        placeholderUser.setUserRole(UserInfo.ROLE_MEMBER);
        placeholderUser.setDeviceId("0");
        placeholderUser.setId(UUID.randomUUID().toString());
        if (mScoRecordMessage == null) {
            mScoRecordMessage = new ChatMessage();
            mScoRecordMessage.setId(String.valueOf(UUID.randomUUID()));
            mScoRecordMessage.setType(10);
            // Uses the raw local clock, without the server offset, because the row is never
            // stored.
            mScoRecordMessage.setTime(System.currentTimeMillis());
            mScoRecordMessage.setUserInfo(placeholderUser);
        }
        // The contains check keeps repeated connect broadcasts from adding a second placeholder.
        if (!mRecorderDataList.contains(mScoRecordMessage)) {
            mRecorderDataList.add(mScoRecordMessage);
            mChatAdapter.notifyItemInserted(mRecorderDataList.size() - 1);
        }
        recyclerView.scrollToPosition(mChatAdapter.getItemCount() - 1);
    }

    /**
     * 删除对讲机录音提示消息
     */
    private void removeScoRecordMessage() {
        if (mRecorderDataList.contains(mScoRecordMessage)) {
            int pos = mRecorderDataList.indexOf(mScoRecordMessage);
            mRecorderDataList.remove(pos);
            mChatAdapter.notifyItemRemoved(pos);
            // The range change refreshes the rows after the removed one so their positions stay
            // correct.
            mChatAdapter.notifyItemRangeChanged(pos, mRecorderDataList.size() - pos);
            recyclerView.scrollToPosition(mChatAdapter.getItemCount() - 1);
        }
        // Cleared even when the row was not present, so the next SCO session builds a fresh
        // placeholder.
        mScoRecordMessage = null;
    }
}
