package app.util;

/**
 * Stands for the app's server-payload cipher, whose key is a hidden string this build does not
 * decode: text passes through unchanged.
 */
public class Crypto {

    public static String encrypt(String text) {
        return text;
    }

    public static String decrypt(String text) {
        return text;
    }
}
