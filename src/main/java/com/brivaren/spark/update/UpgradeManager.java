/*
 * Downloads an upgrade package over HTTP, then streams one or more files to the device through
 * McuHandle as fixed 250-byte packets, driven by UpgradeAck events delivered via EventBus.
 * startUpgrade queues UpgradeFile objects and sends the connect command; each acknowledgement then
 * starts the first file, pulls the next chunk, resends a cached packet by type and offset, or
 * reports the end. Timeouts and the repeated end command run as Runnables on a main-looper
 * Handler. Results go to one UpradeListener, and destory clears timers, queue, cache and the
 * upgrading flag.
 */
package com.brivaren.spark.update;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.util.CommonLog;
import com.brivaren.common.util.FileUtils;
import com.brivaren.pojo.UpgradeAck;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.protocol.McuHandle;
import com.brivaren.spark.util.HttpUtils;
import com.brivaren.utils.ConvertUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//升级管理类
public class UpgradeManager {

    private static final String TAG = "upgrade";

    /**
     * Sum of all queued files' sizes, written into bytes 8..11 of every packet and passed to
     * onStart.
     */
    private int allFileLength;

    private UpradeListener mUpradeListener;

    private static final int PACKGE_DATA_LENGTH = 250;

    private static UpgradeManager instance;
    //待升级文件
    private Queue<UpgradeFile> mUpgradeFiles = new ConcurrentLinkedQueue<>();
    private UpgradeFile mCurrentUpgradeFile;
    //升级文件数据缓存集合
    private Map<String, byte[]> mFileDataMap = new HashMap<>();


    /**
     * Bound to the main looper, so every timeout and the repeated end command run on the main
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set once the connect timeout fires; from then on every acknowledgement is ignored until
     * startUpgrade clears it.
     */
    private boolean isTimeOut = false;
    /**
     * Set by stopWrite so the next acknowledgement sends the cancel command instead of data;
     * cleared only by sendConnectCmd(0).
     */
    private boolean isCancel = false;

    private Runnable mConnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            isTimeOut = true;
            mHandler.removeCallbacks(mConnectTimeoutRunnable);
            if (mUpradeListener != null){
                mUpradeListener.onFinish(false,"设备未响应");
            }
        }
    };

    /**
     * Once a lost packet has been resent, normal result-0 data acks are ignored and progress stops
     * counting; only startUpgrade resets it.
     */
    private boolean isResend = false;
    /**
     * Posted after the end command (5 minutes) or after a resend (3 minutes); reports failure
     * unless an end confirmation or a new resend request removes it first.
     */
    private Runnable mDataTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mUpradeListener != null){
                mUpradeListener.onFinish(false,"升级失败");
            }
        }
    };

    /**
     * sendConnectCmd(2) posts this runnable again, so the end command repeats every 30 seconds
     * until an end confirmation, destory or another connect command removes it.
     */
    private Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            sendConnectCmd(2);//升级结束指令
        }
    };

    private UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    public void start(String sourceCacheDirPath, String downLoadUrl, UpradeListener upradeListener) {
        mUpradeListener = upradeListener;
        download(sourceCacheDirPath, downLoadUrl);
    }

    /**
     * Fetches the given path from the configured host and port into the cache directory under the
     * URL's last segment, e.g. "/fw/radio.bin" is saved as radio.bin. Only completion and errors
     * are reported; intermediate progress events are ignored.
     */
    public void download(String sourceCacheDirPath, String downLoadUrl) {
        File downloadFileDir = new File(sourceCacheDirPath);
        String fileName = downLoadUrl.substring(downLoadUrl.lastIndexOf("/") + 1);
        File fileLabelFile = new File(downloadFileDir, fileName);
        String labelFileName = fileLabelFile.getAbsolutePath();
        // Every file already in the directory is deleted first, so only the new package remains.
        for (File file : FileUtils.getFolderFiles(downloadFileDir.getAbsolutePath(), "*")) {
            FileUtils.deleteFile(file);
        }
        HttpUtils.loadFile(String.format("http://%s:%s%s", HttpConstants.DEFAULT_ADDRESS, HttpConstants.DEFAULT_PORT, downLoadUrl), labelFileName)
                .subscribe(processBean -> {
                    if (processBean.isComplete) {
                        if (mUpradeListener != null) {
                            mUpradeListener.onDownLoad(labelFileName);
                        }
                    }
                }, throwable -> {
                    if (mUpradeListener != null) {
                        mUpradeListener.onFinish(false, throwable.getMessage());
                    }
                });
    }


    /**
     * Also stops the repeated end command and clears the upgrading flag set by startUpgrade; it
     * does not unregister from EventBus.
     */
    public void destory() {
        mHandler.removeCallbacks(mFinishRunnable);
        mHandler.removeCallbacks(mDataTimeoutRunnable);
        mHandler.removeCallbacks(mConnectTimeoutRunnable);
        mUpgradeFiles.clear();
        mFileDataMap.clear();
        McuHandle.getInstance().setDeviceUpgrading(false);
    }

    /**
     * 开始升级
     */
    public void startUpgrade(List<File> files) {
        // Totals, queue, cache and resend state are reset before anything is queued; a null or
        // empty list fails at once without registering for acks.
        allFileLength = 0;
        mUpgradeFiles.clear();
        mFileDataMap.clear();
        isResend = false;
        if (files == null || files.isEmpty()) {
            if (mUpradeListener != null){
                mUpradeListener.onFinish(false,"文件不存在");
            }
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        for (File file : files) {
            allFileLength += file.length();
            UpgradeFile upgradeFile = new UpgradeFile(file);
            mUpgradeFiles.add(upgradeFile);
        }
        isTimeOut = false;
        // only upgrade frames go to the radio until destory()
        McuHandle.getInstance().setDeviceUpgrading(true);
        // Failure is reported if no acknowledgement of any kind arrives within 5 seconds; the
        // first ack removes this timeout.
        mHandler.postDelayed(mConnectTimeoutRunnable,5000);
        if(mUpradeListener != null){
            mUpradeListener.onStart(allFileLength);
        }
        // Connect type 0 also clears isCancel and the progress counter.
        sendConnectCmd(0);
    }

    /**
     * 生成对应的文件数据
     */
    private byte[] createFileData(byte[] data) {
        // Layout: 0..1 checksum, 2..3 file type, 4..7 chunk offset, 8..11 total length of all
        // files, 12..15 current file length, 16..17 chunk length, payload from byte 18.
        byte[] fileData = new byte[PACKGE_DATA_LENGTH];
        System.arraycopy(mCurrentUpgradeFile.getType(), 0, fileData, 2, 2);
        System.arraycopy(mCurrentUpgradeFile.getOffset(), 0, fileData, 4, 4);
        //文件大小
        System.arraycopy(ConvertUtil.intToByte(allFileLength), 0, fileData, 8, 4);
        //当前文件长度
        System.arraycopy(mCurrentUpgradeFile.getFileLength(), 0, fileData, 12, 4);
        //升级包大小
        System.arraycopy(mCurrentUpgradeFile.getReadIndex(), 0, fileData, 16, 2);
        //填充原始数据
        System.arraycopy(data, 0, fileData, 18, data.length);
        //校验
        byte[] checksum = ConvertUtil.intToByte(checkSum(fileData));
        // The checksum is computed while bytes 0..1 and the tail after the payload are still zero,
        // before the 0xff fill below; only two bytes of the converted int are kept.
        fileData[0] = checksum[0];
        fileData[1] = checksum[1];
        //填充固定数据
        for (int i = (18 + data.length); i < fileData.length; i++) {
            // For a last chunk of 36 bytes, bytes 54..249 become 0xff.
            fileData[i] = (byte) 0xff;
        }
        // Keyed by the offset the chunk starts at, matching the type and offset a device resend
        // request carries.
        String key = mCurrentUpgradeFile.getFileType() + "_" + mCurrentUpgradeFile.getFileOffset();
        //缓存当前数据方便处理丢包情况
        mFileDataMap.put(key,fileData);
        return fileData;
    }


    @Subscribe
    public void onUpgreadDataAck(UpgradeAck upgradeAck) {
        // Any acknowledgement removes the connect timeout, even one arriving after it already
        // fired.
        mHandler.removeCallbacks(mConnectTimeoutRunnable);
        if (isTimeOut){
            return;
        }
        if (isCancel){
            sendConnectCmd(1);
            BluetoothCommHelper.get().stopWrite();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            return;
        }
        //下位机回复上位机
        if (upgradeAck.getType() == 0) {
            // Type 0 answers a connect command: result 0 accepts, 1 refuses, 2 confirms the end.
            byte result = upgradeAck.getData()[0];
            if (result == 0) {//下位机同意升级
                //读取待升级文件，然后组包，将组包好的数据传送下位机
                mCurrentUpgradeFile = mUpgradeFiles.poll();
                if (mCurrentUpgradeFile == null){
                    CommonLog.e(TAG,"文件获取失败");
                    return;
                }
                // Only the first chunk of the first file is sent here; later chunks are pulled by
                // data acks.
                byte[] bytes = mCurrentUpgradeFile.readFile();
                if (bytes.length > 0) {
                    //发送升级文件
                    sendUpgradeData(createFileData(bytes));
                }
            } else if(result == 1){//下位机不同意升级
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                if (mUpradeListener != null) {
                    mUpradeListener.onFinish(false,"升级失败");
                }
            }else if (result == 2){//升级结束
                mHandler.removeCallbacks(mFinishRunnable);
                mHandler.removeCallbacks(mDataTimeoutRunnable);
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                if (mUpradeListener != null) {
                    mUpradeListener.onFinish(true,"升级成功");
                }
            }
        } else {
            //下位机回复应答数据
            byte result = upgradeAck.getData()[0];
            // Result 0 acknowledges the last packet: send the next chunk, move to the next queued
            // file, or, once all are sent, start the end sequence.
            if (result == 0) {
                if(isResend){
                    return;
                }
                //读取待升级文件，然后组包，将组包好的数据传送下位机
                byte[] bytes = mCurrentUpgradeFile.readFile();
                if (bytes.length > 0) {
                    //发送升级文件
                    sendUpgradeData(createFileData(bytes));
                }else if (mUpgradeFiles.size() > 0){
                    mCurrentUpgradeFile = mUpgradeFiles.poll();
                    // The next file's first chunk is read at once, starting at offset 0 of that
                    // file.
                    sendUpgradeData(createFileData(mCurrentUpgradeFile.readFile()));
                }else {
                    // Blocks the calling thread for 500 ms before the end command is sent.
                    SystemClock.sleep(500);
                    //升级结束
                    mHandler.postDelayed(mDataTimeoutRunnable,5*60*1000);
                    sendConnectCmd(2);
                }
            } else {
                // A resend request needs the result byte plus 2 type bytes and 4 offset bytes;
                // shorter data is dropped.
                if(upgradeAck.getData().length < 7){
                    return;
                }
                mHandler.removeCallbacks(mDataTimeoutRunnable);
                byte[] type = new byte[2];
                byte[] offset = new byte[4];
                System.arraycopy(upgradeAck.getData(),1,type,0,type.length);
                System.arraycopy(upgradeAck.getData(),3,offset,0,offset.length);
                int itype = ConvertUtil.byteToShort(type);
                int ioffset = ConvertUtil.bytesToInt(offset);
                // Built the same way as in createFileData, so a request for type 2 offset 464
                // finds "2_464"; an unknown key is ignored.
                String key = itype+"_"+ioffset;
                if (mFileDataMap.containsKey(key)) {
                    isResend = true;
                    sendUpgradeData(mFileDataMap.get(key));
                    mHandler.postDelayed(mDataTimeoutRunnable,3*60*1000);
                    // After a resend the end command is sent again, with a 3-minute failure
                    // timeout instead of 5.
                    sendConnectCmd(2);
                }
            }
        }
    }

    /**
     * The listener hears of the cancellation at once, but the device is told only when the next
     * acknowledgement arrives.
     */
    public void stopWrite(){
        isCancel = true;
        if (mUpradeListener != null) {
            mUpradeListener.onFinish(false,"升级已取消");
        }
    }

    /**
     * Type 0 connects, 1 cancels, 2 ends; every call first removes a pending repeat of the end
     * command, and only type 2 schedules it again.
     */
    private void sendConnectCmd(int type) {
        mHandler.removeCallbacks(mFinishRunnable);
        if (type == 0){
            isCancel = false;
            sendProgress = 0;
        }else if (type == 2){//发送结束升级指令
            mHandler.postDelayed(mFinishRunnable,30*1000);
        }
        McuHandle.getInstance().sendUpgradeConnect(type);
    }

    private long sendProgress;

    /**
     * Payload bytes sent so far, read from each packet's chunk-length field; resent packets are
     * not counted.
     */
    public long getSendProgress(){
        return sendProgress;
    }

    /**
     * 发送升级数据
     */
    private void sendUpgradeData(byte[] data) {
        isTimeOut = false;
        byte[] size = new byte[2];
        // Bytes 16..17 hold the chunk length, e.g. 232 for a full chunk.
        System.arraycopy(data, 16, size, 0, size.length);
        if (!isResend) {
            sendProgress += ConvertUtil.byteToShort(size);
        }
        McuHandle.getInstance().sendUpgradeData(data);
    }

    /**
     * 计算校验和
     */
    private int checkSum(byte[] msg) {
        // Adds the buffer as 16-bit words built from consecutive byte pairs by
        // ConvertUtil.bytesToInt, padding an odd last byte with 0, folds the carries back into 16
        // bits and inverts the result.
        int word16;
        long sum;
        sum = 0;
        for (int i = 0; i < msg.length; i = i + 2) {
            byte[] bt00=new byte[2];
            bt00[0]=msg[i];
            if((i+1)<msg.length)
            {
                bt00[1]=msg[i+1];
            }
            else
            {
                bt00[1] = 0;
            }
            word16 = ConvertUtil.bytesToInt(bt00);// 字节流转换为整型

            sum = sum + word16;
        }
        // Splits the sum into its low and next 16 bits; e.g. 0x2FFFD gives 0xFFFD and 0x2, adding
        // to 0xFFFF.
        long[] check=new long[2];
        for (int i = 0; i < check.length; i++) {

            check[i] = new Long((sum) & 0xffff);//获取低16位
            //check[0]是低16位，check[1]是高16位
            sum=(sum)>>16;
        }
        //可能还有溢出情况
        sum=check[0]+check[1];
        // The first fold can carry again: 0x1FFFF gives 0xFFFF + 0x1 = 0x10000, which folds again
        // to 0x0001.
        if( sum >0xffff )
        {
            long[] check2=new long[2];
            for (int i = 0; i < check2.length; i++) {
                check2[i] = new Long((sum) & 0xffff);
                sum=(sum)>>16;
            }
            sum=check2[0]+check2[1];
        }
        //取反
        int b= (int)~sum;
        // Inverting also sets the upper 16 bits, e.g. 0x0001 becomes 0xFFFFFFFE; createFileData
        // stores only two bytes of it.
        return b;
    }
}
