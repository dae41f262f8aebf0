/*
 * Drives the whole app for a person to read rather than to assert. It prepares the host, launches
 * MainActivity and lets a second pass. It then says each command from the voice property with
 * three seconds after each, printing the command bar, elapsed time and any visible remaining
 * space. Finally it lists the recordings and writes a PNG of the window. Native graphics mode
 * makes the drawing produce real pixels.
 */
package com.dorritix.audiorecorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does and plays the speech host: each voice command of
 * -Dvoice (separated by ';') is said, a few seconds apart. Asserts nothing; the test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void run() throws Exception {
        // 500000 free blocks of 4 KiB is 2,048,000,000 bytes, about 2 GB.
        RecorderHost.prepare(500_000);
        final MainActivity activity = RecorderHost.launch().get();
        RecorderHost.advance(1000);
        show(activity, "started");
        // When the property is unset, the split gives one empty string, which the trim check
        // skips.
        for (String command : System.getProperty("voice", "").split(";")) {
            if (!command.trim().isEmpty()) {
                RecorderHost.say(command.trim());
                RecorderHost.advance(3000);
                show(activity, "after \"" + command.trim() + "\"");
            }
        }
        for (File file : RecorderHost.recordings()) {
            System.out.println("recording: " + file + " (" + file.length() + " bytes)");
        }
        // The decor view has been laid out by setup, so its width and height are nonzero for the
        // bitmap.
        final View screen = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        final File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints one status line; the remaining space is appended only while that view is visible.
     */
    private static void show(MainActivity activity, String when) {
        final TextView remaining = activity.findViewById(R.id.remaining_space);
        System.out.println(when + ": commands " + activity.findViewById(R.id.command_bar).getContentDescription()
                + "; elapsed " + ((TextView) activity.findViewById(R.id.elapsed_time)).getText()
                + (remaining.getVisibility() == View.VISIBLE ? "; " + remaining.getText() : ""));
    }
}
