/*
 * Loads one upgrade file fully into memory and hands it out in consecutive chunks of at most
 * READ_LENGTH bytes, tracking the offset and length of the chunk last returned. The constructor
 * classifies the file as type 1 to 5, first by comparing its last 12 bytes against four fixed
 * trailers and then by substrings of its name. Getters expose type, offset, chunk length and file
 * length as raw values or as byte arrays built by ConvertUtil, which UpgradeManager copies into
 * packet headers. The offset and chunk-length getters reflect the most recent readFile call.
 */
package com.brivaren.spark.update;

import com.brivaren.common.util.FileUtils;
import com.brivaren.utils.ConvertUtil;

import java.io.File;
import java.util.Arrays;

//升级包文件信息类
public class UpgradeFile {

    /**
     * Payload bytes per chunk; with the 18 header bytes UpgradeManager prepends, 232 fills its
     * 250-byte packet exactly. The value is cast to the short mReadIndex, so it must fit in a
     * short.
     */
    public static int READ_LENGTH = 232;//每次传输的长度

    private UpgradeFile(){

    }

    private File mFile;
    private byte[] mFiledata;

    /**
     * Set to 1 to 5 from the trailer or the file name; stays 0 when the file has 12 bytes or
     * fewer, because detection is skipped.
     */
    private short type;
    private int mOffset;//偏移地址
    private int mFileLength;//文件长度
    /**
     * Length of the chunk most recently returned; readFile adds it to mOffset before cutting the
     * next chunk, so mOffset is where the last returned chunk starts.
     */
    private short mReadIndex;//每次读取的文件内容长度


    //RDS计算校验文件尾的低十二个字节为：00 00 00 00 00 00 00 00 00 00 00 00
    private static final byte[] RDS_HEAD_MSG = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00};


    //DSP计算校验文件尾的低十二个字节为：c0 10 b0 c0 06 59 53 58 00 10 b0 c0
    private static final byte[] DSP_HEAD_MSG = new byte[]{
            (byte) 0xc0, 0x10, (byte) 0xb0, (byte) 0xc0, 0x06, 0x59,
            0x53, 0x58, 0x00, 0x10, (byte) 0xb0, (byte) 0xc0};

    //ARM计算校验文件尾的低十二个字节为：30 00 00 00 06 59 53 58 00 00 00 c0
    private static final byte[] ARM_HEAD_MSG = new byte[]{
            0x30, 0x00, 0x00, 0x00, 0x06, 0x59,
            0x53, 0x58, 0x00, 0x00, 0x00, (byte) 0xc0};

    //BOOT计算校验文件尾的低十二个字节为：c8 e4 00 80 06 59 53 58 a8 d1 00 80
    private static final byte[] BOOT_HEAD_MSG = new byte[]{
            (byte) 0xc8, (byte) 0xe4, 0x00, (byte) 0x80, 0x06, 0x59,
            0x53, 0x58, (byte) 0xa8, (byte) 0xd1, 0x00, (byte) 0x80};


    public int getFileType() {
        return type;
    }

    public int getFileOffset() {
        return mOffset;
    }

    public byte[] getType() {
        return ConvertUtil.shortToByte(type);
    }

    public byte[] getOffset() {
        return ConvertUtil.intToByte(mOffset);
    }

    public byte[] getReadIndex() {
        return ConvertUtil.shortToByte(mReadIndex);
    }

    public byte[] getFileLength() {
        return ConvertUtil.intToByte(mFileLength);
    }

    /**
     * mFileLength comes from the file on disk while chunks are cut from the bytes read here, so
     * the two must agree; type detection only runs when there are more than 12 bytes to hold a
     * trailer.
     */
    public UpgradeFile(File file) {
        mFile = file;
        mFileLength = (int)file.length();
        mFiledata = FileUtils.readFile(file);
        if(mFiledata.length > 12){
            createAddress(mFiledata);
        }
    }

    /**
     * 每次读取升级文件内容
     */
    public byte[] readFile() {
        // An empty array is what callers treat as end of file, so nothing read means nothing to
        // send.
        if (mFiledata == null) return new byte[0];
        mOffset += mReadIndex;
        // Example for a 500-byte file: calls return offset 0 length 232, offset 232 length 232,
        // then offset 464 length 36 since 464+232 is not below 500. Reaching the end exactly also
        // takes the else branch and gives the same full length.
        if (mOffset + READ_LENGTH < mFileLength) {
            mReadIndex = (short) READ_LENGTH;
        } else {
            mReadIndex = (short) (mFileLength - mOffset);
        }
        // After the last chunk mOffset equals mFileLength and the length becomes 0, so every
        // further call returns an empty array.
        if(mReadIndex > 0){
            byte[] bytes = new byte[mReadIndex];
            System.arraycopy(this.mFiledata,mOffset,bytes,0,mReadIndex);
            return bytes;
        }
        return new byte[0];
    }

    //根据文件尾判断文件类型
    private void createAddress(byte[] fileData){
        byte[] headMsg = new byte[12];
        // Takes the last 12 bytes, e.g. bytes 488..499 of a 500-byte file.
        System.arraycopy(fileData,fileData.length - 12,headMsg,0,headMsg.length);
        if (Arrays.equals(headMsg, RDS_HEAD_MSG)) {
            type = 0x01;
        } else if (Arrays.equals(headMsg, DSP_HEAD_MSG)) {
            type = 0x02;
        } else if (Arrays.equals(headMsg, ARM_HEAD_MSG)) {
            type = 0x03;
        } else if (Arrays.equals(headMsg, BOOT_HEAD_MSG)) {
            type = 0x04;
        } else {
            // No trailer matched: fall back to the lowercase name, checked in this order, so a
            // name containing both "dsp" and "boot" yields 2; a name with none of the four gives
            // 5.
            String fileName = mFile.getName().toLowerCase();
            if (fileName.contains("rds")) {
                type = 0x01;
            } else if (fileName.contains("dsp")) {
                type = 0x02;
            } else if (fileName.contains("arm")) {
                type = 0x03;
            } else if (fileName.contains("boot")) {
                type = 0x04;
            } else {
                type = 0x05;
            }
        }
    }

    @Override
    public String toString() {
        return "UpgradeFile{" +
                "file=" + mFile.getName() +
                ", type=" + ConvertUtil.bytes2Hex(getType()) +
                ", offset="+ ConvertUtil.bytes2Hex(getOffset()) +"("+mOffset+")"+
                ", fileLength=" + ConvertUtil.bytes2Hex(getFileLength()) +"("+mFileLength+")"+
                ", size=" + ConvertUtil.bytes2Hex(getReadIndex())+"("+mReadIndex+")"+
                '}';
    }
}
