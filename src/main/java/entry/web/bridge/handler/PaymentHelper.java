package entry.web.bridge.handler;

import com.web.base.ui.WebActivity;

/**
 * Answers the offerwall SDK's payment request in the web screen: the SDK's session is paused and the
 * user is shown the notice (its texts are hidden strings).
 */
public class PaymentHelper {
    public final WebActivity activity;

    public PaymentHelper(WebActivity activity) {
        this.activity = activity;
    }

    public void start() {
        activity.pauseSdkSession();
        activity.showNoticeDialog();
    }
}
