package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.funny.storydownloader.R;

/**
 * Offers the ways to unlock a locked item: watch an ad or go pro; cancel closes it.
 */
public class CopyDialog extends Dialog {

    private Listener listener;

    public CopyDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_copy);

        findViewById(R.id.copy_cancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        findViewById(R.id.copy_watch_ad).setOnClickListener(v -> {
            if (listener != null) {
                listener.onWatchAd();
            }
            dismiss();
        });
        findViewById(R.id.copy_go_pro).setOnClickListener(v -> {
            if (listener != null) {
                listener.onGoPro();
            }
            dismiss();
        });
    }

    public void setOnCopyDialogListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onCancel();

        void onWatchAd();

        void onGoPro();
    }
}
