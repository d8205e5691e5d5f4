// Stand-in for PictureSelector 2.x's PictureSelector: instead of its own camera and album screens
// it hands the work to the system camera (ACTION_IMAGE_CAPTURE) or the system image picker
// (ACTION_GET_CONTENT), and turns what comes back into LocalMedia whose paths are readable local
// files in the app's own storage.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private static final String TAG = "PictureSelector";

    /**
     * Application context of the last create() call; obtainMultipleResult reads picked content
     * through it.
     */
    private static Context sContext;
    /**
     * The request last started by forResult. The camera often returns no Intent at all, so its
     * output file has to be kept here.
     */
    private static PictureSelectionModel sRequest;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        sContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    static void setRequest(PictureSelectionModel request) {
        sRequest = request;
    }

    /**
     * The media of a finished request: for the camera its output file, for the picker a local
     * copy of each picked item. Empty when nothing came back.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel request = sRequest;
        if (request == null) {
            return result;
        }
        if (request.isCameraRequest()) {
            File file = request.getCameraFile();
            if (file != null) {
                Bitmap thumb = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                if (thumb != null && file.length() == 0) {
                    saveBitmap(thumb, file);
                }
                result.add(toMedia(request, file));
            }
            return result;
        }
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < request.getMaxSelectNum(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        File dir = request.getCompressSavePath() != null
                ? new File(request.getCompressSavePath()) : sContext.getCacheDir();
        dir.mkdirs();
        for (int i = 0; i < uris.size(); i++) {
            File copy = copyToFile(uris.get(i), dir, i);
            if (copy != null) {
                result.add(toMedia(request, copy));
            }
        }
        return result;
    }

    private static LocalMedia toMedia(PictureSelectionModel request, File file) {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        if (request.isCompress()) {
            // No re-encoding here: the local file is what gets uploaded.
            media.setCompressPath(file.getAbsolutePath());
        }
        return media;
    }

    /**
     * Writes the camera's bitmap (returned when no output Uri could be given) as a JPEG.
     */
    private static void saveBitmap(Bitmap bitmap, File file) {
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            Log.e(TAG, "save failed: " + file, e);
        }
    }

    /**
     * Copies the bytes behind a content (or file) Uri into dir, named after its MIME type.
     */
    private static File copyToFile(Uri uri, File dir, int index) {
        ContentResolver resolver = sContext.getContentResolver();
        String type;
        try {
            type = resolver.getType(uri);
        } catch (RuntimeException e) {
            // The type only names the copy; a provider that cannot tell it leaves ".jpg".
            type = null;
        }
        String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File out = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + "."
                + (ext == null ? "jpg" : ext));
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out;
        } catch (IOException e) {
            Log.e(TAG, "copy failed: " + uri, e);
            out.delete();
            return null;
        }
    }
}
