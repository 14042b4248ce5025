package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a bitmap as a new image in the shared Pictures collection through MediaStore.
 */
public class ImageSaver {

    /**
     * Returns the new image's Uri, or null when the entry can't be made or written.
     */
    public static Uri saveBitmap(ContentResolver resolver, Bitmap bitmap, String displayName, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        Bitmap.CompressFormat format = "image/png".equals(mimeType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null || !bitmap.compress(format, 100, out)) {
                resolver.delete(uri, null, null);
                return null;
            }
        } catch (IOException e) {
            resolver.delete(uri, null, null);
            return null;
        }
        return uri;
    }
}
