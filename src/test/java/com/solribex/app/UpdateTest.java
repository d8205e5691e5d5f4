/*
 * Robolectric tests of the update flow on the main screen. The server's version check reports
 * whatever the forceVersion system property holds. The app then offers an update dialog, downloads
 * the package with a progress dialog, and starts an install intent through its FileProvider. Other
 * tests cover a missing install right, refusing the update, no newer version and a failed
 * download. Dialogs are found by their message text, and install intents by draining the
 * started-activity queue.
 */
package com.solribex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.solribex.app.Activity.MainActivity;
import com.solribex.app.Dialog.MyDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

public class UpdateTest extends AppTestBase {

    /** Each test has its own external folder, but FileProvider keeps the roots it read first. */
    @Before
    public void freshFileProviderRoots() throws Exception {
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
    }

    private static MainActivity openMain(String forceVersion) {
        // The property is set before logging in, and the server reads it at each version check.
        // The app's own version is 1, so "2" is newer while "1" and "0" are not.
        System.setProperty("forceVersion", forceVersion);
        Intent main = LaunchLoginTest.logInOnScreen(newPhone());
        // Granting the install right up front lets the install intent start at once;
        // installWaitsForPermission takes it away again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /**
     * Searches every dialog shown so far, including dismissed ones, and returns the first whose
     * message starts with the text. A prefix match is needed because the progress message ends
     * with a percentage.
     */
    private static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.dialog_common_message);
            if (message != null && message.getText().toString().startsWith(text)) {
                return d;
            }
        }
        return null;
    }

    /** The ACTION_VIEW intent started so far, or null. */
    private static Intent installIntent() {
        // Consumes the started-activity queue and keeps the last ACTION_VIEW intent, so a second
        // call sees only intents started after the first.
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                found = next;
            }
        }
        return found;
    }

    @Test // J7: newer version -> dialog -> download with progress -> install through FileProvider
    public void updateDownloadsAndInstalls() throws Exception {
        openMain("2");
        waitFor(() -> dialogWith("亲，有新版本") != null);
        Dialog update = dialogWith("亲，有新版本");
        update.findViewById(R.id.dialog_common_ensure).performClick();
        assertFalse(update.isShowing());
        // A one-element array lets the lambda store the intent it finds.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = installIntent()) != null);
        assertEquals("安装包下载成功", ShadowToast.getTextOfLatestToast());
        Dialog progress = dialogWith("正在下载");
        // The progress dialog ends at 100% and is dismissed by the time the install starts.
        assertEquals("正在下载 100%", ((TextView) progress.findViewById(R.id.dialog_common_message)).getText().toString());
        assertFalse(progress.isShowing());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());
        assertEquals("com.solribex.app.fileprovider", install[0].getData().getAuthority());
        byte[] served;
        // The package bytes are fetched straight from the server so the saved file can be compared
        // byte for byte.
        try (InputStream in = new URL(server.baseUrl() + "download/solribex.apk").openStream()) {
            served = in.readAllBytes();
        }
        // The content URI's path must correspond to the file saved as Download/pass.apk in
        // external storage.
        assertEquals("/external/Download/pass.apk", install[0].getData().getPath());
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/pass.apk");
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
    }

    @Test // J7: without the install right, settings open and the kept dialog's OK installs on return
    public void installWaitsForPermission() {
        openMain("2");
        // The right is revoked before the download finishes. The app then starts no install and
        // keeps a "安装包下载成功" dialog showing until its OK is pressed after the right is granted
        // again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        waitFor(() -> dialogWith("亲，有新版本") != null);
        dialogWith("亲，有新版本").findViewById(R.id.dialog_common_ensure).performClick();
        waitFor(() -> dialogWith("安装包下载成功") != null && dialogWith("安装包下载成功").isShowing());
        assertNull(installIntent());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        dialogWith("安装包下载成功").findViewById(R.id.dialog_common_ensure).performClick();
        assertEquals("application/vnd.android.package-archive", installIntent().getType());
    }

    @Test // J7: "退出" on the update dialog closes Main; a message dialog reads no edit text as ""
    public void updateRefusedClosesMain() {
        MainActivity main = openMain("2");
        waitFor(() -> dialogWith("亲，有新版本") != null);
        Dialog update = dialogWith("亲，有新版本");
        update.findViewById(R.id.dialog_common_cancel).performClick();
        assertFalse(update.isShowing());
        assertTrue(main.isFinishing());
        // A MyDialog of kind 2 has no edit text, and getContentEditext then returns an empty
        // string.
        assertEquals("", new MyDialog(main, 2).getContentEditext());
    }

    @Test // J7: the app's own version (1) is no update
    public void sameVersionNoDialog() throws Exception {
        MainActivity main = openMain("1");
        // Lets pending work finish before checking that no update dialog appeared.
        DataServiceTest.settle();
        assertNull(dialogWith("亲，有新版本"));
        assertFalse(main.isFinishing());
    }

    @Test // J7: a failed download says so and installs nothing
    public void downloadFails() throws Exception {
        MainActivity main = openMain("0");
        // initDownLoad is private, so reflection calls it directly. forceVersion 0 means no update
        // dialog is shown, and the missing path makes the server answer 404, which drives the
        // failure path.
        Method initDownLoad = MainActivity.class.getDeclaredMethod("initDownLoad", String.class);
        initDownLoad.setAccessible(true);
        initDownLoad.invoke(main, server.baseUrl() + "download/missing.apk");
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(installIntent());
    }
}
