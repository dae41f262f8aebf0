/*
 * Checks three rules directly under Robolectric, without launching an activity. WAVFileStream must
 * keep the header's size fields in step with every write. IntentProcessor must turn intent extras
 * into initial settings, with defaults and fallbacks. AudioRecorderModel's byte rate must tell its
 * listeners only when it really changes. The WAV test writes into a temporary folder that JUnit
 * removes after each test.
 */
package com.dorritix.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the recording jobs rest on: the WAV header, the intent extras and the byte rate.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {

    /**
     * Gives each test a fresh root folder and deletes it afterwards, so files from one test never
     * reach another.
     */
    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void wavHeaderSizesFollowEveryWrite() throws Exception {
        // Neither folder exists yet, so reading the file back below proves the stream created
        // them.
        final File file = new File(mFolder.getRoot(), "new/folder/test.wav");
        // Two channels at 44100 Hz; the header fields checked below show the samples are 16-bit
        // PCM.
        try (WAVFileStream stream = new WAVFileStream(file.toPath(), (short) 2, 44100)) {
            stream.writeRecordedData(new byte[1000]);
            // Takes 500 bytes from offset 100 of a 600-byte array, so the data totals 1000 + 500 =
            // 1500 bytes.
            stream.writeRecordedData(new byte[600], 100, 500);
            // Read while the stream is still open: a 44-byte header plus 1500 data bytes gives
            // 1544.
            assertEquals(1544, stream.size());
        }
        // Read only after the try block has closed the stream; RIFF fields are little-endian.
        final ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1544, header.capacity());
        // The RIFF chunk size at offset 4 is the file length minus 8, which is 1544 − 8 = 36 +
        // 1500.
        assertEquals(36 + 1500, header.getInt(4));
        // Format tag 1 means uncompressed PCM; the channel count follows at offset 22.
        assertEquals(1, header.getShort(20));
        assertEquals(2, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        // Byte rate is 44100 Hz × 2 channels × 2 bytes = 176400. Block align is 2 × 2 = 4, and 16
        // bits per sample follow.
        assertEquals(176400, header.getInt(28));
        assertEquals(4, header.getShort(32));
        assertEquals(16, header.getShort(34));
        // The data chunk size counts only the sample bytes, not the header.
        assertEquals(1500, header.getInt(40));
    }

    /**
     * With addDefaults true, settings the intent leaves out are filled in; with false, they stay
     * null.
     */
    private static IntentProcessor.IntentInformation parse(Intent intent, boolean addDefaults) {
        return IntentProcessor.parseIntentForInfo(RuntimeEnvironment.getApplication(), intent, addDefaults);
    }

    /**
     * A RECORD_SOUND intent carrying the three extras the processor reads.
     */
    private static Intent extras(int quality, int channels, int recordTime) {
        return new Intent("android.provider.MediaStore.RECORD_SOUND")
                .putExtra("com.dorritix.audio.extra.quality", quality)
                .putExtra("com.dorritix.audio.extra.channels", channels)
                .putExtra("com.dorritix.audio.extra.record_time", recordTime);
    }

    @Test
    public void intentExtrasGiveDefaultsAndFallBackOutOfRange() {
        // A plain main intent with defaults gives 16000 Hz, stereo, a record length of -1 and no
        // result to return.
        final IntentProcessor.IntentInformation defaults = parse(new Intent(Intent.ACTION_MAIN), true);
        assertEquals(16000, (int) defaults.getInitialSampleRateSetting());
        assertEquals(AudioRecorderModel.Channels.STEREO, defaults.getInitialChannelSetting());
        assertEquals(-1, (int) defaults.getInitialRecordLength());
        assertFalse(defaults.isReturnOnResult());

        // The action is upper-cased yet still counts as main, since no result is returned. Without
        // defaults every setting stays null.
        final IntentProcessor.IntentInformation none = parse(new Intent("ANDROID.INTENT.ACTION.MAIN"), false);
        assertNull(none.getInitialSampleRateSetting());
        assertNull(none.getInitialChannelSetting());
        assertNull(none.getInitialRecordLength());
        assertFalse(none.isReturnOnResult());
        // An intent with no action at all is treated as asking for a result.
        assertTrue(parse(new Intent(), false).isReturnOnResult());

        // In range, quality 2 gives 22050 Hz, channels 1 gives mono and record_time 5 gives 300.
        final IntentProcessor.IntentInformation inRange = parse(extras(2, 1, 5), false);
        assertEquals(22050, (int) inRange.getInitialSampleRateSetting());
        assertEquals(AudioRecorderModel.Channels.MONO, inRange.getInitialChannelSetting());
        assertEquals(300, (int) inRange.getInitialRecordLength());
        // record_time 3 gives 30, so the values do not follow one factor (300/5 is 60, 30/3 is
        // 10).
        assertEquals(30, (int) parse(extras(0, 0, 3), false).getInitialRecordLength());
        assertTrue(inRange.isReturnOnResult());

        // Out of range, quality -1 falls back to 8000 rather than the 16000 default; channels 7
        // gives stereo and record_time 7 gives -1.
        final IntentProcessor.IntentInformation outOfRange = parse(extras(-1, 7, 7), false);
        assertEquals(8000, (int) outOfRange.getInitialSampleRateSetting());
        assertEquals(AudioRecorderModel.Channels.STEREO, outOfRange.getInitialChannelSetting());
        assertEquals(-1, (int) outOfRange.getInitialRecordLength());
    }

    @Test
    public void byteRateFollowsRateAndChannelsOnce() {
        final AudioRecorderModel model = new AudioRecorderModel(RuntimeEnvironment.getApplication().getResources());
        final List<Integer> told = new ArrayList<>();
        // The list starts empty at the check below, so adding a listener does not replay the
        // current value.
        model.bytesPerSecondRate.addListener(told::add);
        // Starts at 16000 Hz × 2 channels × 2 bytes = 64000.
        assertEquals(64000, (int) model.bytesPerSecondRate.get());

        // Mono halves the rate to 32000; the repeated call tells nothing because nothing changed.
        model.setChannels(AudioRecorderModel.Channels.MONO);
        model.setChannels(AudioRecorderModel.Channels.MONO);
        // 44100 × 1 × 2 = 88200; the second identical call again tells no one.
        model.setSampleRate(44100);
        model.setSampleRate(44100);
        assertEquals(List.of(32000, 88200), told);
    }
}
