// Stand-in for the AES string cipher (app.lib.crypto.aes.cipher.AesCipher) that hides the app's own
// strings (read through app.entry.TokenCodec). It does not decrypt: every string it returns is empty,
// so the hidden strings stay hidden. It accepts any input, "" included, since it runs in static
// initialisers.
package app.lib.crypto.aes.cipher;

public class AesCipher {

    public String decrypt(String enc, String key) {
        return "";
    }
}
