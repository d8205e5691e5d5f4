/*
 * Robolectric screen tests for the add-baby form, its address picker and its photo chooser, run
 * against the HTTP server held by ScreenTestBase. Helpers open the form once its option lists have
 * loaded, press save and read the latest toast, and fetch lists from the latest dialog. The main
 * test walks the save checks in their fixed order. It then forces a truncated upload answer and a
 * server error through temporary HTTP contexts, shows that each is reported while the form stays
 * open, and finally checks what the server stored.
 */
package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solribex.app.Activity.AddBabylInfo;
import com.solribex.app.Dialog.SelectPictureDialog;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AddBabyTest extends ScreenTestBase {

    static AddBabylInfo open() {
        AddBabylInfo add = Robolectric.buildActivity(AddBabylInfo.class).setup().get();
        // The form loads its sex and size options asynchronously; waiting for both fields avoids
        // clicking rows before the lists exist.
        waitFor(() -> field(add, "sexBean") != null && field(add, "mashulist") != null);
        return add;
    }

    static String save(AddBabylInfo add) {
        add.findViewById(R.id.user_baocun).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    static RecyclerView list(int id) {
        // Always reads the most recent dialog, so call it right after the click that opens the
        // dialog whose list is wanted.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Serves path with h instead of the stand-in until closed. */
    static AutoCloseable answer(String path, HttpHandler h) {
        HttpServer http = field(server, "server");
        // HttpServer sends each request to the context with the longest matching path prefix, so
        // this handler serves path until close removes it.
        http.createContext(path, h);
        return () -> http.removeContext(path);
    }

    // J11 add a baby: avatar from the gallery, nickname, birthday, address, sex, size; checks in order; save;
    // a cut upload answer, a two-part address and a failed save are each reported and keep the form
    @Test
    public void addBaby() throws Exception {
        String token = login();
        AddBabylInfo add = open();
        // The avatar check comes first, so an empty form reports it.
        assertEquals("请上传头像", save(add));

        add.findViewById(R.id.imgeV).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.pickPhotoBtn).performClick();
        assertFalse(choose.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picked URI resolves to a real 8x8 PNG, which gives the form actual bytes to upload.
        shadowOf(add.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));
        try (AutoCloseable cut = answer("/api/upload/image", ex -> {
            ex.getRequestBody().readAllBytes();
            // Declares a 100-byte body but writes only "{" and then throws, so the client sees a
            // cut-off answer and must report the upload as failed.
            ex.sendResponseHeaders(200, 100);
            ex.getResponseBody().write('{');
            ex.getResponseBody().flush();
            throw new IOException("cut");
        })) {
            shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
            waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        }
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The retried upload must carry exactly the PNG's bytes, which is matched by the byte
        // count in the server log line.
        assertTrue(server.getLog().stream().anyMatch(l -> l.startsWith("UPLOAD ") && l.endsWith(" " + png.size() + " bytes")));

        assertEquals("请输入昵称", save(add));
        ((TextView) add.findViewById(R.id.user_neckname)).setText("小米");
        assertEquals("请选择日期", save(add));
        add.findViewById(R.id.user_date).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.datepicker)).updateDate(2024, 0, 15);
        date.findViewById(R.id.tv_ok).performClick();
        assertEquals("2024-01-15", text(add.getWindow().getDecorView(), R.id.user_date));
        assertEquals("请选择地址", save(add));
        add.findViewById(R.id.address).performClick();
        // The row indexes pick the third province, the second city and the second area; the
        // expected names and codes below follow from those rows.
        row(list(R.id.province), 2).performClick();
        row(list(R.id.city), 1).performClick();
        row(list(R.id.area), 1).performClick();
        assertEquals("江苏省-苏州市-吴中区", text(add.getWindow().getDecorView(), R.id.address));
        assertEquals("请选择性别", save(add));
        add.findViewById(R.id.user_xingbie).performClick();
        row(list(R.id.sexlist), 1).performClick();
        assertEquals("女宝", text(add.getWindow().getDecorView(), R.id.user_xingbie));
        TextView address = add.findViewById(R.id.address);
        // A two-part address typed over the picked one fails again at save, so the check looks at
        // the text's parts, not only at whether a pick was made.
        address.setText("江苏省-苏州市");
        assertEquals("请选择地址", save(add));
        address.setText("江苏省-苏州市-吴中区");
        add.findViewById(R.id.mashu).performClick();
        // The third size row is "M", the value later stored as hardwareSize.
        row(list(R.id.devicess), 2).performClick();
        assertEquals("M", text(add.getWindow().getDecorView(), R.id.mashu));

        try (AutoCloseable down = answer("/api/babies", ex -> {
            ex.getRequestBody().readAllBytes();
            // Status 500 with length -1 sends no body at all.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        })) {
            save(add);
            waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        }
        // After the failure, the latest dialog must be closed and the form must stay open for the
        // retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(add.isFinishing());
        save(add);
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        JsonObject baby = babies(token).get(0).getAsJsonObject();
        assertEquals("小米", baby.get("nickName").getAsString());
        assertEquals("2024-01-15", baby.get("birthday").getAsString());
        // Sex 2 matches the second option, 女宝, picked at row 1.
        assertEquals(2, baby.get("sex").getAsInt());
        assertEquals("M", baby.get("hardwareSize").getAsString());
        assertEquals("320000/320500/320506", baby.get("provinceId").getAsString() + "/"
                + baby.get("cityId").getAsString() + "/" + baby.get("districtId").getAsString());
        // The avatar address must point into the server's file area, which shows that the uploaded
        // image's address was saved.
        assertTrue(baby.get("headImage").getAsString().startsWith(server.baseUrl() + "files/"));
    }

    // CitySelectDialog: OK wants province, city and area in turn; a new province clears the area; an area pick reports names and codes
    @Test
    public void cityPicker() {
        login();
        AddBabylInfo add = open();
        add.findViewById(R.id.address).performClick();
        Dialog city = ShadowDialog.getLatestDialog();
        city.findViewById(R.id.tv_ok).performClick();
        assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
        row(list(R.id.province), 3).performClick();
        city.findViewById(R.id.tv_ok).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        row(list(R.id.city), 0).performClick();
        assertEquals(6, list(R.id.area).getAdapter().getItemCount());
        city.findViewById(R.id.tv_ok).performClick();
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
        // Choosing another province empties the area list left over from the previous city.
        row(list(R.id.province), 0).performClick();
        assertEquals(0, list(R.id.area).getAdapter().getItemCount());
        assertEquals("北京市", text(row(list(R.id.city), 0), R.id.name));
        row(list(R.id.city), 0).performClick();
        row(list(R.id.area), 1).performClick();
        assertFalse(city.isShowing());
        assertEquals("北京市-北京市-西城区", text(add.getWindow().getDecorView(), R.id.address));
        // The picker also reports the region codes, which the form keeps in its citysss field
        // joined by hyphens.
        assertEquals("110000-110100-110102", field(add, "citysss"));
    }

    // SelectPictureDialog: one chooser shown, dismissed and shown again
    @Test
    public void pictureChooserShowsAgain() {
        login();
        AddBabylInfo add = open();
        // One chooser instance is reused to show that dismissDialog leaves it able to show again.
        SelectPictureDialog chooser = new SelectPictureDialog(add);
        chooser.showDialog(add);
        chooser.dismissDialog();
        chooser.showDialog(add);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
