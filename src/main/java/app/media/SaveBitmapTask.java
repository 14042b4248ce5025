/*
 * Saves one bitmap as a PNG in the background and then opens sharing for the saved image. A
 * non-cancelable progress dialog is shown while the save runs, and it is dismissed when the task
 * completes. A successful share is also logged as an ad-tracking event.
 */
package app.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import app.ads.AdTracker;
import app.util.AppUtils;
import app.util.ImageSaver;

import java.lang.ref.WeakReference;

public class SaveBitmapTask extends AsyncTask<Bitmap, Integer, Uri> {
    public ProgressDialog progressDialog;

    /**
     * Held weakly so the running task does not keep the activity alive.
     */
    public WeakReference<Activity> activityRef;

    public SaveBitmapTask(Activity activity) {

        this.activityRef = new WeakReference<>(activity);
    }


    @Override
    public Uri doInBackground(Bitmap... bitmaps) {
        // Only the first bitmap passed to execute is saved; a millisecond timestamp prefix keeps
        // file names distinct between saves.
        return ImageSaver.saveBitmap(activityRef.get().getContentResolver(), bitmaps[0], System.currentTimeMillis() + "nine.png", "image/png");

    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
        Activity activity = activityRef.get();

        if (activity != null) {
            progressDialog = new ProgressDialog(activity);
            // Not cancelable, so the user stays on the screen until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(values[0]);
        }
    }

    /**
     * After saveBitmap is successful,  open to share page
     */
    @Override
    public void onPostExecute(Uri uri) {
        super.onPostExecute(uri);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A null Uri means the save produced no image, so nothing is shared or logged.
        if (uri != null) {
            AppUtils.shareImage(activityRef.get(), uri);
            AdTracker.logEvent("save_and_share");
        }
    }
}
