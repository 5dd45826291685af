/*
 * Holds what is known locally about one installed app (package, label, version, file path and
 * hashes) together with its scan outcome: a level, threat entries and threat names. All data sits
 * in public mutable fields; only toString has logic, producing a bracketed, semicolon-separated
 * summary for logs.
 */
package com.baidu.security.scansdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * App本地信息
 *
 *
 */
public class AppInfo {

    /**
     * App包名
     */
    public String appPackName;

    /**
     * App名称
     */
    public String appLabel;

    /**
     * App版本号
     */
    public int apkVersion;

    /**
     * App版本名称
     */
    public String apkVersionName;

    /**
     * App路径
     */
    public String apkPath;

    /**
     * App的MD5值
     */
    public String md5;

    /**
     * App签名SHA1值
     */
    public String sigSHA1;

    /**
     * 标签格式化信息
     */
    public List<ThreatDes> malwareList = new ArrayList<ThreatDes>();

    /**
     * 病毒名称
     */
    public List<String> malwareNames = new ArrayList<String>();

    /**
     * App的扫描标签等级
     */
    public int appLevel;


    /**
     * Builds a single-line summary such as [apkPath=/x.apk;appLabel=Foo;appLevel=0;appPackName=p;]
     * and then the optional threat sections; md5, sigSHA1, apkVersion and apkVersionName are not
     * printed.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[");

        result.append("apkPath=" + apkPath + ";");
        result.append("appLabel=" + appLabel + ";");
        result.append("appLevel=" + appLevel + ";");
        result.append("appPackName=" + appPackName + ";");

        // The threat section is written only when the list is non-null and non-empty, so a clean
        // app prints no malwareList key at all.
        if (null != malwareList && malwareList.size() > 0) {
            result.append("malwareList=[");
            for (ThreatDes ti : malwareList) {
                result.append("[info=" + ti.name + ";");

                // rating, risk and privacy may each be null on a ThreatDes, so each is guarded; an
                // entry with only a name prints as [info=name;].
                if (null != ti.rating) {
                    result.append("rating=" + ti.rating.toString() + ";");
                }
                if (null != ti.risk && ti.risk.size() > 0) {
                    for (String risk : ti.risk) {
                        result.append("risk=" + risk.toString() + ";");
                    }
                }
                if (null != ti.privacy && ti.privacy.size() > 0) {
                    for (String privacy : ti.privacy) {
                        result.append("privacy=" + privacy.toString() + ";");
                    }
                }
                result.append("]");
            }

            result.append("]");
        }

        if (null != malwareNames && malwareNames.size() > 0) {
            result.append("malwareNames=[" + malwareNames.toString());
            result.append("]");
        }

        result.append("]");

        return result.toString();
    }
}
