/*
 * Robolectric tests for app launch, the privacy dialog, SMS-code login and the web view screen.
 * launch() runs SplashActivity with a launcher intent, advances the main looper 3 seconds and
 * builds whatever activity Splash started, so tests using it begin on the screen a user would
 * reach. Login tests type into the phone and code fields and fetch the issued code from the test
 * server through smsCode. They then check the cached token and profile, the push alias and which
 * activity opens. restart() clears static state but keeps stored preferences, so tests can check
 * what survives a new process.
 */
package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mob.pushsdk.MobPush;
import com.solribex.app.Activity.LoginActivity;
import com.solribex.app.Activity.MainActivity;
import com.solribex.app.Activity.SplashActivity;
import com.solribex.app.Activity.WebViewActivity;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.Utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LaunchLoginTest extends AppTestBase {

    private static Activity splash() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Launches the app and opens the screen Splash leads to. */
    private static Activity launch() {
        Activity splash = splash();
        // 3 seconds covers Splash's wait before it starts the next screen.
        idleFor(3);
        return open(nextStarted(splash));
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        // Polls because the start can come after a background request rather than at once.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Activity open(Intent intent) {
        // Builds the activity class named in the intent and passes the intent along, so its extras
        // reach the new screen.
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** A new process: the app's static state is gone, its preferences stay. */
    private void restart() throws Exception {
        resetStatics();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String requestCode(Activity login, String phone) {
        type(login, R.id.fraLogin_phone_ET, phone);
        login.findViewById(R.id.fraLogin_getSms_TV).performClick();
        // Waits until the server has issued a code for this phone, then returns it as the user
        // would read it.
        waitFor(() -> smsCode(phone) != null);
        return smsCode(phone);
    }

    /** Logs in on the Login screen as the user does; returns the intent that opens Main. */
    static Intent logInOnScreen(String phone) {
        Activity login = launch();
        type(login, R.id.fraLogin_code_ET, requestCode(login, phone));
        // The agreement box must be ticked, or login is refused.
        login.findViewById(R.id.fraLogin_checkbox).performClick();
        login.findViewById(R.id.fraLogin_login_BT).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Login finishes itself after starting Main.
        waitFor(login::isFinishing);
        return main;
    }

    @Test // J1: version text; a valid token leads to Main and sets the push alias
    public void launchWithValidToken() {
        String token = loginAs(newPhone());
        String customerId = call("GET", "api/user/info", token, null, null)
                .getAsJsonObject("data").get("customerId").getAsString();
        // Clearing the alias first means the later check proves that Splash set it.
        MobPush.setAlias(null);
        Activity splash = splash();
        assertEquals("1.0版本", ((TextView) splash.findViewById(R.id.appVersion)).getText().toString());
        idleFor(3);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals(customerId, MobPush.getAlias());
        // One more second lets Splash finish itself after starting Main.
        idleFor(1);
        assertTrue(splash.isFinishing());
    }

    @Test // J1: no token, or one the server doesn't know, leads to Login
    public void launchWithoutValidToken() throws Exception {
        assertEquals(LoginActivity.class, launch().getClass());
        // A cached token is not enough: when the server rejects it, Splash still leads to Login.
        CacheUtils.getUser().putString("token", "unknown");
        assertEquals(LoginActivity.class, launch().getClass());
    }

    @Test // J2 + J5: the link opens the privacy page; agreeing is kept across launches
    public void privacyAgree() throws Exception {
        Activity login = launch();
        // The privacy dialog shows on Login's first launch.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ysxytext).performClick();
        Activity web = open(shadowOf(login).getNextStartedActivity());
        assertEquals(WebViewActivity.class, web.getClass());
        assertEquals("用户隐私协议", ((TextView) web.findViewById(R.id.incHeader_title_TV)).getText().toString());
        assertEquals(API.PRIVACY, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Opening the privacy page leaves the dialog up, so the user can still answer it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.okbt).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());
        // After a restart no new dialog appears; the latest dialog is still the old object, which
        // shows the agreement was stored.
        restart();
        launch();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test // J2: disagreeing closes Login and is not stored
    public void privacyDisagree() throws Exception {
        Activity login = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.nonobt).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(login.isFinishing());
        // Disagreeing was not stored, so the next launch shows a new dialog.
        restart();
        launch();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test // J5: no titleName leaves the header blank
    public void webViewWithoutTitle() {
        // Only WebUrl is passed, so the header gets no title.
        Activity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("WebUrl", API.PRIVACY)).setup().get();
        assertEquals("", ((TextView) web.findViewById(R.id.incHeader_title_TV)).getText().toString());
        assertEquals(API.PRIVACY, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test // J3: short phone refused; valid phone gets a code and a 60 s countdown
    public void smsCodeCountdown() {
        Activity login = launch();
        TextView getSms = login.findViewById(R.id.fraLogin_getSms_TV);
        // A 10-digit number is refused before any request: a toast shows, no loading dialog
        // appears and the button stays enabled.
        type(login, R.id.fraLogin_phone_ET, "1390000000");
        getSms.performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(getSms.isEnabled());
        requestCode(login, newPhone());
        // Countdown: 60 s at first and 45 after 15 s. It is still disabled at 59 s, then back to
        // its first text and enabled at 61 s.
        assertEquals("(60s)重新获取", getSms.getText().toString());
        assertFalse(getSms.isEnabled());
        idleFor(15);
        assertEquals("(45s)重新获取", getSms.getText().toString());
        idleFor(44);
        assertFalse(getSms.isEnabled());
        idleFor(2);
        assertEquals("获取验证码", getSms.getText().toString());
        assertTrue(getSms.isEnabled());
    }

    @Test // J4: right code -> token and profile cached, alias set, Main opened, Login closed
    public void loginOpensMain() {
        String phone = newPhone();
        logInOnScreen(phone);
        // The cached token must be one the server accepts, so the info call returns status 1.
        JsonObject user = call("GET", "api/user/info", CacheUtils.getUser().getString("token", ""), null, null);
        assertEquals(1, user.get("status").getAsInt());
        JsonObject data = user.getAsJsonObject("data");
        assertEquals(phone, data.get("mobilePhone").getAsString());
        assertEquals(data.get("customerId").getAsString(), MobPush.getAlias());
        // Login also caches nickName and mobilePhone in the config preferences.
        assertEquals(data.get("nickName").getAsString(), CacheUtils.getConfig().getString("nickName", null));
        assertEquals(phone, CacheUtils.getConfig().getString("mobilePhone", null));
    }

    @Test // J4 + J1: the token cached at login still opens Main at the next launch
    public void loginSurvivesRestart() throws Exception {
        logInOnScreen(newPhone());
        restart();
        Activity splash = splash();
        idleFor(3);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test // J4: agreement box, empty fields and a wrong code keep the user on Login
    public void loginRefused() {
        Activity login = launch();
        String phone = newPhone();
        // The checks run in order: agreement, then empty phone, then empty code, then the code
        // itself.
        login.findViewById(R.id.fraLogin_login_BT).performClick();
        assertEquals("同意《用户协议》才能继续", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.fraLogin_checkbox).performClick();
        login.findViewById(R.id.fraLogin_login_BT).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.fraLogin_phone_ET, phone);
        login.findViewById(R.id.fraLogin_login_BT).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        String code = requestCode(login, phone);
        // Picks a code that is certain to differ from the issued one.
        type(login, R.id.fraLogin_code_ET, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.fraLogin_login_BT).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login caches no token and keeps the user on Login.
        assertEquals("", CacheUtils.getUser().getString("token", ""));
        assertFalse(login.isFinishing());
    }

    @Test // J4: the copy view puts its HTML snippet on the clipboard
    public void copyPutsSnippet() {
        Activity login = launch();
        login.findViewById(R.id.copy).performClick();
        ClipboardManager cm = (ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the clipboard's first item.
        String clip = cm.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(clip.startsWith("<p>\n    dsfsdfsdf\n</p>"));
        assertTrue(clip.endsWith("<img src=\"http://img.baidu.com/hi/jx2/j_0025.gif\"/>\n</p>"));
    }
}
