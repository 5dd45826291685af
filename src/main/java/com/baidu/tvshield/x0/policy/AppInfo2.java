/*
 * Builds a per-package record for scanning from a PackageInfo. Construction copies the package
 * name, APK path, flags, version and first-install time, derives a system-app flag, and computes
 * signatureHash from the name, the versions and the public-key hash returned by getCertInfo. The
 * other getters compute on demand: APK hashes and digests (skipped when skipFileHash is set),
 * sorted codes for sensitive requested permissions, manifest component pairs, the display label
 * and the enabled state. Most methods catch Throwable, log it and return a fallback value, so one
 * failed detail does not stop the record.
 */
package com.baidu.tvshield.x0.policy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.tvshield.core.storage.ShieldPrefs;
import com.baidu.tvshield.util.Base64Codec;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.ErrorReporter;
import com.baidu.tvshield.x0.util.FileDigest;
import com.baidu.tvshield.util.HashUtils;
import com.baidu.tvshield.util.ManifestParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

public class AppInfo2 {
    /**
     * Permission names mapped to codes 1 to 17 for getPermissionCodes; a requested permission
     * missing from this map contributes nothing to that output.
     */
    public static HashMap<String, Integer> permissionCodes = new HashMap();
    public File apkFile;
    public String apkPath;
    private int appFlags = 0;
    private Context context;
    public long firstInstallTime;
    /**
     * Nothing in this class writes these seven slots; getPermissionFlagsString turns them into
     * text.
     */
    public int[] permissionFlags = new int[7];
    private PackageInfo packageInfo;
    public String packageHash;
    public String packageName;
    public int scanFlag = 0;
    public int score = 0;
    public boolean skipFileHash = false;
    public String signatureHash;
    public int systemApp;
    public int versionCode;
    public String versionName;

    static {
        permissionCodes.put("android.permission.READ_CALL_LOG", Integer.valueOf(1));
        permissionCodes.put("android.permission.CALL_PHONE", Integer.valueOf(2));
        permissionCodes.put("android.permission.READ_SMS", Integer.valueOf(3));
        permissionCodes.put("android.permission.SEND_SMS", Integer.valueOf(4));
        permissionCodes.put("android.permission.WRITE_SMS", Integer.valueOf(5));
        permissionCodes.put("android.permission.READ_CONTACTS", Integer.valueOf(6));
        permissionCodes.put("android.permission.WRITE_CONTACTS", Integer.valueOf(7));
        permissionCodes.put("com.android.launcher.permission.INSTALL_SHORTCUT", Integer.valueOf(8));
        permissionCodes.put("android.permission.READ_PHONE_STATE", Integer.valueOf(9));
        permissionCodes.put("android.permission.ACCESS_COARSE_LOCATION", Integer.valueOf(10));
        permissionCodes.put("android.permission.ACCESS_FINE_LOCATION", Integer.valueOf(11));
        permissionCodes.put("android.permission.READ_EXTERNAL_STORAGE", Integer.valueOf(12));
        permissionCodes.put("android.permission.WRITE_EXTERNAL_STORAGE", Integer.valueOf(13));
        permissionCodes.put("android.permission.RECORD_AUDIO", Integer.valueOf(14));
        permissionCodes.put("android.permission.CAMERA", Integer.valueOf(15));
        permissionCodes.put("android.permission.SYSTEM_ALERT_WINDOW", Integer.valueOf(16));
        // Keyed without the android.permission. prefix, so only a requested permission string
        // exactly equal to BIND_DEVICE_ADMIN matches it.
        permissionCodes.put("BIND_DEVICE_ADMIN", Integer.valueOf(17));
    }

    public AppInfo2() {
    }

    /**
     * packageName is assigned before init because init hashes it and getCertInfo looks the package
     * up by it. A null packageInfo or applicationInfo throws out of the constructor, since init
     * reads both outside any try.
     */
    public AppInfo2(PackageInfo packageInfo, Context context, boolean skipFileHash) {
        this.packageName = packageInfo.packageName;
        this.context = context;
        this.skipFileHash = skipFileHash;
        init(packageInfo);
    }

    private void init(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        this.apkPath = packageInfo.applicationInfo.sourceDir;
        // apkFile is null when sourceDir is null, and getLabel then returns the package name.
        this.apkFile = this.apkPath != null ? new File(this.apkPath) : null;
        try {
            // On failure packageHash is left null rather than stopping construction.
            this.packageHash = ErrorLogger.hash(this.packageName);
        } catch (Throwable th) {
            ErrorLogger.log(th);
            this.packageHash = null;
        }
        this.appFlags = packageInfo.applicationInfo.flags;
        // 1 for preinstalled apps and for updated system apps, else 0. PackageScanner drops
        // records where this is 1.
        this.systemApp = ((this.appFlags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                || (this.appFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) ? 1 : 0;
        this.versionCode = packageInfo.versionCode;
        this.versionName = packageInfo.versionName;
        setInstallTime(packageInfo);
        // getCertInfo needs context and packageName already set. Example: name a.b, versionCode 3
        // and versionName 1.0 hash the text a.b31.0 followed by the key hash. A null versionName
        // is appended as the word null, and a failed certificate read leaves the key hash empty.
        String[] certInfo = getCertInfo();
        this.signatureHash = HashUtils.md5String((this.packageName + Integer.toString(this.versionCode)) + this.versionName + certInfo[3]);
    }

    @SuppressLint({"NewApi"})
    public void setInstallTime(PackageInfo packageInfo) {
        try {
            if (packageInfo == null) {
                this.firstInstallTime = 0;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                this.firstInstallTime = packageInfo.firstInstallTime;
            } else {
                this.firstInstallTime = 0;
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    public int getStoppedFlag() {
        // 1 when FLAG_STOPPED is set in the flags captured at construction, else 0.
        return (this.appFlags & ApplicationInfo.FLAG_STOPPED) == 0 ? 0 : 1;
    }

    public boolean isVerified() {
        return ManifestParser.isDeviceAdminApk(this.apkPath);
    }

    public String getFileHash() {
        // Returns an empty string when skipped but null when hashing throws, so callers can tell
        // the two apart. getFileDigest returns empty in both cases.
        if (this.skipFileHash) {
            return "";
        }
        try {
            return HashUtils.fileMd5(this.apkFile);
        } catch (Throwable e) {
            return null;
        }
    }

    public String getPermissionFlagsString() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            int i = 0;
            while (i < this.permissionFlags.length) {
                // Values are appended in decimal with no separator, so the all-zero default gives
                // 0000000.
                stringBuilder.append("" + this.permissionFlags[i]);
                i++;
            }
            return stringBuilder.toString();
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    public Pair<String, String> getExtraInfo() {
        try {
            // The parser also receives this record. A null result, or any exception, makes the
            // method return null.
            Map<String, String> components = ManifestParser.parseManifestComponents(this.apkPath, this);
            if (components != null) {
                JSONArray keys = new JSONArray();
                JSONArray values = new JSONArray();
                for (String key : components.keySet()) {
                    String value = components.get(key);
                    // Entries with an empty key or value are dropped from both arrays, so the two
                    // JSON arrays stay the same length and aligned by index.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        keys.put(key);
                        values.put(value);
                    }
                }
                return Pair.create(keys.toString(), values.toString());
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return null;
    }

    public String getFileDigest() {
        if (this.skipFileHash) {
            return "";
        }
        try {
            return FileDigest.compute(this.apkFile);
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    /**
     * Example: requesting CAMERA, READ_SMS and an unmapped permission collects 15 and 3, which
     * sorts to 3,15. A permission listed twice yields its code twice. Returns null when there is
     * no package info, no requested permissions or no mapped ones.
     */
    public String getPermissionCodes() {
        if (this.packageInfo != null) {
            String[] permissions = this.packageInfo.requestedPermissions;
            if (permissions != null) {
                ArrayList<Integer> codes = new ArrayList<Integer>();
                int length = permissions.length;
                int i = 0;
                while (i < length) {
                    String permission = permissions[i];
                    if (!TextUtils.isEmpty(permission)) {
                        Integer code = permissionCodes.get(permission);
                        if (code != null) {
                            codes.add(code);
                        }
                    }
                    i++;
                }
                if (codes.size() >= 1) {
                    Collections.sort(codes);
                    StringBuilder stringBuilder = new StringBuilder();
                    Iterator<Integer> it = codes.iterator();
                    while (it.hasNext()) {
                        Integer code = it.next();
                        stringBuilder.append(code);
                        stringBuilder.append(",");
                    }
                    // Removes the comma after the last code. This needs at least one code, which
                    // the size check above ensures.
                    return stringBuilder.substring(0, stringBuilder.length() - 1);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first signing certificate's validity start, validity end, subject,
     * and a hash of its public key; entries stay empty on failure.
     */
    public String[] getCertInfo() {
        String[] certInfo = new String[4];
        try {
            certInfo[0] = "";
            certInfo[1] = "";
            certInfo[2] = "";
            certInfo[3] = "";
            // The signatures come from a fresh lookup with GET_SIGNATURES, not from the stored
            // PackageInfo. Only signatures[0] is parsed. An empty array throws into the catch, and
            // entries set before a failure keep their values.
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            certInfo[0] = x509Certificate.getNotBefore().toString();
            certInfo[1] = x509Certificate.getNotAfter().toString();
            certInfo[2] = x509Certificate.getSubjectDN().toString();
            byte[] encoded = x509Certificate.getPublicKey().getEncoded();
            if (encoded != null) {
                // Line breaks are stripped from the Base64 text before hashing, so the MD5 covers
                // only the encoded characters.
                certInfo[3] = HashUtils.md5String(Base64Codec.encodeToString(encoded, 0).replace("\n", "").replace("\r", ""));
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return certInfo;
    }

    public String getLabel() {
        try {
            if (this.apkFile == null || !this.apkFile.exists()) {
                return this.packageName;
            }
            // Loads the label only when ShieldPrefs.getIfApCoLa returns true; otherwise it returns
            // the package name.
            if (new ShieldPrefs(this.context).getIfApCoLa()) {
                return ErrorReporter.formatLabel(this.packageInfo.applicationInfo.loadLabel(this.context.getPackageManager()).toString());
            }
            return this.packageName;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return this.packageName;
        }
    }

    public int isEnabled() {
        try {
            // Queries the current enabled state instead of using the stored info. If the lookup
            // throws, for example because the package was removed, it reports 1 (enabled).
            return this.context.getPackageManager().getPackageInfo(this.packageName, 0).applicationInfo.enabled ? 1 : 0;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return 1;
        }
    }
}
