/*
 * Drives one walk through the app's screens. start launches each activity in turn and passes it to
 * print, which gathers its texts through the recursive collect and writes one line per screen. The
 * walk ends at the first activity that starts nothing, or after ten steps, and the activity
 * reached then is the one drawn into the bitmap.
 */
package start;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bestninemediaapp.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.InstagramStubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the app in Robolectric from its launcher activity through the
 * real Application, with the stand-in servers of stubs/ answering and the storage permission
 * granted, follows every activity it starts, prints each with its visible texts and saves
 * a PNG of the last screen as target/last-screen.png. Not a test: run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        InstagramStubServer server = InstagramStubServer.start(0);
        server.pointAppAt();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the first print.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int step = 0; activity != null && step < 10; step++) {
            // Runs main-looper tasks due within 3 seconds of the fake clock, so posted and short
            // delayed work finishes before the screen is read.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            print(activity);
            // Returns and consumes the next intent this activity started; null means it started
            // none, so the current activity stays the last screen.
            android.content.Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a decor view that was never laid out
        // reports; the floor of 1 gives a 1x1 image instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/last-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Last screen saved to " + png.getAbsolutePath());
        server.stop();
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Activity: " + activity.getClass().getName() + " " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped along with its whole subtree, so no text under it is listed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields count too, since they extend TextView; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
