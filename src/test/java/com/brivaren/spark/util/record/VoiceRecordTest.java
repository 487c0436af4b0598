/*
 * Tests voice recording under Robolectric. A fake AudioRecord source feeds one second of 8 kHz
 * 16-bit ramp samples into IdealRecorder; the test waits until all of them are read, stops, and
 * checks the listener's event order and that the file holds a 44-byte WAV header followed by the
 * same samples in little-endian order. The saved file is then played through MediaManager with a
 * shadowed duration, paused and resumed, and the completion callback is awaited by idling the main
 * looper. A cancelled recording must report stop but no save and leave no file, and
 * AudioFileHelper on its own must write fixed-size frames as WAV. The fields events, pcm and fed
 * are shared by the fake source, the listener and the assertions.
 */
package com.brivaren.spark.util.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Looper;

import com.brivaren.common.base.BaseApp;
import com.brivaren.spark.Waits;
import com.brivaren.spark.util.record.file.AudioFileHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Voice messages: recorded from the microphone into a WAV file, radio voice written as WAV, played back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class VoiceRecordTest {

    /**
     * Each test gets its own directory, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Listener callbacks in arrival order; the first test compares the whole list, so an extra or
     * reordered callback fails it.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * 8000 samples is one second at 8000 Hz mono.
     */
    private final short[] pcm = new short[8000];
    /**
     * Samples handed out so far; Waits.until polls it. JUnit 4 builds a new instance per test, so
     * it starts at 0 in each test.
     */
    private int fed;

    @After
    public void tearDown() {
        // The source is set through a static call, so it is cleared here instead of carrying into
        // the next test.
        ShadowAudioRecord.clearSource();
        MediaManager.release();
    }

    /** One second of a ramp, handed to AudioRecord in the chunks it asks for, then silence. */
    private IdealRecorder recorder(String path) {
        // The ramp runs from -32000 at i = 0 to 7999 * 8 - 32000 = 31992, inside the short range,
        // and every value differs, so a lost or reordered chunk shows up in the byte comparison.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (i * 8 - 32000);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Gives what is asked for while samples remain, e.g. size 640 at fed 7680 gives
                // 320; after all 8000 are out each read returns 0.
                int n = Math.min(size, pcm.length - fed);
                System.arraycopy(pcm, fed, data, offset, n);
                fed += n;
                return n;
            }
        });
        // A shared instance, so each call to recorder() reconfigures the same object.
        IdealRecorder recorder = IdealRecorder.getInstance();
        recorder.setRecordFilePath(path);
        // Mic, 8000 Hz, mono, 16 bit: the values assertWav expects in the header.
        recorder.setRecordConfig(new RecordConfig(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)).setMaxRecordTime(60000);
        recorder.setStatusListener(new StatusListener() {
            public void onStartRecording() { events.add("start"); }
            public void onStopRecording() { events.add("stop"); }
            public void onVoiceVolume(int volume) { }
            public void onRecordData(short[] data, int length) { }
            public void onRecordDataOnWorkerThread(byte[] data, int length) { }
            // For the full ramp this is "all 16000": 8000 samples at 2 bytes each.
            public void onRecordedAllData(byte[] arr) { events.add("all " + arr.length); }
            public void onRecordError(int code, String errorMsg) { events.add("error"); }
            public void onFileSaveFailed(String error) { events.add("failed"); }
            public void onFileSaveSuccess(String fileUri) { events.add("saved " + fileUri); }
        });
        return recorder;
    }

    /**
     * WAV stores samples little-endian: -32000 is 0x8300 and is written as 0x00, 0x83.
     */
    private static byte[] le(short[] samples) {
        ByteBuffer out = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.asShortBuffer().put(samples);
        return out.array();
    }

    /** A 44-byte PCM WAV header (8 kHz, mono, 16 bit) with both lengths filled in, then the samples. */
    private static void assertWav(File file, byte[] samples) throws Exception {
        // Little-endian order makes getInt and getShort read the header fields as WAV stores them.
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + samples.length, wav.limit());
        assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
        // RIFF size is the file length minus 8, so 36 + 16000 = 16036 for the full ramp.
        assertEquals(36 + samples.length, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8, "US-ASCII"));
        // The fmt chunk is 16 bytes, format 1 is PCM, and channel count 1 is mono.
        assertEquals(16, wav.getInt(16));
        assertEquals(1, wav.getShort(20));
        assertEquals(1, wav.getShort(22));
        assertEquals(8000, wav.getInt(24));
        // Byte rate is 8000 Hz * 1 channel * 2 bytes = 16000, and the block align below is 2.
        assertEquals(16000, wav.getInt(28));
        assertEquals(2, wav.getShort(32));
        assertEquals(16, wav.getShort(34));
        assertEquals("data", new String(wav.array(), 36, 4, "US-ASCII"));
        assertEquals(samples.length, wav.getInt(40));
        byte[] data = new byte[samples.length];
        System.arraycopy(wav.array(), 44, data, 0, data.length);
        assertArrayEquals(samples, data);
    }

    @Test
    public void recordedVoiceIsSavedAsWavAndPlays() throws Exception {
        // The voices folder does not exist yet, and the name ends in .aac even though the bytes
        // checked are WAV.
        String path = new File(tmp.getRoot(), "voices/1.aac").getPath();
        IdealRecorder recorder = recorder(path);
        recorder.start();
        // Stopping only after the whole ramp has been read is what makes the total "all 16000" and
        // lets the file hold every sample.
        Waits.until(() -> fed == pcm.length);
        assertTrue(recorder.isStarted());
        recorder.stop();
        Waits.until(() -> events.contains("saved " + path));
        assertFalse(recorder.isStarted());
        assertEquals(List.of("start", "all 16000", "stop", "saved " + path), events);
        assertWav(new File(path), le(pcm));

        // ShadowMediaPlayer plays only sources given media info: 1000 ms long with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<String> done = new ArrayList<>();
        MediaManager.playSound(path, player -> done.add("done"));
        MediaManager.pause();
        assertTrue(MediaManager.isPause());
        MediaManager.resume();
        assertTrue(MediaManager.isPlaying());
        // Two seconds is more than the 1000 ms length, so the completion callback runs during this
        // idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("done"), done);
    }

    @Test
    public void cancelledRecordingLeavesNoFile() throws Exception {
        File file = new File(tmp.getRoot(), "2.aac");
        IdealRecorder recorder = recorder(file.getPath());
        recorder.start();
        // Waiting for the first read makes the cancel land while recording is under way.
        Waits.until(() -> fed > 0);
        recorder.cancel();
        // Cancel must still report stop, and no saved event may follow.
        Waits.until(() -> events.contains("stop"));
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("saved")));
        assertFalse(file.exists());
    }

    /** The radio's voice frames (20 ms each) as McuHandle writes them, with no listener. */
    @Test
    public void radioVoiceFramesAreWrittenAsWav() throws Exception {
        File file = new File(tmp.getRoot(), "3.wav");
        AudioFileHelper helper = new AudioFileHelper(null);
        // 16 and 2 are the values of AudioFormat.CHANNEL_IN_MONO and ENCODING_PCM_16BIT, and
        // source 0 is AudioSource.DEFAULT.
        helper.setRecorderConfig(new RecordConfig(0, 8000, 16, 2));
        helper.setSavePath(file.getPath());
        // init comes before the first save and finish after the last, matching how the frames are
        // written.
        helper.init();
        byte[] frames = le(pcm);
        // 320 bytes is 160 samples, 20 ms at 8 kHz and 16 bit; the three frames at offsets 0, 320
        // and 640 make 960 bytes.
        for (int i = 0; i < 3; i++) helper.save(frames, i * 320, 320);
        helper.finish();
        // The file must hold exactly the first 960 bytes of the ramp.
        byte[] written = new byte[960];
        System.arraycopy(frames, 0, written, 0, written.length);
        assertWav(file, written);
    }
}
