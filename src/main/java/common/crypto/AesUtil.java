package common.crypto;

/**
 * AES decryption of the app's encrypted keys (AppSession.getNetKey). The keys are hidden strings:
 * this tree holds no decoder for them, so decrypt fails, which it reports as null.
 */
public class AesUtil {

    public static byte[] decrypt(String key, String iv, byte[] data) {
        return null;
    }
}
