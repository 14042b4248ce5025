package app.entry;

import app.lib.crypto.aes.cipher.AesCipher;

public final class TokenCodec {
    private static final String KEY = "wode";
    private static final AesCipher codec = new AesCipher();

    public static String decrypt(String enc) {
        return codec.decrypt(enc, KEY);
    }
}
