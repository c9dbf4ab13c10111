/*
 * Reads the first signing certificate of an installed package and reduces it to an MD5 fingerprint
 * plus the issuer name. getPackageSignatures looks the package up through the crash controller's
 * application context and passes the signatures to extractCertInfo. extractCertInfo parses the
 * certificate and hashes it with md5Hex. Failures are caught and turn into a null result or a
 * partly filled array rather than exceptions.
 */
package com.alterel.base.crash.util.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.alterel.base.crash.CrashController;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class PackageSignatureUtil {
    /**
     * Each digest byte is masked to 0..255 and padded to two hex digits, e.g. 0x0A becomes "0a"
     * rather than "a", so a 16-byte MD5 gives 32 lowercase characters. Returns null if MD5 is
     * unavailable.
     */
    private String md5Hex(byte[] value) {
        String hex;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(value);
            byte[] digest = md5.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String byteHex = Integer.toHexString(b & 255);
                if (byteHex.length() == 1) {
                    sb.append('0');
                }
                sb.append(byteHex).append("");
            }
            hex = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hex = null;
        }
        return hex;
    }

    /**
     * Returns null when there is no package manager or the package is not installed, since
     * NameNotFoundException is swallowed. Otherwise it returns extractCertInfo's result.
     */
    public final String[] getPackageSignatures(String packageName) {
        String[] certInfo = null;
        Context applicationContext = CrashController.getInstance().getContext().getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        if (packageManager != null) {
            try {
                // GET_SIGNATURES is needed for packageInfo.signatures to be filled in.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                certInfo = extractCertInfo(packageInfo.signatures);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return certInfo;
    }

    /**
     * Only signatures[0] is examined, and an empty array, null first entry or empty bytes gives
     * null. Element 0 is the MD5 of the certificate's Base64 (NO_WRAP) text, not of its raw bytes,
     * and element 1 is the issuer DN.
     */
    private String[] extractCertInfo(Signature[] signatures) {
        String[] certInfo = null;
        if (signatures.length != 0 && signatures[0] != null) {
            byte[] certBytes = signatures[0].toByteArray();
            if (certBytes.length > 0) {
                ByteArrayInputStream certInput = new ByteArrayInputStream(certBytes);
                // Allocated before parsing, so a parse failure returns {null, null} rather than
                // null.
                certInfo = new String[2];
                try {
                    X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance(
                            "X509").generateCertificate(certInput);
                    certInfo[0] = md5Hex(Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP).getBytes());
                    certInfo[1] = certificate.getIssuerDN().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return certInfo;
    }
}
