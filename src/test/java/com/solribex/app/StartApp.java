/*
 * Opens the app as the launcher would and follows each activity it starts on its own until none is
 * started during an idle period. It then draws the last screen, and any dialog still showing, into
 * one bitmap. It prints the visible texts and writes the bitmap as a PNG. Native graphics mode is
 * what makes draw() produce real pixels here.
 */
package com.solribex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solribex.app.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): the back-end stand-in up, SplashActivity launched as the launcher
 * does, then the screen the user reaches saved as target/start/screen.png and its texts printed.
 * Not part of `mvn test`; run with `mvn test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Follow every screen the app starts on its own until it settles.
        while (true) {
            // Each round runs the main looper for 3 seconds so delayed posts such as splash timers
            // fire; a null next intent means the current screen started nothing more, and the loop
            // ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // The next screen is built with the very intent that was started, so its extras reach
            // it as on a device.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is looked at, and only if it is still showing.
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            // Dims the whole screen with black at alpha 120 of 255, then draws the dialog centred
            // on top. For example, a 1080-wide root and a 900-wide dialog give an x offset of
            // (1080 - 900) / 2 = 90.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            // Restoring undoes the translate, so later drawing on this canvas is not shifted.
            canvas.restore();
            System.out.println("Dialog:");
            printTexts(dialogRoot);
        }
        File png = new File("target/start/screen.png");
        // Creates target/start when it does not exist yet; the result of mkdirs is not checked.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped together with all its children. Each
     * TextView prints its text, or its hint when the text is empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // String.valueOf turns a null hint into the string "null", which the next check drops
            // along with empty strings.
            String s = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!s.isEmpty() && !"null".equals(s)) {
                // Newlines become spaces so each text stays on one printed line.
                System.out.println("  " + s.replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
