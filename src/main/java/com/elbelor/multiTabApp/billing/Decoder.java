package com.elbelor.multiTabApp.billing;

import android.util.Base64;

public class Decoder {
    /**
     * Decodes the config: Base64 text whose bytes are XORed with the key's bytes, repeated.
     */
    public static String encrypt(String data, String key) {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        byte[] keyBytes = key.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            // XOR undoes itself, so the same loop also encodes, as the test does. An empty key
            // throws here.
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return new String(bytes);
    }
}
