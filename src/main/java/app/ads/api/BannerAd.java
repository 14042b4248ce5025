/*
 * Contract for a banner placed into a container, then released.
 */
package app.ads.api;

import android.app.Activity;
import android.widget.FrameLayout;

public interface BannerAd {
    void attach(Activity activity, FrameLayout container);
    void release();
}
