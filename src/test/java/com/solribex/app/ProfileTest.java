/*
 * Tests the profile screen UserlInfoActivity against the server. Values set through api/user/info
 * are shown on the screen. Edits to nickname, birthday and relation reach the server and the
 * nickName cache. Failed phone checks or a server refusal keep the screen open with nothing saved.
 * open() waits for the loaded phone number, and user() reads the saved state back for comparison.
 */
package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solribex.app.Activity.UserlInfoActivity;
import com.solribex.app.Dialog.MyDatePickerDialog;
import com.solribex.app.Utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends ScreenTestBase {

    private static JsonObject user(String token) {
        return call("GET", "api/user/info", token, null, null).getAsJsonObject("data");
    }

    private static UserlInfoActivity open() {
        UserlInfoActivity act = Robolectric.buildActivity(UserlInfoActivity.class).setup().get();
        TextView phone = act.findViewById(R.id.shoujihao);
        // The phone field is empty until the user data arrives, so a non-empty phone marks the
        // screen as loaded.
        waitFor(() -> phone.getText().length() > 0);
        return act;
    }

    // J18: relation options then user data shown; edit nickname, birthday (untouched OK keeps the
    // date shown, a given start date is shown), relation; save
    @Test
    public void editsAndSavesProfile() {
        String phone = newPhone();
        String token = loginAs(phone);
        call("PUT", "api/user/info", token, "{\"relation\":\"2\",\"birthday\":\"1990-01-02\"}", null);
        UserlInfoActivity act = open();
        assertEquals("个人资料", text(act.getWindow().getDecorView(), R.id.incHeader_title_TV));
        // With no nickname set, the default is the fixed prefix plus phone.substring(7); for an
        // 11-digit number ending in 4321, that is 4321.
        assertEquals("用户" + phone.substring(7), text(act.getWindow().getDecorView(), R.id.user_neckname));
        assertEquals(phone, text(act.getWindow().getDecorView(), R.id.shoujihao));
        assertEquals("1990-01-02", text(act.getWindow().getDecorView(), R.id.user_date));
        assertEquals("妈妈", text(act.getWindow().getDecorView(), R.id.user_xingbie));

        ((TextView) act.findViewById(R.id.user_neckname)).setText("大宝爸");
        act.findViewById(R.id.user_date).performClick();
        // OK on an untouched picker puts today's date in the field, not the saved 1990-01-02.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(java.time.LocalDate.now().toString(), text(act.getWindow().getDecorView(), R.id.user_date));
        act.findViewById(R.id.user_date).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        ((DatePicker) dates.findViewById(R.id.datepicker)).updateDate(1988, 6, 6);
        dates.findViewById(R.id.tv_ok).performClick();
        assertEquals("1988-07-06", text(act.getWindow().getDecorView(), R.id.user_date));
        String[] picked = new String[1];
        // Built directly with a start date: the constructor shows the dialog, and OK hands the
        // start date back through the callback unchanged.
        new MyDatePickerDialog(act, s -> picked[0] = s, "2020-03-05", 0L);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("2020-03-05", picked[0]);
        act.findViewById(R.id.user_xingbie).performClick();
        Dialog relations = ShadowDialog.getLatestDialog();
        // Row 0 is the relation saved as "1" below, and picking it also closes the dialog.
        row((RecyclerView) relations.findViewById(R.id.sexlist), 0).performClick();
        assertFalse(relations.isShowing());
        assertEquals("爸爸", text(act.getWindow().getDecorView(), R.id.user_xingbie));

        act.findViewById(R.id.user_baocun).performClick();
        // The server and the cache are read only after the screen has finished, which follows the
        // saved answer.
        waitFor(act::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = user(token);
        assertEquals("大宝爸", saved.get("nickName").getAsString());
        assertEquals("1988-07-06", saved.get("birthday").getAsString());
        assertEquals("1", saved.get("relation").getAsString());
        assertEquals("大宝爸", CacheUtils.getConfig().getString("nickName", ""));
    }

    // J18 rules: relation shown by its value, kept on save; long birthday cut to the date
    @Test
    public void relationLookedUpByValueAndKeptOnSave() {
        String token = loginAs(newPhone());
        // Relation 7 and a birthday with a time part: the screen shows only the date, and a save
        // sends back only the date.
        call("PUT", "api/user/info", token, "{\"relation\":\"7\",\"birthday\":\"2001-02-03 00:00:00\"}", null);
        UserlInfoActivity act = open();
        waitFor(() -> text(act.getWindow().getDecorView(), R.id.user_xingbie).equals("其他"));
        assertEquals("2001-02-03", text(act.getWindow().getDecorView(), R.id.user_date));
        act.findViewById(R.id.user_baocun).performClick();
        waitFor(act::isFinishing);
        assertEquals("7", user(token).get("relation").getAsString());
        assertEquals("2001-02-03", user(token).get("birthday").getAsString());
    }

    // J18 rules: phone checks in order (empty, then length 11) stop the save; server refusal shown
    @Test
    public void phoneChecksAndRefusalKeepTheScreen() {
        String other = newPhone();
        // This phone is registered first, so it is already taken when the second account tries it
        // below.
        loginAs(other);
        String token = loginAs(newPhone());
        UserlInfoActivity act = open();
        TextView phone = act.findViewById(R.id.shoujihao);
        ((TextView) act.findViewById(R.id.user_neckname)).setText("改了");
        // Checks run in order: an empty field hits the first message, and seven digits hit the
        // length-11 check.
        phone.setText("");
        act.findViewById(R.id.user_baocun).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("1390000");
        act.findViewById(R.id.user_baocun).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        phone.setText(other);
        act.findViewById(R.id.user_baocun).performClick();
        // The refusal comes back from the server, so the toast is polled rather than read at once.
        waitFor(() -> "该手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());
        // After the refusal, neither the server nickname nor the cached nickName has been written.
        assertFalse(user(token).get("nickName").getAsString().equals("改了"));
        assertNull(CacheUtils.getConfig().getString("nickName", null));
    }
}
