package app.gallery;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's content, as the 32 lower-case hex digits the scan service is queried with.
 * It reads the whole file, so callers run it off the UI thread.
 */
public class Md5Calculator {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String compute(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] hash = digest.digest();
        char[] hex = new char[hash.length * 2];
        for (int i = 0; i < hash.length; i++) {
            hex[i * 2] = HEX[(hash[i] >> 4) & 0xf];
            hex[i * 2 + 1] = HEX[hash[i] & 0xf];
        }
        return new String(hex);
    }
}
