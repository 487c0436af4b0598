package com.brivaren.spark.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brivaren.common.base.BaseApp;
import com.brivaren.helper.StandInRadio;
import com.brivaren.spark.protocol.packet.PacketHelper;
import com.brivaren.spark.protocol.packet.PacketImpl;
import com.brivaren.spark.protocol.packet.obj.GPS_INFO2;
import com.brivaren.spark.protocol.packet.obj.PAIR_INFO;
import com.brivaren.utils.ConvertUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The radio's frames: the app's outgoing packing, the incoming parser and the struct codec. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class RadioFrameTest {

    /**
     * Both lists are filled in the same order, so index i in each belongs to the same report.
     * JUnit makes a new instance per test, so they start empty each time.
     */
    private final List<Short> cmds = new ArrayList<>();
    private final List<byte[]> contents = new ArrayList<>();

    /**
     * Returns a new PacketImpl whose listener records every report in cmds and contents.
     */
    private PacketImpl parser() {
        PacketImpl packet = new PacketImpl();
        packet.setDataReceiverListener((cmd, content) -> {
            cmds.add(cmd);
            contents.add(content);
        });
        return packet;
    }

    @Test
    public void gpsBatchFromRadioIsParsedAndDecoded() {
        GPS_INFO2 gps = new GPS_INFO2();
        gps.setUiTime_a(3600);
        gps.setcSosFlag_b((byte) 1);
        gps.setUiDeviceId_c(70001);
        gps.setcLatitude_d(ConvertUtil.double2Byte(30.5));
        gps.setcLongtitude_e(ConvertUtil.double2Byte(104.25));
        gps.setfAltitude_f(512.5f);
        gps.setfSpeed_h(1.5f);
        gps.setcOnlineFlag_i((byte) 1);
        byte[] record = ConvertUtil.getArrayByte(new Object[]{gps});
        // 38 bytes is the encoded size of one GPS_INFO2; RadioLinkTest's batches rely on this
        // record size.
        assertEquals(38, record.length);

        PacketImpl packet = parser();
        // The noise and the lone 0x01 must produce no report, so the only report is the 0xAA frame
        // that follows.
        packet.fillRawData(new byte[]{0x33, 0x01, 0x01}); // noise, and a 0x01 that starts no header
        packet.fillRawData(StandInRadio.frame(0xAA, record));

        assertEquals(1, cmds.size());
        assertEquals(0xAA, (int) cmds.get(0));
        GPS_INFO2 decoded = new GPS_INFO2();
        ConvertUtil.setDecompByte(contents.get(0), new Object[]{decoded});
        assertEquals(70001, decoded.getUiDeviceId_c());
        assertEquals(1, decoded.getcSosFlag_b());
        // Latitude is decoded through byteToLong and longBitsToDouble, and longitude through
        // byte2Double; both must give back what double2Byte encoded.
        assertEquals(30.5, Double.longBitsToDouble(ConvertUtil.byteToLong(decoded.getcLatitude_d())), 0);
        assertEquals(104.25, ConvertUtil.byte2Double(decoded.getcLongtitude_e()), 0);
        assertEquals(512.5f, decoded.getfAltitude_f(), 0);
        assertEquals(1.5f, decoded.getfSpeed_h(), 0);
    }

    @Test
    public void malformedLengthIsDroppedAndNextFrameStillParses() {
        PacketImpl packet = parser();
        // The first chunk starts like a header but carries an impossible length. The second chunk,
        // with a zero length, produces no report of its own, as the count of two below shows.
        packet.fillRawData(new byte[]{0x01, (byte) 0xE0, (byte) 0xFC, (byte) 0xFF, (byte) 0xFF, 0x05});
        packet.fillRawData(new byte[]{0x01, (byte) 0xE0, (byte) 0xFC, 0x00, 0x00});
        packet.fillRawData(StandInRadio.frame(0xA2, new byte[0]));
        // the dropped bytes are reported under the discard command 0xFF, then the good frame
        assertEquals(2, cmds.size());
        assertEquals(0xFF, (int) cmds.get(0));
        assertEquals(0xA2, (int) cmds.get(1));
        // An empty frame body arrives as a zero-length array.
        assertEquals(0, contents.get(1).length);
    }

    @Test
    public void pairAnswerFieldsFollowTheirWireOrder() {
        // Besides the status, serial and version given here, pairInfo fills in device id 4242,
        // frequencies 409.75 and 410.125, color code 7 and slot 2, which the assertions below
        // check.
        byte[] data = StandInRadio.pairInfo(3, "HKT01", "V1.2.3");

        PAIR_INFO pair = new PAIR_INFO();
        ConvertUtil.setDecompByte(data, new Object[]{pair});
        assertEquals(3, pair.getcStatus_a());
        // The serial number is decoded as unicode bytes, and the version as UTF-8 with trim to
        // drop what fills the rest of its fixed-length field.
        assertEquals("HKT01", ConvertUtil.unicodeByteToStr(pair.getcSnNumber_b()));
        assertEquals(4242, pair.getUiDeviceId_c());
        assertEquals(409.75, ConvertUtil.byte2Double(pair.getcTxFreQuency_d()), 0);
        assertEquals(410.125, ConvertUtil.byte2Double(pair.getcRxFreQuency_e()), 0);
        assertEquals(7, pair.getUiColorCode_f());
        assertEquals(2, pair.getUiSlot_g());
        assertEquals("V1.2.3", new String(pair.getcArmVersion_i(), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void outgoingCommandIsPackedForTheRadio() {
        byte[] frame = PacketHelper.packingMcuProtocol((short) 0xA6, new byte[]{0x01, 0x02});
        // Only the low byte of the short command, 0xA6, appears, between three fixed leading bytes
        // and the two content bytes.
        assertArrayEquals(new byte[]{0x04, 0x0E, 0x03, (byte) 0xA6, 0x01, 0x02}, frame);
    }
}
