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
    private String md5Hex(byte[] value) {
        String str;
        try {
            // Output is lowercase hex with two characters per byte, so a 16-byte MD5 digest gives
            // 32 characters. Returns null if the platform has no MD5.
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.reset();
            instance.update(value);
            byte[] bArr = instance.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bArr) {
                // The mask keeps negative bytes from sign-extending. For example, byte -1 becomes
                // "ff", not "ffffffff".
                String toHexString = Integer.toHexString(b & 255);
                if (toHexString.length() == 1) {
                    sb.append('0');
                }
                sb.append(toHexString).append("");
            }
            str = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }

    /**
     * Returns null if there is no PackageManager or the package is not installed.
     */
    public final String[] getPackageSignatures(String str) {
        String[] strArr = null;
        Context applicationContext = CrashController.getInstance().getContext().getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        if (packageManager != null) {
            try {
                // 64 is PackageManager.GET_SIGNATURES, which is needed for packageInfo.signatures
                // to be filled in.
                PackageInfo packageInfo = packageManager.getPackageInfo(str, 64);
                strArr = extractCertInfo(packageInfo.signatures);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return strArr;
    }

    private String[] extractCertInfo(Signature[] signatureArr) {
        String[] strArr = null;
        // Only the first signature is used. An empty array or a null first entry gives null.
        if (signatureArr.length != 0 && signatureArr[0] != null) {
            byte[] toByteArray = signatureArr[0].toByteArray();
            if (toByteArray.length > 0) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(toByteArray);
                // The array is created before parsing, so a parse failure returns two null entries
                // rather than null.
                strArr = new String[2];
                try {
                    X509Certificate x509Certificate = (X509Certificate) CertificateFactory.getInstance(
                            "X509").generateCertificate(byteArrayInputStream);
                    // The hash is taken over the NO_WRAP Base64 text of the DER encoding, not over
                    // the raw bytes. It therefore differs from a standard MD5 certificate
                    // fingerprint.
                    strArr[0] = md5Hex(Base64.encodeToString(x509Certificate.getEncoded(), 2).getBytes());
                    strArr[1] = x509Certificate.getIssuerDN().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return strArr;
    }
}
