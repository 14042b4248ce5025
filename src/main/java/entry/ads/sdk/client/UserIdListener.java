package entry.ads.sdk.client;

/** Told the user id the offerwall SDK runs under, once SdkClient has started. */
public interface UserIdListener {
    void onUserId(String id);
}
