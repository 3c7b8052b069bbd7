/*
 * Turns the app's signing certificate into a printable SHA-1 fingerprint. Lookup failures give a
 * fixed fallback text rather than an exception.
 */
package app.focustimer.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * What a sign-in error report needs to know about how this app is signed.
 */
public final class AppSignature {

    private AppSignature() {
    }

    /**
     * Returns the SHA-1 fingerprint of the app's first signing certificate as colon-separated hex,
     * or "unknown" when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getFingerprint(Context context) {
        try {
            // Only the first entry in signatures is hashed, so any later certificates do not
            // change the result.
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "unknown";
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A colon goes before every byte except the first. For example, bytes 0x0A and
                // 0xFF give "0A:FF", and a 20-byte SHA-1 digest gives 59 characters.
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // A negative byte is formatted as its unsigned value, so -1 gives "FF" and every
                // byte yields exactly two digits.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "unknown";
        }
    }
}
