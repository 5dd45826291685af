package com.baidu.tvshield.util;

import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Utility for extracting and verifying APK signature/certificate information.
 */
public class SignatureUtil {
    /**
     * Reads and returns the certificate chain from a {@link JarEntry}
     * inside the JAR file.
     *
     * @param jarFile the JAR file (e.g. an APK)
     * @param entry the jar entry to read certificates from
     * @param buffer a reusable byte buffer for reading the entry stream
     * @return the certificate array, or an empty array if none found
     */
    private static Certificate[] readCertificates(JarFile jarFile, JarEntry entry, byte[] buffer) {
        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(jarFile.getInputStream(entry));
            Certificate[] certificates;

            // The entry must be read to the end before getCertificates() reports its signers. The
            // bytes themselves are discarded.
            while (stream.read(buffer, 0, buffer.length) != -1) {
                Log2.debug("buffer");
            }

            if (entry != null) {
                certificates = entry.getCertificates();
                return certificates;
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        // An empty array, never null, comes back on failure or for a null entry. getApkPublicKey
        // treats both as unsigned.
        return new Certificate[0];
    }

    /**
     * Extracts the public key from a {@link Signature} object.
     *
     * @param signature the signature containing X.509 certificate bytes
     * @return the public key, or null on failure
     */
    public static PublicKey toPublicKey(Signature signature) {
        ByteArrayInputStream inputStream = null;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // The signature bytes are parsed as an X.509 certificate. Any parse failure returns
            // null.
            inputStream = new ByteArrayInputStream(signature.toByteArray());
            Certificate cert = factory.generateCertificate(inputStream);
            return cert.getPublicKey();
        } catch (Throwable e) {
            ErrorLogger.logError(e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Extracts the public key from the signing certificate of an APK file.
     * Verifies that all non-META-INF entries share the same certificate.
     *
     * @param apkPath the file path to the APK
     * @return the public key, or null if signing verification fails
     */
    public static PublicKey getApkPublicKey(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }

        JarFile jarFile = null;
        Certificate[] firstCertificates = null;

        try {
            // One buffer is reused for every entry read.
            byte[] readBuffer = new byte[8192];
            jarFile = new JarFile(apkPath);
            Enumeration<JarEntry> entries = jarFile.entries();

            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();

                // META-INF/ holds the signature files, which are not themselves signed. They are
                // skipped along with directories.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }

                Certificate[] certificates = readCertificates(jarFile, entry, readBuffer);

                if (certificates == null || certificates.length == 0) {
                    jarFile.close();
                    return null; // unsigned entry
                }

                // The first signed entry sets the reference signer set that every later entry is
                // compared against.
                if (firstCertificates == null) {
                    firstCertificates = certificates;
                } else {
                    // Verify that all certificates match the first signer
                    for (int i = 0; i < firstCertificates.length; i++) {
                        boolean matched = false;
                        for (int j = 0; j < certificates.length; j++) {
                            if (firstCertificates[i] != null && firstCertificates[i].equals(certificates[j])) {
                                matched = true;
                                break;
                            }
                        }
                        if (!matched || firstCertificates.length != certificates.length) {
                            jarFile.close();
                            return null; // signer conflict
                        }
                    }
                }
            }

            if (firstCertificates != null && firstCertificates.length > 0) {
                // The key of the first certificate in the reference set is returned.
                PublicKey pubKey = firstCertificates[0].getPublicKey();
                return pubKey;
            }
            // An archive with no signed entry, for example only directories and META-INF, gives
            // null.
            return null;
        } catch (Throwable e) {
            return null;
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
