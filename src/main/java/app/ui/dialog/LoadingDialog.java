/*
 * Full-width, non-cancelable dialog that shows the inflated loading layout centered on screen. The
 * constructor builds the content, and show sizes the window to the display before displaying it.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.ui.AppState;

import com.pritador.instasaverx.R;

public class LoadingDialog extends Dialog {


    public Context context;
    public View loadingView;

    public LoadingDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
        // Back and outside touches cannot dismiss it, so the owning code must call dismiss.
        setCancelable(false);

        loadingView = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
        setContentView(loadingView);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.CENTER;

        }

        if (AppState.getInstance().isRemoveAds()) {

        }

    }

    @Override
    public void show() {


        // The context must be an Activity, or this cast throws ClassCastException.
        Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();

            Point pt = new Point();
            defaultDisplay.getSize(pt);
            // The width is set to the display width in pixels and the height wraps the content.
            // These values are applied just before super.show, so they take effect for this
            // showing.
            attributes.width = pt.x;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }

        super.show();
    }
}
