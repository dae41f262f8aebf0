/*
 * Drives MainActivity through Robolectric much as a user or another app would. Each test launches
 * the screen through RecorderHost, issues commands with say() by their shown labels, and moves
 * time on with advance() in milliseconds. It then checks the command list, the visible texts and
 * the WAV files that RecorderHost.recordings() finds. The helpers here read those results:
 * commands() reads the command bar's description, texts() gathers its shown texts, and
 * onlyRecording() checks and returns a file's header. Byte counts assume 16-bit samples, so 16000
 * Hz stereo writes 64000 bytes a second.
 */
package com.dorritix.audiorecorder;

import static com.dorritix.audiorecorder.RecorderHost.advance;
import static com.dorritix.audiorecorder.RecorderHost.app;
import static com.dorritix.audiorecorder.RecorderHost.launch;
import static com.dorritix.audiorecorder.RecorderHost.recordings;
import static com.dorritix.audiorecorder.RecorderHost.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritix.audiorecorder.views.RippleBackground;
import com.dorritix.view.styles.TextStyle;
import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeRegistrar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's jobs, run from MainActivity as the launcher or a calling app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Labels of the recorder commands; tests look for them in the command bar's description to
     * learn which commands are offered.
     */
    private static final String START = "Start recording";
    private static final String STOP = "Stop recording";
    private static final String PAUSE = "Pause recording";
    private static final String RESUME = "Resume recording";
    /**
     * The MediaStore sound-recording action, under which a calling app starts the screen with its
     * extras.
     */
    private static final String RECORD_SOUND = "android.provider.MediaStore.RECORD_SOUND";

    @Before
    public void setUp() {
        // JUnit runs this before each test; the argument is passed on as it stands.
        RecorderHost.prepare(500_000);
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test, pass or fail, so no ThemeRegistrar instance is left
        // over when the next test launches.
        ThemeRegistrar.deleteInstance();
    }

    private static String moreOptions() {
        return app().getString(com.dorritix.commandbar.R.string.more_options);
    }

    private static String commands(Activity activity) {
        // The description starts with "hf_add_commands: " and then lists the offered commands, so
        // contains() is enough to tell whether a command is on offer.
        return String.valueOf(activity.findViewById(R.id.command_bar).getContentDescription());
    }

    private static String elapsed(Activity activity) {
        return ((TextView) activity.findViewById(R.id.elapsed_time)).getText().toString();
    }

    /** Every text shown by the views under the given one. */
    private static List<String> texts(View view) {
        final List<String> found = new ArrayList<>();
        // Hidden TextViews are skipped, so only what is on screen counts; a TextView is never
        // searched further, since it is not a ViewGroup.
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static int imageResource(Activity activity) {
        // Reads which drawable resource the image was last built from; tests use it to tell idle,
        // recording and paused apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.display_image)).getDrawable()).getCreatedFromResId();
    }

    /** The WAV header of the only recording, checked against the file's length. */
    private static ByteBuffer onlyRecording() throws Exception {
        final List<File> files = recordings();
        assertEquals(1, files.size());
        final File file = files.get(0);
        // The standard WAV header is 44 bytes, little-endian, with the data chunk's size as its
        // last field at byte 40.
        final ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.readFully(header.array());
        }
        assertEquals("RIFF", new String(header.array(), 0, 4, StandardCharsets.US_ASCII));
        // The RIFF size at byte 4 counts everything after its first 8 bytes, and the data size
        // counts everything after the 44-byte header; both must match the file, so each test
        // proves the header was finished. For 2 s of 16000 Hz stereo, data is 128000 and RIFF is
        // 128036.
        assertEquals(file.length() - 8, header.getInt(4));
        assertEquals(file.length() - 44, header.getInt(40));
        return header;
    }

    private static int channels(ByteBuffer header) {
        // Channel count lives at byte 22 and sample rate at byte 24 of the header.
        return header.getShort(22);
    }

    private static int sampleRate(ByteBuffer header) {
        return header.getInt(24);
    }

    @Test
    public void opensThemedWithStartAndTheOptions() {
        final MainActivity activity = launch().get();
        // The short advance lets the posted theming and command setup run before anything is read.
        advance(100);

        assertEquals(Theme.DEFAULT.getColor(Theme.ColorType.BACKGROUND),
                ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        final TextView time = activity.findViewById(R.id.elapsed_time);
        assertEquals(Theme.DEFAULT.getColor(Theme.ColorType.PRIMARY), time.getCurrentTextColor());
        assertEquals(TextStyle.FontType.LIGHT.getFont(activity), time.getTypeface());
        assertEquals(R.drawable.ic_audio, imageResource(activity));
        assertTrue(commands(activity).startsWith("hf_add_commands: "));
        assertTrue(commands(activity).contains(START));

        say(moreOptions());
        advance(500);
        assertTrue(commands(activity).contains("Channels"));
        assertTrue(commands(activity).contains("Quality"));
        assertTrue(commands(activity).contains("Record time"));
        // Stereo is the shown value of the channel option before anything is changed.
        assertTrue(texts(activity.findViewById(R.id.command_bar)).contains("Stereo"));

        // An unknown command changes nothing.
        final String before = commands(activity);
        say("Fly away");
        assertEquals(before, commands(activity));
    }

    @Test
    public void manualRecordingCountsUpAndFinishesTheFile() throws Exception {
        final MainActivity activity = launch().get();
        say(START);
        advance(2400);
        // At 2400 ms the clock shows 00:02, so the display counts whole seconds and drops the
        // fraction.
        assertEquals("00:02", elapsed(activity));
        assertTrue(((RippleBackground) activity.findViewById(R.id.ripple)).isRippleAnimationRunning());
        assertTrue(commands(activity).contains(STOP));
        assertEquals(R.drawable.ic_audio_recording, imageResource(activity));

        say(STOP);
        advance(500);
        final ByteBuffer header = onlyRecording();
        final File file = recordings().get(0);
        assertTrue(file.getName().matches("\\d{8}_\\d{6}\\.wav"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Audio"),
                file.getParentFile());
        assertEquals(2, channels(header));
        assertEquals(16000, sampleRate(header));
        // Two whole seconds at 64000 bytes a second, so at least 128000 data bytes.
        assertTrue(header.getInt(40) >= 2 * 64000);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview).getVisibility());
        assertTrue(commands(activity).contains(START));
    }

    @Test
    public void fixedLengthRecordingCountsDownAndFinishesItself() throws Exception {
        final MainActivity activity = launch().get();
        say(moreOptions());
        say("Record time");
        say("10 seconds");
        // Choosing a fixed length sets the clock to that length at once, before recording starts.
        assertEquals("00:10", elapsed(activity));

        say(START);
        advance(3100);
        // 3100 ms into a 10-second recording the clock reads 00:07, counting down; a fixed-length
        // recording offers no Stop.
        assertEquals("00:07", elapsed(activity));
        assertFalse(commands(activity).contains(STOP));

        advance(8000);
        assertTrue(commands(activity).contains(START));
        final int dataSize = onlyRecording().getInt(40);
        // After 11.2 s in all, the recording has stopped by itself: it holds between 10 and 11
        // seconds of data, 640000 up to 704000 bytes.
        assertTrue(dataSize >= 10 * 64000 && dataSize < 11 * 64000);
    }

    @Test
    public void pauseStopsTheClockAndResumeWritesOnIntoTheSameFile() throws Exception {
        final MainActivity activity = launch().get();
        say(START);
        advance(2400);
        say(PAUSE);
        advance(100);
        // The length is taken just after the pause; it must stay the same while paused, so nothing
        // is written then.
        final long pausedLength = recordings().get(0).length();
        advance(3000);
        assertEquals("00:02", elapsed(activity));
        // The clock still shows 00:02 after three paused seconds.
        assertEquals(pausedLength, recordings().get(0).length());
        assertEquals(R.drawable.ic_audio_pause, imageResource(activity));
        assertTrue(commands(activity).contains(RESUME));

        say(RESUME);
        advance(2000);
        assertEquals("00:04", elapsed(activity));
        // The ripples move again.
        final View ripple = ((ViewGroup) activity.findViewById(R.id.ripple)).getChildAt(0);
        final float scale = ripple.getScaleX();
        advance(200);
        // Comparing the first ripple's scale 200 ms apart shows the animation runs again after
        // resume.
        assertTrue(ripple.getScaleX() != scale);
        say(STOP);
        advance(500);
        // Resume appends: the data holds what was there at the pause (length minus the 44-byte
        // header) plus at least two more seconds.
        assertTrue(onlyRecording().getInt(40) >= pausedLength - 44 + 2 * 64000);
    }

    @Test
    public void channelOptionTogglesMonoAndStereo() throws Exception {
        final MainActivity activity = launch().get();
        say(moreOptions());
        say("Channels");
        advance(500);
        assertTrue(texts(activity.findViewById(R.id.command_bar)).contains("Mono"));
        say(START);
        advance(1100);
        say(STOP);
        advance(500);
        final ByteBuffer header = onlyRecording();
        assertEquals(1, channels(header));
        // Mono at 16000 Hz: byte rate 16000 × 1 × 2 = 32000 at byte 28 and block align 2 at byte
        // 32.
        assertEquals(32000, header.getInt(28));
        assertEquals(2, header.getShort(32));

        say(moreOptions());
        say("Channels");
        advance(500);
        // Saying Channels again goes back to stereo, so the option toggles between the two.
        assertTrue(texts(activity.findViewById(R.id.command_bar)).contains("Stereo"));
    }

    @Test
    public void qualityOptionSetsTheSampleRate() throws Exception {
        final MainActivity activity = launch().get();
        say(moreOptions());
        say("Quality");
        assertTrue(commands(activity).contains("Low quality"));
        assertTrue(commands(activity).contains("Best quality"));
        say("High quality");
        advance(500);
        // The chosen quality shows as its label with the rate, and the recording uses 22050 Hz.
        assertTrue(texts(activity.findViewById(R.id.command_bar)).contains("High quality, 22 kHz"));
        say(START);
        advance(1100);
        say(STOP);
        advance(500);
        assertEquals(22050, sampleRate(onlyRecording()));
    }

    @Test
    public void recordTimeOptionOffersManualSecondsAndMinutes() {
        final MainActivity activity = launch().get();
        say(moreOptions());
        say("Record time");
        for (String option : new String[]{"Manual", "10 seconds", "20 seconds", "30 seconds", "1 minute", "5 minutes", "10 minutes"}) {
            assertTrue(option, commands(activity).contains(option));
        }
        say("5 minutes");
        advance(500);
        // Picking a length shows it on the clock as mm:ss; picking Manual sets the clock back to
        // 00:00.
        assertEquals("05:00", elapsed(activity));
        assertTrue(texts(activity.findViewById(R.id.command_bar)).contains("5 minutes"));
        say("Record time");
        say("30 seconds");
        advance(500);
        assertTrue(texts(activity.findViewById(R.id.command_bar)).contains("30 seconds"));
        say("Record time");
        say("Manual");
        advance(500);
        assertEquals("00:00", elapsed(activity));
        assertTrue(texts(activity.findViewById(R.id.command_bar)).contains("Manual"));
    }

    @Test
    public void optionsHideWhileRecordingAndComeBackWhenIdle() {
        final MainActivity activity = launch().get();
        advance(100);
        assertTrue(commands(activity).contains(moreOptions()));
        say(START);
        advance(1100);
        // More options is off the list while recording and while paused, and comes back once
        // stopped.
        assertFalse(commands(activity).contains(moreOptions()));
        say(PAUSE);
        advance(100);
        assertFalse(commands(activity).contains(moreOptions()));
        say(STOP);
        advance(500);
        assertTrue(commands(activity).contains(moreOptions()));
    }

    @Test
    public void previewOpensTheLastRecording() throws Exception {
        final MainActivity activity = launch().get();
        activity.findViewById(R.id.preview).performClick();
        // With no recording yet, a click on the preview starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());

        say(START);
        advance(1100);
        say(STOP);
        advance(500);
        activity.findViewById(R.id.preview).performClick();
        final Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/wav", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.dorritix.audiorecorder.provider", view.getData().getAuthority());
        // The last recording is opened through a content URI of the app's provider, not a file
        // path, named after the file.
        assertTrue(view.getData().getLastPathSegment().equals(recordings().get(0).getName()));
    }

    @Test
    public void recordsForAnotherAppWithItsExtrasAndReturnsTheFile() throws Exception {
        // The extras are indexes: quality 3 gives 44100 Hz, channels 1 gives mono, and record time
        // 1 gives the 10-second option.
        final Intent intent = new Intent(RECORD_SOUND).setClass(app(), MainActivity.class)
                .putExtra("com.dorritix.audio.extra.quality", 3)
                .putExtra("com.dorritix.audio.extra.channels", 1)
                .putExtra("com.dorritix.audio.extra.record_time", 1);
        final MainActivity activity = launch(intent).get();
        assertEquals("00:10", elapsed(activity));
        say(START);
        // Time runs 10.5 s with no Stop, so the 10-second recording ends on its own.
        advance(10_500);

        final ByteBuffer header = onlyRecording();
        assertEquals(44100, sampleRate(header));
        assertEquals(1, channels(header));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        final Intent result = shadowOf(activity).getResultIntent();
        assertEquals("content", result.getData().getScheme());
        // The same content URI comes back both as the result's data and as its EXTRA_OUTPUT extra,
        // with RESULT_FIRST_USER as the code.
        assertEquals(result.getData(), result.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class));
    }

    @Test
    public void newIntentReappliesExtrasWithOutOfRangeIndexesFallingBack() throws Exception {
        final ActivityController<MainActivity> controller = launch();
        // Index 99 is out of range for both options, so each falls back: manual time, shown as
        // 00:00, and 8000 Hz; channels is not given and stays stereo.
        controller.newIntent(new Intent(RECORD_SOUND)
                .putExtra("com.dorritix.audio.extra.quality", 99)
                .putExtra("com.dorritix.audio.extra.record_time", 99));
        final MainActivity activity = controller.get();
        assertEquals("00:00", elapsed(activity));
        say(START);
        advance(1100);
        say(STOP);
        advance(500);
        assertEquals(8000, sampleRate(onlyRecording()));
        assertEquals(2, channels(onlyRecording()));
        // A recording stopped by hand still returns RESULT_FIRST_USER to the caller.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }

    private static File configFile() {
        // The config file sits in an app folder under external storage; its parent folders are
        // made here so that writing it can succeed.
        final File file = new File(Environment.getExternalStorageDirectory(),
                "dorritix/com.dorritix.audiorecorder/config/config.json");
        file.getParentFile().mkdirs();
        return file;
    }

    private static void recordOneSecond() {
        say(START);
        advance(1100);
        say(STOP);
        advance(500);
    }

    @Test
    public void configFileMovesRecordingsAndBadJsonKeepsTheDefault() throws Exception {
        Files.write(configFile().toPath(), "{\"audiofolder\": \"Recordings/Voice\"}".getBytes());
        launch();
        recordOneSecond();
        // The audiofolder setting is a path relative to external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Recordings/Voice"),
                recordings().get(0).getParentFile());

        // The first file is deleted so that recordings() then finds only the second one.
        recordings().get(0).delete();
        Files.write(configFile().toPath(), "{audiofolder".getBytes());
        // No relaunch takes place, yet the malformed JSON sends the new recording to the default
        // Audio folder.
        recordOneSecond();
        assertEquals("Audio", recordings().get(0).getParentFile().getName());
    }

    @Test
    public void lowStorageShowsMinutesLeftAndNoSpaceHidesStart() {
        // Five minutes at 16000 Hz stereo, 64000 bytes a second.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 4688, 4688);
        final ActivityController<MainActivity> controller = launch();
        final MainActivity activity = controller.get();
        final TextView remaining = activity.findViewById(R.id.remaining_space);
        assertEquals(View.VISIBLE, remaining.getVisibility());
        assertEquals("About 5 minutes left", remaining.getText().toString());

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 0, 0);
        // With no free blocks, Start is gone after a second, so free space is checked again while
        // the screen is open.
        advance(1100);
        assertFalse(commands(activity).contains(START));

        // A closed screen checks no more.
        final String shown = remaining.getText().toString();
        controller.pause().stop().destroy();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 4688, 4688);
        // After destroy, 11 s pass with space restored, yet the shown text does not change.
        advance(11_000);
        assertEquals(shown, remaining.getText().toString());
    }

    @Test
    public void aFileThatCannotBeOpenedShowsAToastAndStaysIdle() throws Exception {
        // A folder that cannot be made: a link to nowhere.
        Files.createSymbolicLink(new File(Environment.getExternalStorageDirectory(), "Recordings").toPath(),
                new File("/nonexistent/place").toPath());
        Files.write(configFile().toPath(), "{\"audiofolder\": \"Recordings\"}".getBytes());
        final MainActivity activity = launch().get();
        say(START);
        advance(500);
        // Exactly one toast is shown, and Start stays on offer.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to open file: "));
        assertTrue(commands(activity).contains(START));
    }

    /** A microphone that fails to initialise. */
    @Implements(AudioRecord.class)
    public static class UninitialisedAudioRecord {
        @Implementation
        protected int getState() {
            // Every AudioRecord reports uninitialised, whatever it was built with.
            return AudioRecord.STATE_UNINITIALIZED;
        }
    }

    @Test
    @Config(shadows = UninitialisedAudioRecord.class)
    public void aRecorderThatFailsToInitialiseShowsOneToastAndStaysIdle() {
        final MainActivity activity = launch().get();
        say(START);
        advance(500);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Recording failed to initialise.", ShadowToast.getTextOfLatestToast());
        assertTrue(commands(activity).contains(START));
        // The preview stays INVISIBLE, not just not VISIBLE, since no recording finished.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.preview).getVisibility());
    }

    @Test
    public void aDeniedPermissionClosesTheScreen() {
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        final MainActivity activity = launch().get();
        final String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, requested[0]);
        // Only the first result, for RECORD_AUDIO, is denied; the other is granted, and denying
        // the first is enough to finish the screen.
        activity.onRequestPermissionsResult(0, requested,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheScreenFinishesTheRecording() throws Exception {
        final ActivityController<MainActivity> controller = launch();
        say(START);
        advance(2400);
        controller.pause();
        advance(500);
        // Pausing the activity stops the recording and finishes its file with the two seconds
        // recorded, and the screen returns to Start.
        assertTrue(onlyRecording().getInt(40) >= 2 * 64000);
        assertTrue(commands(controller.get()).contains(START));
    }

    @Test
    public void aThemeReplyRethemesTheWindowAndTheViews() throws Exception {
        final MainActivity activity = launch().get();
        final Theme theme = new Theme(new JSONObject("{\"background\": \"#123456\", \"primary\": \"#ff0000\"}"));
        // The theme arrives as a broadcast on the registrar's value action, as a reply to the app.
        app().sendBroadcast(new Intent(ThemeRegistrar.THEME_INTENT + ".value").putExtra("value", theme));
        advance(100);
        // The theme's six-digit colours come back with full alpha, 0xff.
        assertEquals(0xff123456, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(0xffff0000, ((TextView) activity.findViewById(R.id.elapsed_time)).getCurrentTextColor());
    }
}
