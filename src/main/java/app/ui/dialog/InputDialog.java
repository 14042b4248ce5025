/*
 * Modal dialog built from the dialog_pk layout that collects one line of text and hands it to an
 * InputListener. It is not cancelable, so back presses and outside taps do nothing; it closes
 * through the close button, or through add when a listener exists.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.funny.storydownloader.R;

public class InputDialog extends Dialog {

    public InputDialog(Context context, InputListener listener) {
        super(context, R.style.DialogTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pk, null);
        setContentView(view);
        setCancelable(false);

        EditText editText = findViewById(R.id.user_name);

        findViewById(R.id.add).setOnClickListener(v -> {
            String content = editText.getText().toString();
            // With a null listener, add does nothing and the dialog stays open; the text is passed
            // as typed, so it may be empty.
            if(listener!=null){
                listener.onInput(content);
                dismiss();
            }
        });

        findViewById(R.id.close).setOnClickListener(v -> dismiss());
    }

    public interface InputListener{
        void onInput(String name);
    }
}
