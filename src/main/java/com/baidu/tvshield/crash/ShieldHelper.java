/*
 * Routes calls into the native Engine and guards most of them with a per-feature call cap and a
 * crash marker file. Each capped method first asks checkLimit with its feature index, which counts
 * the call in ShieldPrefs and sends a usage report; it then sets that index to 1 in the ".meth"
 * file, calls the engine, and sets it back to 0. The static helpers take their context from
 * EngineImpl.mContext, so that must be set before they run. disableShield, reportStats and
 * reportCount write the same report channel and clear the stored counters.
 */
package com.baidu.tvshield.crash;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tvshield.x0.EngineImpl;
import com.baidu.tvshield.util.ReportRequest;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.core.storage.ShieldPrefs;
import com.baidu.tvshield.x0.jni.Engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper of sec
 */
public class ShieldHelper {

    /**
     * Volatile so that double-checked locking in getInstance never hands another thread a
     * half-built object.
     */
    private static volatile ShieldHelper instance;
    private Context context;

    /**
     * Engine.getInstance runs before the field is set, so the engine is created even if no later
     * method is called.
     */
    private ShieldHelper(Context ctx) {
        Engine.getInstance(ctx);
        this.context = ctx.getApplicationContext();
    }

    /**
     * Only the first caller's Context is used; later arguments are ignored once the instance
     * exists.
     */
    public static ShieldHelper getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ShieldHelper.class) {
                if (instance == null) {
                    instance = new ShieldHelper(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * The third engine argument is read from ShieldPrefs on every call, so a changed setting
     * applies on the next call; any Throwable is logged and turns into "".
     */
    public String computeHash(String secret, String key) {
        try {
            return Engine.getInstance(context).jsxqpv(secret, key, new ShieldPrefs(context).getPlc03Setting());
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return "";
        }
    }

    public String convertValue(String key) {
        try {
            return Engine.getInstance(context).ajdpb(key);
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return "";
        }
    }

    /**
     * Feature 5 follows the shared pattern: a call over the cap returns "" without touching the
     * engine or the marker file.
     */
    public String queryFeature5(String key) {
        try {
            if (ShieldHelper.checkLimit("5")) {
                return "";
            }
            Engine engine = Engine.getInstance(context);
            ShieldHelper.updateFlag(context, 5, 1);
            // If zximp throws, the reset below is skipped and character 5 of the marker file stays
            // 1.
            String result = engine.zximp(key);
            ShieldHelper.updateFlag(context, 5, 0);
            return result;
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return "";
        }
    }

    public String getFeature7() {
        try {
            if (ShieldHelper.checkLimit("7")) {
                return "";
            }
            Engine engine = Engine.getInstance(context);
            ShieldHelper.updateFlag(context, 7, 1);
            String result = engine.qqkz();
            ShieldHelper.updateFlag(context, 7, 0);
            return result;
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return "";
        }
    }

    public String getFeature8() {
        try {
            if (ShieldHelper.checkLimit("8")) {
                return "";
            }
            Engine engine = Engine.getInstance(context);
            ShieldHelper.updateFlag(context, 8, 1);
            String result = engine.jsuan();
            ShieldHelper.updateFlag(context, 8, 0);
            return result;
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return "";
        }
    }

    /**
     * The static byte helpers work like the string ones but return a zero-length array when capped
     * or on failure, so callers cannot tell those two cases apart from an empty result.
     */
    public static byte[] encryptBytes(byte[] rt, byte[] key) {
        try {
            if (ShieldHelper.checkLimit("9")) {
                return new byte[0];
            }
            ShieldHelper.updateFlag(EngineImpl.mContext, 9, 1);
            byte[] bArr = Engine.ac(rt, key);
            ShieldHelper.updateFlag(EngineImpl.mContext, 9, 0);
            return bArr;
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return new byte[0];
        }
    }

    public static byte[] decryptBytes(byte[] ad, byte[] key) {
        try {
            if (ShieldHelper.checkLimit("10")) {
                return new byte[0];
            }
            ShieldHelper.updateFlag(EngineImpl.mContext, 10, 1);
            byte[] bArr = Engine.dc(ad, key);
            ShieldHelper.updateFlag(EngineImpl.mContext, 10, 0);
            return bArr;
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return new byte[0];
        }
    }

    public static byte[] encryptArray(byte[] os, byte[] key) {
        try {
            if (ShieldHelper.checkLimit("11")) {
                return new byte[0];
            }
            ShieldHelper.updateFlag(EngineImpl.mContext, 11, 1);
            byte[] bArr = Engine.ar(os, key);
            ShieldHelper.updateFlag(EngineImpl.mContext, 11, 0);
            return bArr;
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return new byte[0];
        }
    }

    public static byte[] decryptArray(byte[] ds, byte[] key) {
        try {
            if (ShieldHelper.checkLimit("12")) {
                return new byte[0];
            }
            ShieldHelper.updateFlag(EngineImpl.mContext, 12, 1);
            byte[] bArr = Engine.dr(ds, key);
            ShieldHelper.updateFlag(EngineImpl.mContext, 12, 0);
            return bArr;
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return new byte[0];
        }
    }


    public String getCmccValue() {
        try {
            if (ShieldHelper.checkLimit("23")) {
                return "";
            }
            // Here the marker is set before the engine instance is fetched, so a failure inside
            // Engine.getInstance also leaves character 23 at 1.
            ShieldHelper.updateFlag(EngineImpl.mContext, 23, 1);
            Engine engine = Engine.getInstance(context);
            String strInfo = engine.cmcc();
            ShieldHelper.updateFlag(EngineImpl.mContext, 23, 0);
            return strInfo;
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return "";
        }
    }

    public String getCrttValue() {
        try {
            if (ShieldHelper.checkLimit("24")) {
                return "";
            }
            ShieldHelper.updateFlag(EngineImpl.mContext, 24, 1);
            Engine engine = Engine.getInstance(context);
            String strInfo = engine.crtt();
            ShieldHelper.updateFlag(EngineImpl.mContext, 24, 0);
            return strInfo;
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return "";
        }
    }

    // Passes both strings joined by "|" and the two byte arrays to the native control call.
    public void sendJniControl(String startTime, String endTime, byte[] urls, byte[] patterns) {
        try {
            Engine engine = Engine.getInstance(context);
            // The order is reversed, so endTime "200" and startTime "100" are sent as "200|100".
            engine.jnictl(0x110000, endTime + "|" + startTime, urls, patterns);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    public byte[] getNativeBytes() {
        try {
            // When invokeNative fails it returns "", and this cast then throws ClassCastException,
            // which the catch logs before the empty array is returned.
            return (byte[]) invokeNative(0x110015, null, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return new byte[0];
    }

    // Generic native control call; returns "" on failure.
    public Object invokeNative(int type, Object p1, Object p2, Object p3) {
        try {
            Engine engine = Engine.getInstance(context);
            return engine.jnictl(type, p1, p2, p3);
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
        return "";
    }

    public String getPxValue() {
        try {
            if (ShieldHelper.checkLimit("25")) {
                return "";
            }
            ShieldHelper.updateFlag(EngineImpl.mContext, 25, 1);
            Engine engine = Engine.getInstance(context);
            String px = engine.px();
            ShieldHelper.updateFlag(EngineImpl.mContext, 25, 0);
            return px;
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
        return "";
    }

    public String getArrValue() {
        try {
            if (ShieldHelper.checkLimit("26")) {
                return "";
            }
            ShieldHelper.updateFlag(EngineImpl.mContext, 26, 1);
            Engine engine = Engine.getInstance(context);
            String arr = engine.arr();
            ShieldHelper.updateFlag(EngineImpl.mContext, 26, 0);
            return arr;
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
        return "";
    }

    public String transformValue(String encodeStr) {
        try {
            if (ShieldHelper.checkLimit("27")) {
                return "";
            }
            ShieldHelper.updateFlag(EngineImpl.mContext, 27, 1);
            Engine engine = Engine.getInstance(context);
            String value = engine.trut(encodeStr);
            ShieldHelper.updateFlag(EngineImpl.mContext, 27, 0);
            return value;
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
        return "";
    }

    /**
     * 检查是否超过单能力最大调用次数限制
     *
     * @param index 功能索引值
     * @return 是否超过调用次数限制 true-超过限制
     */
    public static boolean checkLimit(String index) {
        // With the native library failed to load, no cap applies and nothing is counted.
        if (Engine.sInitLibFail) {
            return false;
        }
        ShieldPrefs shieldPrefs = new ShieldPrefs(EngineImpl.mContext);
        // The cap applies only when it is switched on in ShieldPrefs.
        if (!shieldPrefs.getNaMLmEn()) {
            return false;
        }
        String mCount = shieldPrefs.getNaMSt();
        String mCurCount = shieldPrefs.getNaMCrCo();
        int times = shieldPrefs.getNaMLm();
        boolean exceed = false;
        try {
            JSONObject mCountJson = new JSONObject(mCount);
            // An empty stored counter string is replaced by thirty zero entries; text that fails
            // to parse gives null, and the optInt call then throws into the catch, so the call is
            // allowed.
            JSONObject mCurCountJson = loadJsonObject(shieldPrefs, mCurCount);
            int mCountFlag = mCountJson.optInt(index);
            int mCurValue = mCurCountJson.optInt(index);
            // Only indexes flagged 1 are capped; with a limit of 3 and a stored count of 2, the
            // count becomes 3 and is reported, and the next call finds 3 and is refused.
            if (mCountFlag == 1) {
                if (mCurValue < times) {
                    mCurCountJson.put(index, mCurValue + 1);
                    shieldPrefs.setNaMCrCo(mCurCountJson.toString());
                    reportTimes(EngineImpl.mContext, mCurValue + 1, index);
                } else {
                    exceed = true;
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return exceed;
    }

    /**
     * Returns freshly initialised counters for empty input, the parsed object otherwise, or null
     * if parsing throws.
     */
    private static JSONObject loadJsonObject(ShieldPrefs prefs, String value) {
        JSONObject re = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                re = new JSONObject(value);
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        } else {
            return initCounters(prefs);
        }
        return re;
    }

    //上报次数
    public static void reportTimes(Context cxt, int times, String index) {
        try {
            JSONArray array1 = new JSONArray();
            JSONObject object1 = new JSONObject();
            JSONObject object11 = new JSONObject();
            /*
             * e1 : 调用次数
             */
            object11.putOpt(String.valueOf(index), times);
            object1.put("e1", object11);
            array1.put(object1);
            ErrorLogger.report(cxt, new ReportRequest(), array1, "1001149");
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    //上报统计
    public static void reportStats(Context ct, String version) {
        try {
            ShieldPrefs prefs = new ShieldPrefs(ct);
            String flag = prefs.getNaMSt();
            String cur = prefs.getNaMCrCo();
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            // When both strings are empty, the report is still sent, with an empty array.
            if (!TextUtils.isEmpty(flag) || !TextUtils.isEmpty(cur)) {
                // Either value may still be empty; an empty one counts as no entries.
                JSONObject flagObject = TextUtils.isEmpty(flag) ? new JSONObject() : new JSONObject(flag);
                JSONObject curObject = TextUtils.isEmpty(cur) ? new JSONObject() : new JSONObject(cur);
                JSONObject countObject = new JSONObject();
                // Indexes 1 to 30 are checked; with flags {"5":1,"7":0} and counts {"5":4},
                // countObject becomes {"5":4}, and a flagged index with no count reports 0.
                for (int i = 0; i < 30; i++) {
                    int index = i + 1;
                    if (flagObject.optInt(String.valueOf(index)) == 1) {
                        countObject.put(String.valueOf(index), curObject.optInt(String.valueOf(index)));
                    }
                }
                // The counts are keyed by the version string given by the caller.
                object.put(version, countObject);
                array.put(object);
            }
            ErrorLogger.report(ct, new ReportRequest(), array, "1001149");
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
    }

    //上报启动及实例化次数
    public static void reportCount(Context cxt, int count) {
        try {
            JSONArray array1 = new JSONArray();
            JSONObject object1 = new JSONObject();
            JSONObject object11 = new JSONObject();
            object11.putOpt("times", count);
            object1.put("e3", object11);
            array1.put(object1);
            ErrorLogger.report(cxt, new ReportRequest(), array1, "1001149");
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Writes keys "1" to "30", all 0, back to ShieldPrefs so that later calls read them as the
     * stored counts.
     */
    private static JSONObject initCounters(ShieldPrefs shieldPrefs) {
        JSONObject flagObject = new JSONObject();
        for (int i = 0; i < 30; i++) {
            int index = i + 1;
            try {
                flagObject.put(String.valueOf(index), 0);
            } catch (Throwable t) {
                ErrorLogger.log(t);
            }
        }
        shieldPrefs.setNaMCrCo(flagObject.toString());
        return flagObject;
    }

    /**
     * 关闭sec：标记引擎加载失败，上报统计，并清空次数控制与实例化计数
     */
    public static void disableShield(Context cxt, String version) {
        ShieldPrefs prefs = new ShieldPrefs(cxt);
        Engine.mInitLibFail = 1;
        prefs.setLsEnST(1);
        // Stats are reported before the counter and flag strings are blanked, so the report still
        // carries the counts gathered so far.
        ShieldHelper.reportStats(cxt, version);
        prefs.setNaMSt("");
        prefs.setNaRawSt("");
        prefs.setLoadSFT(0);
        prefs.setNaMCrCo("");
    }

    /**
     * Rewrites the first line of files/.meth with the character at position index replaced by the
     * decimal text of value; nothing happens if the file is absent.
     */
    private static void updateFlag(Context context, int index, int value) {
        try {
            String metPath = context.getFilesDir().getAbsolutePath() + File.separator + ".meth";
            File bf = new File(metPath);
            if (bf.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(bf));
                String str = reader.readLine();
                reader.close();
                char[] ch = str.toCharArray();
                StringBuffer buf = new StringBuffer();
                // Only existing positions are rewritten, so an index at or past the line length
                // leaves the line unchanged; for "0000000" with index 5 and value 1 the result is
                // "0000010".
                for (int j = 0; j < ch.length; j++) {
                    if (j == index) {
                        buf.append(value);
                    } else {
                        buf.append(ch[j]);
                    }
                }
                FileOutputStream outputStream = new FileOutputStream(bf);
                outputStream.write(buf.toString().getBytes());
                outputStream.flush();
                outputStream.close();
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }
}
