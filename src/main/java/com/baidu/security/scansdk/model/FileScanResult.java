/*
 * Carries the outcome of scanning one file path: a result code, the raw JSON reply kept as a
 * string, an overall risk grade and an optional list of per-threat details. It is Serializable,
 * and toString renders a bracketed key=value summary for logging, nesting one bracketed block per
 * threat.
 */
package com.baidu.security.scansdk.model;

import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.PrivacyType;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.Risk;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.RiskGrade;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.Style;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class FileScanResult implements Serializable {

    private static final long serialVersionUID = -2805157272724495156L;

    public String path;
    public int resultCode;
    public String jsonResult;
    public RiskGrade riskGrade;
    public List<FileScanResultThreatInfo> threatInfos;

    /**
     * Only the string form of the JSON is kept; a null JSONObject leaves jsonResult null, which
     * toString prints as jsonResult=null.
     */
    public FileScanResult(String path, int resultCode, JSONObject jsonResult) {
        this.path = path;
        this.resultCode = resultCode;
        if (null != jsonResult) {
            this.jsonResult = jsonResult.toString();
        } else {
            this.jsonResult = null;
        }
        // Every new result starts as SAFE; callers that find threats must raise riskGrade
        // themselves, and threatInfos stays null until it is assigned.
        this.riskGrade = RiskGrade.SAFE;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[");

        result.append("path=" + path + ";");
        result.append("resultCode=" + resultCode + ";");
        result.append("jsonResult=" + jsonResult + ";");
        result.append("riskGrade=" + riskGrade + ";");

        // Each threat prints its name, rating, privacies, risks, styles and actions, in that
        // order; description is never printed, and null or empty lists are skipped, so a threat
        // with only a name and a rating prints as [info=n;rating=...;].
        if (null != threatInfos && threatInfos.size() > 0) {
            result.append("threatInfos=[");
            for (FileScanResultThreatInfo ti : threatInfos) {
                result.append("[info=" + ti.name + ";");

                if (null != ti.rating) {
                    result.append("rating=" + ti.rating.toString() + ";");
                }
                if (null != ti.privacies && ti.privacies.size() > 0) {
                    for (PrivacyType privacy : ti.privacies) {
                        result.append("privacy=" + privacy.toString() + ";");
                    }
                }
                if (null != ti.risks && ti.risks.size() > 0) {
                    for (Risk risk : ti.risks) {
                        result.append("risk=" + risk.toString() + ";");
                    }
                }
                if (null != ti.styles && ti.styles.size() > 0) {
                    for (Style style : ti.styles) {
                        result.append("style=" + style.toString() + ";");
                    }
                }
                if (null != ti.actions && ti.actions.size() > 0) {
                    for (String action : ti.actions) {
                        result.append("action=" + action + ";");
                    }
                }
                result.append("]");
            }

            result.append("]");
        }

        result.append("]");

        return result.toString();
    }
}
