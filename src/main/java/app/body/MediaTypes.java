package app.body;

import okhttp3.MediaType;

/** Media types of the request bodies sent to the config server (PurchaseVerifier). */
public class MediaTypes {
    public static final MediaType DEFAULT = MediaType.parse("text/plain; charset=utf-8");
}
