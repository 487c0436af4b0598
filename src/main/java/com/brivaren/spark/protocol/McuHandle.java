/*
 * Connects the paired radio's Bluetooth byte stream to the app: raw chunks go into a packet
 * parser, and each complete frame comes back through onDataReceive. onDataReceive moves the frame
 * onto the main thread, where disposeData picks a handler by type id. The handlers decode binary
 * structs and publish the results on EventBus. Outgoing commands are framed by
 * PacketHelper.packingMcuProtocol with a type id and sent through write, which drops unforced
 * writes while an upgrade is running. A successful pairing ack starts a 10-second heartbeat, and a
 * disconnect stops it. Voice frames are buffered per device until an end frame arrives, then
 * written to a WAV file.
 */
package com.brivaren.spark.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.util.CommonLog;
import com.brivaren.helper.blt.BlueSocketListener;
import com.brivaren.pojo.UpgradeAck;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.map.ALocationManager;
import com.brivaren.spark.pojo.DeviceInfo;
import com.brivaren.spark.pojo.msg.DeviceGpsMsg;
import com.brivaren.spark.pojo.msg.VoicePackageMsg;
import com.brivaren.spark.protocol.bean.AdhocAckInfo;
import com.brivaren.spark.protocol.bean.GpsInfo;
import com.brivaren.spark.protocol.bean.PairInfo;
import com.brivaren.spark.protocol.bean.ScoRecordInfo;
import com.brivaren.spark.protocol.bean.VoiceInfo;
import com.brivaren.spark.protocol.packet.IPacket;
import com.brivaren.spark.protocol.packet.OnDataReceiverListener;
import com.brivaren.spark.protocol.packet.PacketHelper;
import com.brivaren.spark.protocol.packet.PacketImpl;
import com.brivaren.spark.protocol.packet.obj.GPS_INFO2;
import com.brivaren.spark.protocol.packet.obj.PAIR_INFO;
import com.brivaren.spark.protocol.packet.obj.VOICE_INFO;
import com.brivaren.spark.util.GCJ2WGS;
import com.brivaren.spark.util.record.RecordConfig;
import com.brivaren.spark.util.record.file.AudioFileHelper;
import com.brivaren.utils.ConvertUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Mcu协议处理
 */

public class McuHandle implements OnDataReceiverListener {

    private final static String TAG = McuHandle.class.getSimpleName();
    /**
     * Keys are the sending device id as a decimal string, and each list holds the frames of one
     * message. The cache is only read and written inside handleVoice, which runs on the main
     * looper, so there is no concurrent access.
     */
    private Map<String, List<VOICE_INFO>> voiceCache = new HashMap<>();
    /**
     * 发送心跳包的定时器订阅
     */
    private Disposable mHeartDisposable;
    /**
     * Created on the first completed voice message and reused for every later one; only the save
     * path changes per file.
     */
    private AudioFileHelper audioFileHelper;
    /**
     * Ends with a slash so a file name can be appended directly.
     */
    private String audioCacheDir;
    /**
     * 升级蓝牙设备时,为true
     */
    private boolean isDeviceUpgrading = false;
    /**
     * onDataReceive may be called on whatever thread the parser uses. This handler moves every
     * frame onto the main thread, so disposeData and all its handlers run one at a time. msg.what
     * carries the type id and msg.obj carries the payload bytes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int typeId = msg.what;
            byte[] data = (byte[]) msg.obj;
            disposeData(typeId, data);
        }
    };

    private static McuHandle instance;

    private IPacket packet;

    /**
     * The parser and its listener are set up before the raw-data listener is registered, so the
     * first bytes from Bluetooth already have a parser that can report frames.
     */
    private McuHandle() {
        packet = new PacketImpl();
        packet.setDataReceiverListener(this);
        // Every raw chunk goes to the same parser. The parser keeps state between chunks, which
        // sendUpgradeData clears with resetParse.
        BluetoothCommHelper.get().addOnRawDataReceiveListener(data -> packet.fillRawData(data));
        audioCacheDir = SparkApplication.getCtx().getCacheDir().getAbsolutePath() + "/";
        // 如果蓝牙断开,需要停掉心跳定时器
        BluetoothCommHelper.get().addOnBlueStatusListener((status, device) -> {
            if (status == BlueSocketListener.BlueSocketStatus.DISCONNECT) {
                stopHeartTimer();
            }
        });
    }


    /**
     * Lazy creation. The first call also wires the Bluetooth receive path and the disconnect
     * listener, so frames are handled only after some code has called this.
     */
    public static McuHandle getInstance() {
        if (instance == null) {
            instance = new McuHandle();
        }
        return instance;
    }

    /**
     * 开始发送心跳定时器
     */
    private void startHeartTimer() {
        // interval emits its first value after 10 seconds and then every 10 seconds, on an RxJava
        // scheduler rather than the main thread. sendBluetoothBindAck stops any old timer before
        // calling this, so only one timer runs.
        mHeartDisposable = Observable.interval(10, TimeUnit.SECONDS).subscribe(aLong -> sendHeatbeat());
    }

    /**
     * 停止心跳定时器
     */
    private void stopHeartTimer() {
        // The null check and the reset to null let repeated disconnects and pairing acks call this
        // without harm.
        if (mHeartDisposable != null) {
            mHeartDisposable.dispose();
            mHeartDisposable = null;
        }
    }

    /**
     * 填充数据
     */
    public void fillRawData(byte[] recvData) {
        // Feeds the same parser that the Bluetooth listener uses, so bytes from both sources end
        // up in one parse buffer.
        packet.fillRawData(recvData);
    }


    @Override
    public void onDataReceive(short typeId, byte[] data) {
        // A null payload is dropped here, but an empty array still reaches disposeData.
        if (data == null) {
            return;
        }
        Message message = new Message();
        // The short type id is widened to int, so an id such as 162 arrives unchanged for the
        // switch.
        message.what = typeId;
        message.obj = data;
        mHandler.sendMessage(message);
    }

    /**
     * Runs on the main thread through mHandler. Any id without a case, and any id for which no
     * frame is handled here, is ignored.
     */
    private void disposeData(int typeId, byte[] data) {
        switch (typeId) {
            case 162:
                //心跳
                sendHeatbeatAck(data);
                break;
            case 161:
                //设备信息应答
                handleDeviceInfo(data);
                break;
            case 170:
                //GPS数据回报
                handleGpsDatas(data);
                break;
            case 164:
                //消息发送指令应答
                handleMessage(data);
                break;
            case 165:
                //接收 对讲机音频上行（照片语音包）
                handleVoice(data);
                break;
            case 169:
                //接收 配对测试请求消息ACK
                sendBluetoothBindAck(data);
                break;
            case 171:
                // 升级 端链接请求
                sendUpgradeConnectAck(data);
                break;
            case 172:
                // 升级 数据下发应答
                sendUpgradeDataAck(data);
                break;
            case 173:
                // 手动入网消息应答
                sendJoinAdhocAck(data);
                break;
            case 174:
                // 强制退网消息应答
                sendExitAdhocAck(data);
                break;
            case 175:
                // GPS消息请求
                recvGpsInfoRequest();
                break;
            case 176:
                // sco录音状态
                recvScoRecordInfo(data);
                break;
            default:
                break;
        }

    }

    /**
     * While this is true, only sendUpgradeConnect and sendUpgradeData, which write with force set,
     * reach the device.
     */
    public void setDeviceUpgrading(boolean deviceUpgrading) {
        isDeviceUpgrading = deviceUpgrading;
    }

    private void write(byte[] bytes, boolean force) {
        // For example, during an upgrade the heartbeat timer keeps firing, but its frames are
        // dropped here because it does not force the write.
        if (isDeviceUpgrading && !force) {
            return;
        }
        BluetoothCommHelper.get().write(bytes);
    }

    private void write(byte[] bytes) {
        write(bytes, false);
    }

    /**
     * 心跳
     */
    public void sendHeatbeat() {
        // Called from the timer thread and sent with an empty body under id 162.
        byte[] bytes = PacketHelper.packingMcuProtocol((short) 162, new byte[0]);
        write(bytes);
    }

    /**
     * 心跳应答
     */
    public void sendHeatbeatAck(byte[] bytes) {

    }

    /**
     * 设备信息应答
     */
    private void handleDeviceInfo(byte[] bytes) {
        CommonLog.i(TAG, "handleDeviceInfo()");
    }

    private void handleSosInfo(byte[] bytes) {
        CommonLog.i(TAG, "handleSosInfo()");
    }

    /**
     * GPS数据回报  蓝牙设备发送多个GPS，需要解析
     */
    private void handleGpsDatas(byte[] bytes) {
        CommonLog.i(TAG, "handleGpsDatas：" + ConvertUtil.bytes2Hex(bytes));
        //解析多个gps，每条38个字节
        int len = 38;
        // Records are fixed at 38 bytes. A 76-byte payload gives two records, while a 77-byte
        // payload is rejected as a whole and nothing is posted. An empty payload passes the check
        // and posts an empty list.
        if (bytes.length % len != 0) {
            CommonLog.e(TAG, "gps数据集长度不对");
            return;
        }
        int count = bytes.length / len;
        byte[] temp = null;
        GPS_INFO2 gpsInfo;
        //封装GPSinfo对象列表
        List<GpsInfo> gpsInfoList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            temp = new byte[len];
            // Copies bytes i*38 to i*38+37 into a fresh buffer, so record 1 of a 76-byte payload
            // starts at offset 38.
            System.arraycopy(bytes, i * len, temp, 0, len);
            gpsInfo = new GPS_INFO2();
            //逆向解析
            ConvertUtil.setDecompByte(temp, new Object[]{gpsInfo});
            GpsInfo tmp = new GpsInfo();
            tmp.setTime(gpsInfo.getRealTime());
            tmp.setSos(gpsInfo.getcSosFlag_b() == 1);
            tmp.setDeviceId(gpsInfo.getUiDeviceId_c());
            // The 8 coordinate bytes are first turned into a long, and that long's bits are then
            // read as an IEEE-754 double. sendGpsInfo builds these fields with double2Byte.
            tmp.setLatitude(Double.longBitsToDouble(ConvertUtil.byteToLong(gpsInfo.getcLatitude_d())));
            tmp.setLongitude(Double.longBitsToDouble(ConvertUtil.byteToLong(gpsInfo.getcLongtitude_e())));
            tmp.setAltitude(gpsInfo.getfAltitude_f());
            tmp.setAccuracy(gpsInfo.getfAccuracy_g());
            tmp.setOnLine(gpsInfo.getcOnlineFlag_i() == 1);
            tmp.setSpeed(gpsInfo.getfSpeed_h());
            gpsInfoList.add(tmp);
        }
        //发送出去
        DeviceGpsMsg deviceGpsMsg = new DeviceGpsMsg();
        deviceGpsMsg.setGpsInfoList(gpsInfoList);
        // This is a plain post, so only subscribers registered at this moment get the list.
        EventBus.getDefault().post(deviceGpsMsg);
    }

    /**
     * 消息发送指令应答
     */
    private void handleMessage(byte[] bytes) {
        CommonLog.i(TAG, "handleMessage()");
    }

    /**
     * 语音数据回报  在接收到语音数据后，每一帧都是一个语音对象，需要找到一列语音数据的临界值，将其放进一个集合内进行解析
     */
    private void handleVoice(byte[] bytes) {
        // 原始音频数据包
        CommonLog.i(TAG, "handleVoice()");
        VOICE_INFO voiceInfo = new VOICE_INFO();
        ConvertUtil.setDecompByte(bytes, new Object[]{voiceInfo});
        // Frames marked invalid are dropped before they touch the cache or the UI count.
        if (voiceInfo.getcValidFlag_b() == 0) {
            CommonLog.w(TAG, "skipt voice packet");
            return;
        }
        String deviceId = String.valueOf(voiceInfo.getUiDeviceId_a());
        List<VOICE_INFO> voiceInfos = voiceCache.get(deviceId);
        if (voiceInfos == null) {
            voiceInfos = new ArrayList<>();
            voiceCache.put(deviceId, voiceInfos);
            CommonLog.i(TAG, "create voice frame list");
        }
        // A start flag of 1 discards any frames left over from an interrupted message before this
        // frame is added.
        if (voiceInfo.getcStartEndFlag_c() == 1) {
            voiceInfos.clear();
        }
        voiceInfos.add(voiceInfo);

        // 正在接收语音数据, 通知UI更新
        VoicePackageMsg msg = new VoicePackageMsg();
        // The count is taken after the add, so the first frame of a message reports 1.
        msg.setCount(voiceInfos.size());
        EventBus.getDefault().post(msg);

        // Only an end flag of 2 triggers assembly; every other frame just accumulates.
        if (voiceInfo.getcStartEndFlag_c() != 2 || voiceInfos.isEmpty()) {
            return;
        }
        CommonLog.i(TAG, "assemble to a voice package");
        // Each frame counts as 20 ms. For example, 150 frames give 150*20/1000.0 = 3.0 seconds.
        double second = voiceInfos.size() * 20 / 1000.0f;
        String recordFilePath = audioCacheDir + System.currentTimeMillis() + ".wav";
        if (audioFileHelper == null) {
            audioFileHelper = new AudioFileHelper(null);
            RecordConfig recordConfig = new RecordConfig(0
                    , 8000
                    , 16
                    , 2);
            audioFileHelper.setRecorderConfig(recordConfig);
        }
        // The path must be set and init called before the frames are saved, and finish must come
        // after them, for each new file.
        audioFileHelper.setSavePath(recordFilePath);
        audioFileHelper.init();
        for (VOICE_INFO packgeInfo : voiceInfos) {
            audioFileHelper.save(packgeInfo.getcSoundFrame_d(), 0
                    , packgeInfo.getcSoundFrame_d().length);
        }
        audioFileHelper.finish();
        // Clearing here means the next message starts empty even if its first frame has no start
        // flag.
        voiceInfos.clear();
        VoiceInfo voice = new VoiceInfo();
        voice.setDeviceId(deviceId);
        voice.setSecond(second);
        voice.setVoiceData(recordFilePath);
        // Sticky, so a screen that subscribes later still receives the latest assembled voice
        // message.
        EventBus.getDefault().postSticky(voice);
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo() {
        byte[] bytes = PacketHelper.packingMcuProtocol((short) 161, new byte[0]);
        write(bytes);
    }

    public void sendVoiceMsgControl(boolean status) {
        byte[] bytes = PacketHelper.packingMcuProtocol((short) 166,
                new byte[]{(byte) (status ? 0 : 1)});
        write(bytes);
    }

    /**
     * 发送手机蓝牙状态给单片机
     */
    public void sendBluetoothStatus(boolean isLink) {
        // status = 3:配对成功，4:配对失败
        byte[] bytes = PacketHelper.packingMcuProtocol((short) 168,
                new byte[]{(byte) (isLink ? 3 : 4)});
        write(bytes);
    }

    /**
     * 发送配对指令，或测试链接指令
     */
    public void sendBluetoothBind() {
        CommonLog.i(TAG, "sendBluetoothBind()");
        // Clears the stored version before asking, so a failed or missing ack does not leave the
        // previous device's version in place.
        SparkApplication.setDeviceVesion("");
        byte[] bytes = PacketHelper.packingMcuProtocol((short) 169, new byte[0]);
        write(bytes);
    }

    /**
     * 配对应答
     */
    public void sendBluetoothBindAck(byte[] bytes) {
        CommonLog.i(TAG, "sendBluetoothBindAck() " + ConvertUtil.bytes2Hex(bytes));
        // 配对应答
        if (bytes == null || bytes.length == 0) {
            CommonLog.e(TAG, "配对请求响应异常");
            return;
        }
        PAIR_INFO pair_info = new PAIR_INFO();
        ConvertUtil.setDecompByte(bytes, new Object[]{pair_info});
        PairInfo pairInfo = new PairInfo();
        // Status 3 or 5 counts as success; any other value is a failure.
        pairInfo.setSuccess(pair_info.getcStatus_a() == 3 || pair_info.getcStatus_a() == 5);
        pairInfo.setDeviceId(pair_info.getUiDeviceId_c());
        pairInfo.setSerialCode(ConvertUtil.unicodeByteToStr(pair_info.getcSnNumber_b()));
        pairInfo.setSendFreq(ConvertUtil.byte2Double(pair_info.getcTxFreQuency_d()));
        pairInfo.setRecvFreq(ConvertUtil.byte2Double(pair_info.getcRxFreQuency_e()));
        pairInfo.setColorCode(pair_info.getUiColorCode_f());
        pairInfo.setSlot(pair_info.getUiSlot_g());
        // Status 5 skips version decoding and the user device record and stores a fixed version
        // instead.
        if (pair_info.getcStatus_a() != 0x05) {
            for (int i = 0; i < pair_info.getcDspVersion_h().length; i++) {
                if (pair_info.getcDspVersion_h()[i] == 0) {
                    pair_info.getcDspVersion_h()[i] = '_';
                    break;
                }
            }
            for (int i = 0; i < pair_info.getcArmVersion_i().length; i++) {
                if (pair_info.getcArmVersion_i()[i] == 0) {
                    pair_info.getcArmVersion_i()[i] = '_';
                    break;
                }
            }
            pairInfo.setDspVersion(new String(pair_info.getcDspVersion_h(), StandardCharsets.UTF_8));
            pairInfo.setArmVersion(new String(pair_info.getcArmVersion_i(), StandardCharsets.UTF_8));
            String version = pairInfo.getArmVersion().trim();
            // A marked version longer than 6 characters keeps only the part before the first
            // underscore; for example, "V1.2.3_" becomes "V1.2.3". A short one such as "V1.0_" is
            // stored as it is, underscore included.
            if (version.length() > 6 && version.contains("_")) {
                SparkApplication.setDeviceVesion(version.split("_")[0].trim());
            } else {
                SparkApplication.setDeviceVesion(version);
            }
            initUserDeviceInfo(pairInfo);
        } else {
            SparkApplication.setDeviceVesion("V1.0.0");
        }
        // Stopping first means at most one timer runs, and a failed pairing leaves no heartbeat
        // running.
        stopHeartTimer();
        // 配对或链接成功后，开始定时发送心跳
        if (pairInfo.isSuccess()) {
            startHeartTimer();
        }
        EventBus.getDefault().postSticky(pairInfo);
        CommonLog.i(TAG, pairInfo.toString());
        // The device is told the result: 3 for success and 4 for failure.
        sendBluetoothStatus(pairInfo.isSuccess());
    }

    /**
     * 设置用户绑定和连接的蓝牙设备信息
     */
    private void initUserDeviceInfo(PairInfo pairInfo) {
        // Without a logged-in user nothing is recorded, although the device version has already
        // been set by then.
        if (SparkApplication.getUserInfo() == null) {
            return;
        }
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(String.valueOf(pairInfo.getDeviceId()));
        // the task and the server read the id as number
        device.setNumber(device.getDeviceId());
        device.setColorCode(String.valueOf(pairInfo.getColorCode()));
        //去空格后存入
        device.setSerialNumber(pairInfo.getSerialCode().replace(" ", ""));
        // The frequencies are stored as text with five decimals; for example, 438.5 becomes
        // "438.50000".
        device.setReceiveFrequency(String.format("%.5f", pairInfo.getRecvFreq()));
        device.setTransmitFrequency(String.format("%.5f", pairInfo.getSendFreq()));
        device.setName(BluetoothCommHelper.get().getCurDevice().getName());
        device.setMacAddress(BluetoothCommHelper.get().getCurDevice().getAddress());
        device.setModel(BluetoothCommHelper.get().getCurDevice().getAddress());
        device.setSlot(String.valueOf(pairInfo.getSlot()));
        SparkApplication.getUserInfo().setDeviceId(device.getDeviceId());
        SparkApplication.getUserInfo().setDeviceInfo(device);
    }

    /**
     * 发送获取gps数据命令
     */
    public void sendGpsDataCmd() {
        // This array is written as it is, without being framed by packingMcuProtocol.
        byte[] gpsDataRequest = {(byte) 0x04, (byte) 0x0E, (byte) 0x01, (byte) 0xAA};
        write(gpsDataRequest);
    }

    /**
     * 单片机升级端链请求接口
     */
    public void sendUpgradeConnect(int deviceType) {
        // Only the low 8 bits of deviceType are sent.
        byte[] data = {(byte) deviceType};
        CommonLog.i(TAG, "sendUpgradeConect : " + ConvertUtil.bytes2Hex(data));
        byte[] bytes = PacketHelper.packingMcuProtocol((short) 171, data);
        write(bytes, true);
    }

    public void sendUpgradeConnectAck(byte[] data) {
        CommonLog.i(TAG, "sendUpgradeConnectAck : " + ConvertUtil.bytes2Hex(data));
        EventBus.getDefault().postSticky(new UpgradeAck(0, data));
    }

    public void sendUpgradeData(byte[] data) {
        // 发送升级数据包前，重置解析缓冲区
        packet.resetParse();
        byte[] bytes = PacketHelper.packingMcuProtocol((short) 172, data);
        write(bytes, true);
    }

    public void sendUpgradeDataAck(byte[] data) {
        CommonLog.i(TAG, "sendUpgradeDataAck : " + ConvertUtil.bytes2Hex(data));
        EventBus.getDefault().postSticky(new UpgradeAck(1, data));
    }

    /**
     * 入网消息发送
     */
    public void sendJoinAdhoc(int commandId, double sendFreq, int[] colors, int[] slots) {
        // The layout is byte 0 for the command, bytes 1 to 8 and 9 to 16 for the two frequencies,
        // and then 8 bytes per colour-and-slot pair. For example, two colours and two slots give
        // 17+8+8 = 33 bytes. The loop is driven by colors and reads slots[index], so slots must
        // have at least as many entries as colors.
        byte[] data = new byte[17 + colors.length * 4 + slots.length * 4];
        // 模式
        data[0] = (byte) commandId;
        //发射频率
        System.arraycopy(ConvertUtil.double2Byte(sendFreq), 0, data, 1, 8);
        //接受频率
        System.arraycopy(ConvertUtil.double2Byte(sendFreq), 0, data, 1 + 8, 8);

        int index = 0;
        //网内颜色码与时隙，每组8个字节
        for (int colorCode : colors) {
            byte[] tempColorCode = ConvertUtil.intToByte(colorCode);
            System.arraycopy(tempColorCode, 0, data, 17 + index * 8, 4);

            byte[] tempSlot = ConvertUtil.intToByte(slots[index]);
            System.arraycopy(tempSlot, 0, data, 17 + index * 8 + 4, 4);
            index++;
        }
        CommonLog.i(TAG, "sendJoinAdhoc: " + ConvertUtil.bytes2Hex(data));
        byte[] bytes = PacketHelper.packingMcuProtocol((short) 173, data);
        write(bytes);
    }

    public void sendJoinAdhocAck(byte[] data) {
        // 入网应答消息
        CommonLog.i(TAG, "sendJoinAdhocAck: " + ConvertUtil.bytes2Hex(data));
        // An empty ack is reported as result 0. The first argument, 0, marks a join ack; the exit
        // ack uses 1.
        byte result = 0x00;
        if (data.length > 0)
            result = data[0];
        EventBus.getDefault().post(new AdhocAckInfo(0, result));
    }

    /**
     * 退网消息发送
     */
    public void sendExitAdhoc() {
        Log.i(TAG, "sendExitAdhoc()");
        byte[] bytes = PacketHelper.packingMcuProtocol((short) 174, new byte[0]);
        write(bytes);
    }

    public void sendExitAdhocAck(byte[] data) {
        // 退网应答消息
        CommonLog.i(TAG, "sendExitAdhocAck: " + ConvertUtil.bytes2Hex(data));
        byte result = 0x00;
        if (data.length > 0)
            result = data[0];
        AdhocAckInfo info = new AdhocAckInfo(1, result);
        // The network parameters are parsed only for result 0 with at least 1+8+8+4+4 = 25 bytes.
        // Otherwise the posted info carries just the result.
        if (result == 0x00 && data.length >= 25) {// 退网成功
            byte[] txFrequency = new byte[8];
            byte[] rxFrequency = new byte[8];
            byte[] colorCode = new byte[4];
            byte[] slot = new byte[4];
            System.arraycopy(data, 1, txFrequency, 0, 8);
            System.arraycopy(data, 9, rxFrequency, 0, 8);
            System.arraycopy(data, 17, colorCode, 0, 4);
            System.arraycopy(data, 21, slot, 0, 4);

            info.setTxFrequency(ConvertUtil.byte2Double(txFrequency));
            info.setRxFrequency(ConvertUtil.byte2Double(rxFrequency));
            info.setColorCode(ConvertUtil.bytesToInt(colorCode));
            info.setSlot(ConvertUtil.bytesToInt(slot));
        }
        CommonLog.i(TAG, info.toString());
        EventBus.getDefault().post(info);
    }

    /**
     * 收到设备GPS请求
     */
    private void recvGpsInfoRequest() {
        CommonLog.i(TAG, "recvGpsInfoRequest()");
        // If no location is available, sendGpsInfo returns early and the device gets no reply.
        AMapLocation aMapLocation = ALocationManager.get().getCurrentLocation();
        sendGpsInfo(aMapLocation);
    }

    /**
     * 给单片机发送GPS消息
     */
    public void sendGpsInfo(AMapLocation aMapLocation) {
        CommonLog.i(TAG, "sendGpsInfo ()");
        if (aMapLocation == null) {
            return;
        }
        GPS_INFO2 gpsInfo = new GPS_INFO2();
        // 时间戳
        long time = aMapLocation.getTime();
        // Milliseconds are turned into whole seconds and stored as an int.
        gpsInfo.setUiTime_a((int) (time / 1000));
        gpsInfo.setcSosFlag_b((byte) 0);
        // Without a user or a device id, the id field keeps its default value. A non-numeric id
        // makes parseInt throw.
        if (SparkApplication.getUserInfo() != null
                && !TextUtils.isEmpty(SparkApplication.getUserInfo().getDeviceId()))
            gpsInfo.setUiDeviceId_c(
                    Integer.parseInt(SparkApplication.getUserInfo().getDeviceId()));
        // Element 0 of the returned array is used as latitude and element 1 as longitude.
        double[] latitude = GCJ2WGS.delta(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        gpsInfo.setcLatitude_d(ConvertUtil.double2Byte(latitude[0]));
        gpsInfo.setcLongtitude_e(ConvertUtil.double2Byte(latitude[1]));
        gpsInfo.setfAltitude_f((float) aMapLocation.getAltitude());
        gpsInfo.setfAccuracy_g(aMapLocation.getAccuracy());
        gpsInfo.setfSpeed_h(aMapLocation.getSpeed());
        gpsInfo.setcOnlineFlag_i((byte) 1);
        // The reply uses the same id, 175, as the device's request.
        byte[] bytes = PacketHelper.packingMcuProtocol((short) 175,
                ConvertUtil.getArrayByte(new Object[]{gpsInfo}));
        write(bytes);
    }

    /**
     * 接收SCO录音状态
     */
    private void recvScoRecordInfo(byte[] data) {
        CommonLog.i(TAG, "recvScoRecordInfo:" + ConvertUtil.bytes2Hex(data));
        // With 5 or more bytes, the first four are the device id and byte 4 is the state. A
        // shorter payload gives only the state, from byte 0, and leaves the device id unset. In
        // both cases the state is true only when the byte equals 1.
        if (data.length >= 5) {
            ScoRecordInfo scoRecordInfo = new ScoRecordInfo();
            byte[] deviceId = new byte[4];
            System.arraycopy(data, 0, deviceId, 0, 4);
            scoRecordInfo.setDeviceId(ConvertUtil.bytesToInt(deviceId));
            scoRecordInfo.setState(data[4] == 1);
            EventBus.getDefault().post(scoRecordInfo);
        } else {
            ScoRecordInfo scoRecordInfo = new ScoRecordInfo();
            scoRecordInfo.setState(data[0] == 1);
            EventBus.getDefault().post(scoRecordInfo);
        }
    }
}
