/*
 * Holds one threat finding for a scanned file and turns numeric codes into typed values. Each code
 * indexes one of the static description tables, and the text found there is compared with the
 * string constants to pick a value from LocalScanEngineConstant. If a table is null, the text
 * becomes "", so nothing matches. The rating falls back to SAFE, while the list converters return
 * null for null or empty input and drop codes whose text matches no constant.
 */
package com.baidu.security.scansdk.model;

import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.PrivacyType;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.Risk;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.RiskGrade;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant.Style;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileScanResultThreatInfo implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances still be read after rebuilds, as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = 1662291241342080330L;

    public String name;
    public String description;
    public RiskGrade rating;
    public List<PrivacyType> privacies;
    public List<Risk> risks;
    public List<Style> styles;
    /**
     * Unlike the other lists, actions keeps raw table text rather than an enum, which matches what
     * actionsToString produces.
     */
    public List<String> actions;

    /**
     * These constants are the exact texts the description tables must hold; matching uses equals,
     * so case and spelling must agree exactly (for example "malicious" would not match).
     */
    public static final String SECURITY_LEVEL_MALICIOUS = "Malicious";
    public static final String SECURITY_LEVEL_HIGH_RISK = "HighRisk";
    public static final String SECURITY_LEVEL_LOW_RISK = "LowRisk";

    public static final String PRIVACY_BOOK_MARK = "BookMark";
    public static final String PRIVACY_LOCATION = "Location";
    public static final String PRIVACY_SMS = "SMS";
    public static final String PRIVACY_AUDIO_VIDEO = "Audio/Video";
    public static final String PRIVACY_CONTACT = "Contact";
    public static final String PRIVACY_CALENDAR = "Calendar";
    public static final String PRIVACY_IDENTITY = "Identity";

    public static final String RISK_PRIVACY = "Privacy";
    public static final String RISK_PAYMENT = "Payment";
    public static final String RISK_REMOTE = "Remote";
    public static final String RISK_SPREAD = "Spread";
    public static final String RISK_EXPENSE = "Expense";
    public static final String RISK_SYSTEM = "System";
    public static final String RISK_FRAUD = "Fraud";
    public static final String RISK_ROGUE = "Rogue";

    public static final String STYLE_SHORTCUT = "ShortcutAd";
    public static final String STYLE_NOTIFICATION = "NotificationAd";
    public static final String STYLE_BANNER = "BannerAd";
    public static final String STYLE_OFFER_WALL = "OfferWallAd";
    public static final String STYLE_POP = "PopAd";

    /**
     * Each table is indexed directly by code and is shared by every instance; each code passed to
     * a converter must be a valid index into a non-null table, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static String[] sDescRating = null;
    private static String[] sDescPrivacy = null;
    private static String[] sDescRisk = null;
    private static String[] sDescStyle = null;
    private static String[] sDescAction = null;

    /**
     * Copies table text verbatim, one entry per code and in input order. If sDescAction is null or
     * empty, the result is an empty list rather than null. Example: codes {2,0} with table
     * {"a","b","c"} give ["c","a"].
     */
    private List<String> actionsToString(int[] actions) {
        if (null == actions || actions.length == 0) {
            return null;
        }

        List<String> actionList = new ArrayList<String>();
        for (int code : actions) {
            if (null != sDescAction && sDescAction.length > 0) {
                actionList.add(sDescAction[code]);
            }
        }

        return actionList;
    }

    /**
     * Output order follows the input and duplicates are kept, but unmatched codes are skipped, so
     * the list can be shorter than the input. Example: codes whose texts are "PopAd" and "Video"
     * give [POP_AD].
     */
    private List<Style> stylesToEnum(int[] styles) {
        if (null == styles || styles.length == 0) {
            return null;
        }

        List<Style> styleList = new ArrayList<Style>();
        for (int code : styles) {
            String text;
            if (null != sDescStyle) {
                text = sDescStyle[code];
            } else {
                text = "";
            }

            if (STYLE_BANNER.equals(text)) {
                styleList.add(Style.BANNER_AD);
            } else if (STYLE_NOTIFICATION.equals(text)) {
                styleList.add(Style.NOTIFICATION_AD);
            } else if (STYLE_OFFER_WALL.equals(text)) {
                styleList.add(Style.OFFER_WALL_AD);
            } else if (STYLE_POP.equals(text)) {
                styleList.add(Style.POP_AD);
            } else if (STYLE_SHORTCUT.equals(text)) {
                styleList.add(Style.SHORTCUT_AD);
            }
        }
        return styleList;
    }

    /**
     * Never returns null: any text other than the three levels, including "" from a null table,
     * yields SAFE. Example: with table {"Safe","LowRisk"}, code 1 gives LOW_RISK and code 0 gives
     * SAFE.
     */
    public static RiskGrade ratingToEnum(int code) {
        String text;
        if (null != sDescRating) {
            text = sDescRating[code];
        } else {
            text = "";
        }

        if (SECURITY_LEVEL_MALICIOUS.equals(text)) {
            return RiskGrade.MALICIOUS;
        } else if (SECURITY_LEVEL_HIGH_RISK.equals(text)) {
            return RiskGrade.HIGH_RISK;
        } else if (SECURITY_LEVEL_LOW_RISK.equals(text)) {
            return RiskGrade.LOW_RISK;
        }

        return RiskGrade.SAFE;
    }

    /**
     * Same lookup-and-match scheme as stylesToEnum, applied to the privacy table and PRIVACY_
     * constants; "Audio/Video" must match with its slash.
     */
    private static List<PrivacyType> privacyToEnum(int[] privacies) {
        if (null == privacies || privacies.length == 0) {
            return null;
        }

        List<PrivacyType> privacyList = new ArrayList<PrivacyType>();
        for (int code : privacies) {
            String text;
            if (null != sDescPrivacy) {
                text = sDescPrivacy[code];
            } else {
                text = "";
            }

            if (PRIVACY_BOOK_MARK.equals(text)) {
                privacyList.add(PrivacyType.BOOK_MARK);
            } else if (PRIVACY_LOCATION.equals(text)) {
                privacyList.add(PrivacyType.LOCATION);
            } else if (PRIVACY_SMS.equals(text)) {
                privacyList.add(PrivacyType.SMS);
            } else if (PRIVACY_AUDIO_VIDEO.equals(text)) {
                privacyList.add(PrivacyType.AUDIO_VIDEO);
            } else if (PRIVACY_CONTACT.equals(text)) {
                privacyList.add(PrivacyType.CONTACT);
            } else if (PRIVACY_CALENDAR.equals(text)) {
                privacyList.add(PrivacyType.CALENDAR);
            } else if (PRIVACY_IDENTITY.equals(text)) {
                privacyList.add(PrivacyType.IDENTITY);
            }
        }

        return privacyList;
    }

    /**
     * Same scheme over the risk table and the eight RISK_ constants; a non-empty input in which no
     * code matches returns an empty list, not null.
     */
    private static List<Risk> riskToEnum(int[] risks) {
        if (null == risks || risks.length == 0) {
            return null;
        }

        List<Risk> riskList = new ArrayList<Risk>();
        for (int code : risks) {
            String text;
            if (null != sDescRisk) {
                text = sDescRisk[code];
            } else {
                text = "";
            }

            if (RISK_PRIVACY.equals(text)) {
                riskList.add(Risk.PRIVACY);
            } else if (RISK_PAYMENT.equals(text)) {
                riskList.add(Risk.PAYMENT);
            } else if (RISK_REMOTE.equals(text)) {
                riskList.add(Risk.REMOTE);
            } else if (RISK_SPREAD.equals(text)) {
                riskList.add(Risk.SPREAD);
            } else if (RISK_EXPENSE.equals(text)) {
                riskList.add(Risk.EXPENSE);
            } else if (RISK_SYSTEM.equals(text)) {
                riskList.add(Risk.SYSTEM);
            } else if (RISK_FRAUD.equals(text)) {
                riskList.add(Risk.FRAUD);
            } else if (RISK_ROGUE.equals(text)) {
                riskList.add(Risk.ROGUE);
            }
        }

        return riskList;
    }
}
