/*
 * Loads a key text from assets into a shared static string and forwards decryption to CryptoUtils,
 * turning failures into an empty result.
 */
package com.norterix.utils;

import android.content.Context;

import com.yglibary.security.CryptoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class RsaKeyUtils {
    public static String publicKey = "";
    private static String algorithm = "RSA";

    /**
     * Lines that start with '-', such as BEGIN/END marker lines, are skipped, and each remaining
     * line is appended followed by '\r'. The reader is closed in finally even when reading fails.
     */
    private static String readKeyStream(InputStream keyStream) throws IOException {
        BufferedReader br =
                new BufferedReader(new InputStreamReader(keyStream));
        try {
            String readLine = null;
            StringBuilder sb = new StringBuilder();
            while ((readLine = br.readLine()) != null) {
                if (readLine.charAt(0) == '-') {
                    continue;
                } else {
                    sb.append(readLine);
                    sb.append('\r');
                }
            }
            return sb.toString();
        } finally {
            br.close();
        }
    }

    public static String decrypt(String content) {
        String ret = "";
        try {
            // Any exception is printed and "" is returned, so callers cannot tell a failure from
            // an empty plaintext.
            ret = CryptoUtils.decrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public static void loadPublicKey(Context context) {
        try {
            // On IOException, publicKey keeps its previous value.
            publicKey = readKeyStream(context.getAssets().open("rsa_public_key.crt"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
