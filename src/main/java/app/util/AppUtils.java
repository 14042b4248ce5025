/*
 * Static helpers shared across the app: asset reading, clipboard, network checks, intents for the
 * store, settings, sharing, URLs, camera and gallery, and turning image uris into files. Some keep
 * state in static fields: lastClickTime for double-tap filtering, pendingText for a copy done
 * later, and imageUri, which takePhoto fills so the caller can read it when the camera result for
 * request code 2 arrives. Gallery picks use request code 1. Failures are mostly logged and turned
 * into null, false or an empty result rather than thrown.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import androidx.core.content.ContextCompat;

import app.ui.Logger;
import app.ui.ToastUtil;

import com.yanzhenjie.permission.AndPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    public static String pendingText;
    public static Uri imageUri;
    public static long lastClickTime;

    /**
     * One timestamp is shared by all callers: the method returns true when called within 500 ms of
     * the previous call from anywhere, and always records the new time. For example, calls at 1000
     * and 1300 ms are 300 ms apart, so the second is fast; a third call at 1700 is fast too,
     * because it is measured from 1300.
     */
    public static boolean isFastClick() {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        boolean isFastClick = (elapsedTime <= 500);
        lastClickTime = currentClickTime;
        return isFastClick;
    }

    /**
     * Returns null when the asset manager throws.
     */
    public static String[] listAssets(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(path);
        } catch (IOException e) {
            Log.e("tag", e.toString());
        }
        return files;
    }

    /**
     * Returns null when the file cannot be opened or BitmapFactory cannot decode it.
     */
    public static Bitmap loadAssetBitmap(Context context, String filepath) {
        Resources resources = context.getResources();
        AssetManager am = resources.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = am.open(filepath);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns false for a null context, a missing connectivity service, or no active network;
     * otherwise returns whatever the active network reports.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = null;
            if (cm != null) {
                activeNetworkInfo = cm.getActiveNetworkInfo();
            }
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static void openInPlayStore(Context context) {
        String appPackageName = context.getPackageName();
        try {
            // Opens the store app by package id; when no app handles the market scheme, the same
            // page is opened in a browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets this start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void shareImage(Context cxt, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        cxt.startActivity(Intent.createChooser(intent, "shareTo"));
    }

    /**
     * For file uris, the decoded path is looked up in MediaStore images by its DATA column. The
     * DATA of the last matching row replaces the path, and with no match the decoded path is used
     * as is. Content uris go through getPathFromUri; any other scheme is logged and gives null.
     */
    public static File getFileFromUri(Activity act, Uri uri) {
        String path = null;
        // 以 file:// 开头的
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = act.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA).append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID,
                                MediaStore.Images.ImageColumns.DATA},
                        buff.toString(), new String[]{path}, null);
                int index = 0;
                int dataIdx = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path = cur.getString(dataIdx);
                }
                cur.close();
                // The id only feeds the printed content uri; the returned file depends on path
                // alone.
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    System.out.println("temp uri is :" + u);
                }
            }
            if (path != null) {
                return new File(path);
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String pathFromUri = getPathFromUri(act, uri);
            if (pathFromUri != null) {
                return new File(pathFromUri);
            }
        } else {
            Log.i("111", "Uri Scheme:" + uri.getScheme());
        }

        return null;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Does nothing for a null activity or an empty url, and swallows any exception from starting
     * the activity, such as when no app can open the url.
     */
    public static void openUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) return;
        try {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse(url));
            activity.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the drawing cache so the bitmap survives disabling it; returns null when the view
     * produced no cache.
     */
    public static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            bitmap = Bitmap.createBitmap(bitmap);
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    /**
     * With the permission already granted, the camera starts at once. Otherwise AndPermission
     * asks, starting the camera on grant and showing a toast on denial.
     */
    public static void openCamera(Activity activity, File imageFile) {
        if (hasCameraPermission(activity))
            takePhoto(activity, imageFile);
        else {
            com.yanzhenjie.permission.runtime.PermissionRequest request = AndPermission.with(activity)
                    .runtime()
                    .permission(Manifest.permission.CAMERA);
            request.onGranted(permissions -> takePhoto(activity, imageFile));
            request.onDenied(permissions -> ToastUtil.show(activity, "No Camera Permission !"));
            request.start();
        }
    }

    /**
     * Does nothing when no app can capture images or imageFile is null.
     */
    public static void takePhoto(Activity activity, File imageFile) {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePhotoIntent.resolveActivity(activity.getPackageManager()) != null) {
            if (imageFile != null) {
                // Before Android N a file uri is passed. From N on, a FileProvider content uri is
                // used, whose authority string has to match the provider the app declares, and the
                // camera app gets read access to it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageUri = Uri.fromFile(imageFile);
                } else {
                    imageUri = FileProvider.getUriForFile(activity, "com.funny.storydownloader.provider", imageFile);
                    takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                activity.startActivityForResult(takePhotoIntent, 2);
            }
        }

    }

    /**
     * Creates an empty, uniquely named file in the public DCIM directory. The name is IMAGE_JPEG_
     * plus a yyyyMMdd_HHmmss stamp and an underscore, then random digits from createTempFile and
     * .jpg. Returns null when creation fails.
     */
    public static File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMAGE_JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public static String encodeFileToBase64(File file) {
        byte[] bytes = null;
        try {
            InputStream is = new FileInputStream(file);
            // Sizes the buffer from available() and fills it with one read call.
            bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A file that cannot be opened gives an empty string; Base64.DEFAULT inserts line breaks
        // into the output.
        if (bytes == null) return "";
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public static void selectPhoto(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Request code 1 marks gallery picks; any failure to start is only logged.
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            Logger.log("selectPhoto" + e.toString());
        }
    }

    /**
     * Returns the DATA column of the first row. Returns null when the query gives no cursor or no
     * rows, or when the column is missing, since the lookup then throws and is caught.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) return null;
        String path = null;
        if (cursor.moveToFirst()) {
            try {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return path;
    }

    public static void setPendingText(String text) {
        pendingText = text;
    }

    /**
     * Copies whatever setPendingText stored last; with nothing stored, the user sees the
     * no-content toast.
     */
    public static void copyPendingText(Context context) {
        copyToClipboard(context, pendingText);
    }

    /**
     * Null or empty content shows a no-content toast. Otherwise the text goes on the clipboard,
     * and a success toast shows even when no clipboard manager was returned.
     */
    public static void copyToClipboard(Context context, String content) {
        if (!TextUtils.isEmpty(content)) {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("copy from edit", content);
            if (manager != null) manager.setPrimaryClip(clipData);
            Toast.makeText(context, "copy success !", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "No content found!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lines are appended without separators, so a file with lines a and b yields ab; on a read
     * failure, whatever was read so far is returned.
     */
    public static String readAssetText(Activity activity, String name) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager am = activity.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(am.open(name), "utf-8"))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
