/*
 * Stores settings, counters, timestamps and device identifiers in five SharedPreferences files
 * that are opened once in the constructor, each with a single editor reused by every write to that
 * file. Most methods read or write one key. A getter returns the stored value or a hard-coded
 * default, and a setter puts the value and writes it at once: with commit, or with apply for a few
 * frequently updated counters. Several getters parse JSON text kept under "plc" keys in the main
 * file and take fields from the object under "5", falling back to defaults on any failure. The
 * aid, mac, imei, ROM name and ROM version entries, and their "l_"-prefixed copies, are stored
 * AES-encrypted and Base64-encoded through the private encrypt and decrypt helpers, and a stored
 * value that does not decrypt is re-saved in encrypted form when it is read.
 */
package com.baidu.tvshield.core.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.tvshield.util.AesCipher;
import com.baidu.tvshield.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShieldPrefs {
    /**
     * Backs the file "tvgzpfc", which holds nearly every key in this class; mainEditor below is
     * the one editor shared by all writes to it.
     */
    private SharedPreferences mainPrefs;
    private SharedPreferences.Editor mainEditor;
    /**
     * Backs "retvshield_po_rt"; the connection list, net, package and al_da getters read from this
     * file.
     */
    private SharedPreferences retPrefs;
    private SharedPreferences.Editor retEditor;
    /**
     * Backs "leroadtvshieldcfg"; holds "sgud", both rpnewuid entries and a "hac" flag separate
     * from the one in the main file.
     */
    private SharedPreferences cfgPrefs;
    private SharedPreferences.Editor cfgEditor;
    /**
     * Backs "tvfffppcfg"; only the g_u_tk_ti timestamp is kept here.
     */
    private SharedPreferences ffPrefs;
    private SharedPreferences.Editor ffEditor;
    private Context context;
    /**
     * Backs "sapi_system"; read only by getEnCurrentAccount.
     */
    private SharedPreferences systemPrefs;
    private SharedPreferences.Editor systemEditor;

    /**
     * Each file is opened with MODE_MULTI_PROCESS, which asks the platform to reload the file when
     * another process has changed it. One editor per file is created here and kept for the
     * object's lifetime. If any call throws, the error is logged, and every field assigned after
     * the failing call keeps its null default.
     */
    public ShieldPrefs(Context context) {
        try {
            this.context = context;
            mainPrefs = context.getSharedPreferences("tvgzpfc", Context.MODE_MULTI_PROCESS);
            mainEditor = mainPrefs.edit();
            retPrefs = context.getSharedPreferences("retvshield_po_rt", Context.MODE_MULTI_PROCESS);
            retEditor = retPrefs.edit();
            cfgPrefs = context.getSharedPreferences("leroadtvshieldcfg", Context.MODE_MULTI_PROCESS);
            cfgEditor = cfgPrefs.edit();
            ffPrefs = context.getSharedPreferences("tvfffppcfg", Context.MODE_MULTI_PROCESS);
            ffEditor = ffPrefs.edit();
            systemPrefs = context.getSharedPreferences("sapi_system", Context.MODE_MULTI_PROCESS);
            systemEditor = systemPrefs.edit();
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
    }


    /**
     * writeString, writeText and writeValue are identical. Each puts a string under the caller's
     * key in the main file and commits synchronously, so the three share one key space, and any of
     * the three read methods returns what any of them wrote.
     */
    public void writeString(String paramString1, String paramString2) {
        mainEditor.putString(paramString1, paramString2);
        mainEditor.commit();
    }

    /**
     * Returns "" for a missing key, so a caller cannot tell an absent entry from a stored empty
     * string.
     */
    public String readString(String paramString) {
        return mainPrefs.getString(paramString, "");
    }

    public void writeText(String paramString1, String paramString2) {
        mainEditor.putString(paramString1, paramString2);
        mainEditor.commit();
    }

    /**
     * Same lookup as readString and readValue: main file, "" when absent.
     */
    public String readText(String paramString) {
        return mainPrefs.getString(paramString, "");
    }

    public void writeValue(String paramString1, String paramString2) {
        mainEditor.putString(paramString1, paramString2);
        mainEditor.commit();
    }

    public String readValue(String paramString) {
        return mainPrefs.getString(paramString, "");
    }

    /**
     * Puts the caller's entry and the batch count under "l_b_t_c_s" in one commit, so both values
     * are written together; getLastBatchCount reads that count back.
     */
    public void saveWithBatchCount(String paramString1, String paramString2, String paramString3) {
        this.mainEditor.putString(paramString1, paramString2);
        this.mainEditor.putString("l_b_t_c_s", paramString3);
        this.mainEditor.commit();
    }

    /**
     * Same lookup as readString, but a missing key yields the string "1" instead of "".
     */
    public String readDefaultOne(String paramString) {
        return this.mainPrefs.getString(paramString, "1");
    }

    /**
     * The count is kept as a string; with nothing saved it returns "0", not "".
     */
    public String getLastBatchCount() {
        return this.mainPrefs.getString("l_b_t_c_s", "0");
    }

    /**
     * Stored as an int under "rst"; getResetState returns 0 until this is first called.
     */
    public void setResetState(int paramInt) {
        this.mainEditor.putInt("rst", paramInt);
        this.mainEditor.commit();
    }

    public int getResetState() {
        return this.mainPrefs.getInt("rst", 0);
    }

    /**
     * "pao" and "paof" are written here but read by no getter in this class.
     */
    public void setPao(int paramInt) {
        this.mainEditor.putInt("pao", paramInt);
        this.mainEditor.commit();
    }

    public void setPaoFlag(int paramInt) {
        this.mainEditor.putInt("paof", paramInt);
        this.mainEditor.commit();
    }

    public void setPaoOnWf(int paramInt) {
        this.mainEditor.putInt("paoon_wf", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Defaults to 1 when setPaoOnWf has never run.
     */
    public int getPaoOnWf() {
        return this.mainPrefs.getInt("paoon_wf", 1);
    }

    public void setPaoOnWLo(int paramInt) {
        this.mainEditor.putInt("paoon_wLo", paramInt);
        this.mainEditor.commit();
    }

    public void setPaoOnFsr(int paramInt) {
        this.mainEditor.putInt("paoon_fsr", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Defaults to 3 when unset.
     */
    public int getPaoOnFsr() {
        return this.mainPrefs.getInt("paoon_fsr", 3);
    }

    public void setPaoOnOvtsj(int paramInt) {
        this.mainEditor.putInt("paoon_ovtsj", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Defaults to 5 when unset.
     */
    public int getPaoOnOvtsj() {
        return this.mainPrefs.getInt("paoon_ovtsj", 5);
    }

    /**
     * Defaults to 24 when unset; setPaoOnNtfsj below writes the same key.
     */
    public int getPaoOnNtfsj() {
        return this.mainPrefs.getInt("paoon_ntfsj", 24);
    }

    public void setPaoOnNtfsj(int paramInt) {
        this.mainEditor.putInt("paoon_ntfsj", paramInt);
        this.mainEditor.commit();
    }

    public void setPaoOnWLoR(int paramInt) {
        this.mainEditor.putInt("paoon_wLoR", paramInt);
        this.mainEditor.commit();
    }

    public void setPaoOnWLoT(int paramInt) {
        this.mainEditor.putInt("paoon_wLoT", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Writes "paoon_rrrin", a different key from "paoon_rrrtw", which getPaoOnRrrTw reads, so this
     * flag does not affect that getter.
     */
    public void setPaoOnRrrIn(boolean paramBoolean) {
        this.mainEditor.putBoolean("paoon_rrrin", paramBoolean);
        this.mainEditor.commit();
    }

    /**
     * Defaults to true, so the flag counts as on until setPaoOnRrrTw(false) is stored.
     */
    public boolean getPaoOnRrrTw() {
        return this.mainPrefs.getBoolean("paoon_rrrtw", true);
    }

    public void setPaoOnRrrTw(boolean paramBoolean) {
        this.mainEditor.putBoolean("paoon_rrrtw", paramBoolean);
        this.mainEditor.commit();
    }

    public void setPaoFavWf(int paramInt) {
        this.mainEditor.putInt("paofav_wf", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Defaults to 60 when unset.
     */
    public int getPaoFavWf() {
        return this.mainPrefs.getInt("paofav_wf", 60);
    }

    /**
     * Long value; getRepfWf returns 0 until this is first called.
     */
    public void setRepfWf(long paramLong) {
        this.mainEditor.putLong("repf_wf", paramLong);
        this.mainEditor.commit();
    }

    public long getRepfWf() {
        return this.mainPrefs.getLong("repf_wf", 0L);
    }

    /**
     * Main-file "hac" flag. getHacCfg reads a key with the same name from the cfg file with the
     * opposite default, so the two are independent.
     */
    public void setHac(boolean paramBoolean) {
        this.mainEditor.putBoolean("hac", paramBoolean);
        this.mainEditor.commit();
    }

    public boolean getHac() {
        return this.mainPrefs.getBoolean("hac", false);
    }

    /**
     * "upcu_c" is written here and read by no getter in this class.
     */
    public void setUpcuC(boolean paramBoolean) {
        this.mainEditor.putBoolean("upcu_c", paramBoolean);
        this.mainEditor.commit();
    }

    public void setAss(int paramInt) {
        this.mainEditor.putInt("ass", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Defaults to -1 rather than 0, so a never-set value can be told apart from a stored 0.
     */
    public int getAss() {
        return this.mainPrefs.getInt("ass", -1);
    }

    /**
     * Long timestamp-style value, 0 until setAlLastCltTime stores one.
     */
    public long getAlLastCltTime() {
        return this.mainPrefs.getLong("al_l_clt_time", 0L);
    }

    public void setAlLastCltTime(long paramLong) {
        this.mainEditor.putLong("al_l_clt_time", paramLong);
        this.mainEditor.commit();
    }

    /**
     * The second and primary app flags use separate keys and both default to false.
     */
    public boolean getAlIsSecondAppOp() {
        return this.mainPrefs.getBoolean("al_is_s_app_op", false);
    }

    public void setAlIsSecondAppOp(boolean paramBoolean) {
        this.mainEditor.putBoolean("al_is_s_app_op", paramBoolean);
        this.mainEditor.commit();
    }

    public boolean getAlIsPrimaryAppOp() {
        return this.mainPrefs.getBoolean("al_is_p_app_op", false);
    }

    public void setAlIsPrimaryAppOp(boolean paramBoolean) {
        this.mainEditor.putBoolean("al_is_p_app_op", paramBoolean);
        this.mainEditor.commit();
    }

    /**
     * The first and not-first pairs below each use their own key, so setting one never changes the
     * other; both default to 1 here.
     */
    public int getAlFirstCltDlTime() {
        return this.mainPrefs.getInt("al_f_clt_dl_t", 1);
    }

    public void setAlFirstCltDlTime(int paramInt) {
        this.mainEditor.putInt("al_f_clt_dl_t", paramInt);
        this.mainEditor.commit();
    }

    public int getAlNotFirstCltDlTime() {
        return this.mainPrefs.getInt("al_not_f_clt_dl_t", 1);
    }

    public void setAlNotFirstCltDlTime(int paramInt) {
        this.mainEditor.putInt("al_not_f_clt_dl_t", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Defaults to 30 when unset, as does the matching not-first count.
     */
    public int getAlFirstCltCpuAlCount() {
        return this.mainPrefs.getInt("al_f_clt_cpu_al_ct", 30);
    }

    public void setAlFirstCltCpuAlCount(int paramInt) {
        this.mainEditor.putInt("al_f_clt_cpu_al_ct", paramInt);
        this.mainEditor.commit();
    }

    public int getAlNotFirstCltCpuAlCount() {
        return this.mainPrefs.getInt("al_not_f_clt_cpu_al_ct", 30);
    }

    public void setAlNotFirstCltCpuAlCount(int paramInt) {
        this.mainEditor.putInt("al_not_f_clt_cpu_al_ct", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Defaults to 20; its setter is setAlFirstCltRamAlCount further down, which writes the same
     * "al_f_clt_ram_al_ct" key.
     */
    public int getAlFirstCltRamAlCount() {
        return this.mainPrefs.getInt("al_f_clt_ram_al_ct", 20);
    }

    /**
     * Pairs with getAlFirstCltFailRtCount, which defaults to 10.
     */
    public void setAlFirstCltFailRtCount(int paramInt) {
        this.mainEditor.putInt("al_f_clt_fail_rt_ct", paramInt);
        this.mainEditor.commit();
    }

    public int getAlFirstCltFailRtCount() {
        return this.mainPrefs.getInt("al_f_clt_fail_rt_ct", 10);
    }

    /**
     * Pairs with getAlFirstCltFailRtCountItl, which defaults to 30.
     */
    public void setAlFirstCltFailRtCountItl(int paramInt) {
        this.mainEditor.putInt("al_f_clt_fail_rt_ct_itl", paramInt);
        this.mainEditor.commit();
    }

    public int getAlFirstCltFailRtCountItl() {
        return this.mainPrefs.getInt("al_f_clt_fail_rt_ct_itl", 30);
    }

    public void setAlNotFirstCltFailRtCount(int paramInt) {
        this.mainEditor.putInt("al_not_f_clt_fail_rt_ct", paramInt);
        this.mainEditor.commit();
    }

    public int getAlNotFirstCltFailRtCount() {
        return this.mainPrefs.getInt("al_not_f_clt_fail_rt_ct", 10);
    }

    /**
     * The key "al_not_f_clt_fail_rt_itl" has no "_ct" unlike the first-collection key, and this
     * setter and its getter agree on it.
     */
    public void setAlNotFirstCltFailRtItl(int paramInt) {
        this.mainEditor.putInt("al_not_f_clt_fail_rt_itl", paramInt);
        this.mainEditor.commit();
    }

    public int getAlNotFirstCltFailRtItl() {
        return this.mainPrefs.getInt("al_not_f_clt_fail_rt_itl", 30);
    }

    /**
     * Writes the key that getAlFirstCltRamAlCount reads.
     */
    public void setAlFirstCltRamAlCount(int paramInt) {
        this.mainEditor.putInt("al_f_clt_ram_al_ct", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Uses the key "al_not_al_f_clt_ram_al_ct", which is separate from the first-collection RAM
     * key; defaults to 20.
     */
    public int getAlNotAlFirstCltRamAlCount() {
        return mainPrefs.getInt("al_not_al_f_clt_ram_al_ct", 20);
    }

    public void setAlNotAlFirstCltRamAlCount(int paramInt) {
        mainEditor.putInt("al_not_al_f_clt_ram_al_ct", paramInt);
        mainEditor.commit();
    }

    /**
     * The interval getters from here down to getAlAAtimeItl default to 1440, 1440, 1440, 4320 and
     * 10080 in turn.
     */
    public int getAlCltStateAItl() {
        return this.mainPrefs.getInt("al_clt_state_a_itl", 1440);
    }

    public void setAlCltStateAItl(int paramInt) {
        this.mainEditor.putInt("al_clt_state_a_itl", paramInt);
        this.mainEditor.commit();
    }

    public int getAlCltStateDisaItl() {
        return this.mainPrefs.getInt("al_clt_state_disa_itl", 1440);
    }

    public void setAlCltStateDisaItl(int paramInt) {
        this.mainEditor.putInt("al_clt_state_disa_itl", paramInt);
        this.mainEditor.commit();
    }

    public int getAlAFItl() {
        return this.mainPrefs.getInt("al_a_f_itl", 1440);
    }

    public void setAlAFItl(int paramInt) {
        this.mainEditor.putInt("al_a_f_itl", paramInt);
        this.mainEditor.commit();
    }

    public int getAlASItl() {
        return this.mainPrefs.getInt("al_a_s_itl", 4320);
    }

    public void setAlASItl(int paramInt) {
        this.mainEditor.putInt("al_a_s_itl", paramInt);
        this.mainEditor.commit();
    }

    public int getAlAAtimeItl() {
        return this.mainPrefs.getInt("al_a_atime_itl", 10080);
    }

    public void setAlAAtimeItl(int paramInt) {
        this.mainEditor.putInt("al_a_atime_itl", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Defaults to 1 when setAlCltState has never run.
     */
    public int getAlCltState() {
        return this.mainPrefs.getInt("al_clt_state", 1);
    }

    public void setAlCltState(int paramInt) {
        this.mainEditor.putInt("al_clt_state", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Defaults to 1 when unset.
     */
    public int getAlCltACount() {
        return this.mainPrefs.getInt("al_clt_a_count", 1);
    }

    public void setAlCltACount(int paramInt) {
        this.mainEditor.putInt("al_clt_a_count", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Defaults to 180 when unset.
     */
    public int getPlPPItl() {
        return this.mainPrefs.getInt("pl_p_p_itl", 180);
    }

    public void setPlPPItl(int paramInt) {
        this.mainEditor.putInt("pl_p_p_itl", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Returns 0 until setPlLPPt stores a value.
     */
    public long getPlLPPt() {
        return this.mainPrefs.getLong("pl_l_p_p_t", 0L);
    }

    public void setPlLPPt(long paramLong) {
        this.mainEditor.putLong("pl_l_p_p_t", paramLong);
        this.mainEditor.commit();
    }

    public boolean getAlIsSecondFin() {
        return this.mainPrefs.getBoolean("al_is_second_fin", false);
    }

    public void setAlIsSecondFin(boolean paramBoolean) {
        this.mainEditor.putBoolean("al_is_second_fin", paramBoolean);
        this.mainEditor.commit();
    }

    /**
     * Defaults to true, so the first-collection flag holds until setAlIsFirstClt(false) is stored.
     */
    public boolean getAlIsFirstClt() {
        return this.mainPrefs.getBoolean("al_is_f_clt", true);
    }

    public void setAlIsFirstClt(boolean paramBoolean) {
        this.mainEditor.putBoolean("al_is_f_clt", paramBoolean);
        this.mainEditor.commit();
    }

    /**
     * Stores the flag together with the current wall-clock time in milliseconds under "s_p_p_t",
     * both in one commit.
     */
    public void setSPhPl(boolean paramBoolean) {
        this.mainEditor.putBoolean("s_ph_pl", paramBoolean);
        this.mainEditor.putLong("s_p_p_t", System.currentTimeMillis());
        this.mainEditor.commit();
    }

    /**
     * Read from the ret file, not the main file; defaults to 7.
     */
    public int getReNetOver() {
        return this.retPrefs.getInt("re_net_over", 7);
    }

    /**
     * Main-file long, 0 when unset.
     */
    public long getGShDwTi() {
        return this.mainPrefs.getLong("g_sh_dw_ti", 0L);
    }

    /**
     * The three "g_" flags below all default to true.
     */
    public boolean getGAFt() {
        return this.mainPrefs.getBoolean("g_a_ft", true);
    }

    public void setGAFt(boolean paramBoolean) {
        this.mainEditor.putBoolean("g_a_ft", paramBoolean);
        this.mainEditor.commit();
    }

    public boolean getGAlClAg() {
        return this.mainPrefs.getBoolean("g_al_cl_ag", true);
    }

    public void setGAlClAg(boolean paramBoolean) {
        this.mainEditor.putBoolean("g_al_cl_ag", paramBoolean);
        this.mainEditor.commit();
    }

    public boolean getGAIc() {
        return this.mainPrefs.getBoolean("g_a_ic", true);
    }

    public void setGAIc(boolean paramBoolean) {
        this.mainEditor.putBoolean("g_a_ic", paramBoolean);
        this.mainEditor.commit();
    }

    /**
     * Free-form string; getUCs returns "" when unset.
     */
    public void setUCs(String paramString) {
        this.mainEditor.putString("u_c_s", paramString);
        this.mainEditor.commit();
    }

    public String getUCs() {
        return this.mainPrefs.getString("u_c_s", "");
    }

    /**
     * Parses the ret file's "re_con" string into TokenInfo entries. It returns null when the entry
     * is missing or empty, and otherwise a list that may be empty.
     */
    public List<TokenInfo> getConnectionList() {
        String str = this.retPrefs.getString("re_con", "");
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        List<TokenInfo> localArrayList = new ArrayList<>();
        try {
            // Splits on the literal "||"; the bars are escaped because split takes a regex.
            // "a||||b" gives "a", "" and "b".
            String[] arrayOfString = str.split("\\|\\|");
            for (int i = 0; i < arrayOfString.length; i++) {
                String _str = arrayOfString[i];
                // Empty pieces, such as the middle one in the example above, are skipped rather
                // than passed to parse.
                if (TextUtils.isEmpty(_str)) {
                    continue;
                }
                // A piece that TokenInfo.parse cannot turn into an entry comes back null and is
                // dropped, so one bad piece does not discard the others.
                TokenInfo _tokenInfo = TokenInfo.parse(_str);
                if (_tokenInfo != null) {
                    localArrayList.add(_tokenInfo);
                }
            }
        } catch (Throwable localThrowable) {
            // Entries collected before the throw stay in the list, so a failure part way returns a
            // partial list, not null.
            ErrorLogger.log(localThrowable);
        }
        return localArrayList;
    }

    /**
     * Read from the ret file, "" when absent.
     */
    public String getLiPkS() {
        return this.retPrefs.getString("li_pk_s", "");
    }

    /**
     * The caller's name is appended to a fixed prefix with no separator, so "abc" is stored under
     * "re_net_ali4_abc"; getNetAli4Value builds the same key.
     */
    public void setNetAli4Value(String paramString1, String paramString2) {
        this.mainEditor.putString("re_net_ali4_" + paramString1, paramString2);
        this.mainEditor.commit();
    }

    /**
     * Main-file lookup on the prefixed key, "" when absent.
     */
    public String getNetAli4Value(String paramString) {
        return this.mainPrefs.getString("re_net_ali4_" + paramString, "");
    }

    /**
     * Both this and getReACv read the ret file and return "" when absent.
     */
    public String getReALc() {
        return this.retPrefs.getString("re_a_lc", "");
    }

    public String getReACv() {
        return this.retPrefs.getString("re_a_cv", "");
    }

    /**
     * Cfg-file "hac", defaulting to true; the main-file getHac defaults to false.
     */
    public boolean getHacCfg() {
        return this.cfgPrefs.getBoolean("hac", true);
    }

    /**
     * Key is "al_da" with the argument appended directly, so "x" reads "al_dax" from the ret file.
     */
    public String getAlDaFor(String paramString) {
        return this.retPrefs.getString("al_da" + paramString, "");
    }

    /**
     * Key uses hyphens ("se-s-v"), unlike the underscored keys elsewhere.
     */
    public void setSeSV(String paramString) {
        this.mainEditor.putString("se-s-v", paramString);
        this.mainEditor.commit();
    }

    /**
     * Read from the system file; "" when absent.
     */
    public String getEnCurrentAccount() {
        return systemPrefs.getString("en_current_account", "");
    }

    public void setEvTT(String paramString) {
        this.mainEditor.putString("ev_t_t", paramString);
        this.mainEditor.commit();
    }

    public String getEvTT() {
        return this.mainPrefs.getString("ev_t_t", "");
    }

    /**
     * The event string entries below are plain main-file strings defaulting to "".
     */
    public void setEvtOBO(String paramString) {
        this.mainEditor.putString("evt_o_b_o", paramString);
        this.mainEditor.commit();
    }

    public String getEvtOBO() {
        return this.mainPrefs.getString("evt_o_b_o", "");
    }

    public void setSLPiNiIng(String paramString) {
        this.mainEditor.putString("s_l_pi_ni_ing", paramString);
        this.mainEditor.commit();
    }

    public String getSLPiNiIng() {
        return this.mainPrefs.getString("s_l_pi_ni_ing", "");
    }

    public void setSLPiNiIns(String paramString) {
        this.mainEditor.putString("s_l_pi_ni_ins", paramString);
        this.mainEditor.commit();
    }

    public String getSLPiNiIns() {
        return this.mainPrefs.getString("s_l_pi_ni_ins", "");
    }

    /**
     * Defaults to false when unset.
     */
    public boolean getIsReEdDuRt() {
        return this.mainPrefs.getBoolean("is_re_ed_du_rt", false);
    }

    public void setIsReEdDuRt(boolean paramBoolean) {
        this.mainEditor.putBoolean("is_re_ed_du_rt", paramBoolean);
        this.mainEditor.commit();
    }

    /**
     * The fp and al_e_f_rt longs below default to 0.
     */
    public long getFpORLt() {
        return this.mainPrefs.getLong("fp_o_r_l_t", 0L);
    }

    public void setFpORLt(long paramLong) {
        this.mainEditor.putLong("fp_o_r_l_t", paramLong);
        this.mainEditor.commit();
    }

    public void setAlEFRt(long paramLong) {
        this.mainEditor.putLong("al_e_f_rt", paramLong);
        this.mainEditor.commit();
    }

    public long getAlEFRt() {
        return this.mainPrefs.getLong("al_e_f_rt", 0L);
    }

    public void setAlARD(String paramString) {
        this.mainEditor.putString("al_a_r_d", paramString);
        this.mainEditor.commit();
    }

    public String getAlARD() {
        return this.mainPrefs.getString("al_a_r_d", "");
    }

    /**
     * Stored in the cfg file, not the main file, and committed through cfgEditor.
     */
    public void setSgud(String paramString) {
        this.cfgEditor.putString("sgud", paramString);
        this.cfgEditor.commit();
    }

    public String getSgud() {
        return this.cfgPrefs.getString("sgud", "");
    }

    /**
     * Defaults to 60 when unset.
     */
    public int getAlEvAlI() {
        return this.mainPrefs.getInt("al_ev_al_i", 60);
    }

    public void setAlEvAlI(int paramInt) {
        this.mainEditor.putInt("al_ev_al_i", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Stored with putInt and read with getInt, then widened to the long return type, so setAlUdAlI
     * must keep writing an int.
     */
    public long getAlUdAlI() {
        return this.mainPrefs.getInt("al_ud_al_i", 180);
    }

    /**
     * getAlEvAlC reads this key back with default 1; "al_ev_r_c" below is written but read by no
     * getter in this class.
     */
    public void setAlEvAlC(int paramInt) {
        this.mainEditor.putInt("al_ev_al_c", paramInt);
        this.mainEditor.commit();
    }

    public void setAlEvRC(int paramInt) {
        this.mainEditor.putInt("al_ev_r_c", paramInt);
        this.mainEditor.commit();
    }

    public int getAlEvAlC() {
        return this.mainPrefs.getInt("al_ev_al_c", 1);
    }

    public void setAlUdAlI(int paramInt) {
        this.mainEditor.putInt("al_ud_al_i", paramInt);
        this.mainEditor.commit();
    }

    public void setAlWfAlI(int paramInt) {
        this.mainEditor.putInt("al_wf_al_i", paramInt);
        this.mainEditor.commit();
    }

    /**
     * The wf and fp intervals both default to 180.
     */
    public int getAlWfAlI() {
        return this.mainPrefs.getInt("al_wf_al_i", 180);
    }

    public int getAlFpAlI() {
        return this.mainPrefs.getInt("al_fp_al_i", 180);
    }

    public void setAlFpAlI(int paramInt) {
        this.mainEditor.putInt("al_fp_al_i", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Reads the JSON text under "plc53", takes the object under "5", and returns the array named
     * by the argument. It returns null when the text is empty, when "5" or the named array is
     * missing, or when parsing throws.
     */
    public JSONArray getJsonArray(String paramString) {
        try {
            String _jsonString = readString("plc53");
            if (!TextUtils.isEmpty(_jsonString)) {
                JSONObject _jsonObject1 = new JSONObject(_jsonString);
                JSONObject jsonObject = _jsonObject1.optJSONObject("5");
                if (jsonObject != null) {
                    // optJSONArray returns null when the key is absent or holds something other
                    // than an array, so no extra check is needed here.
                    return jsonObject.optJSONArray(paramString);

                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
        return null;
    }

    public String getRpNewUid() {
        return this.cfgPrefs.getString("rpnewuid", "");
    }

    public void setRpNewUid(String paramString) {
        this.cfgEditor.putString("rpnewuid", paramString);
        this.cfgEditor.commit();
    }

    /**
     * Reads the encrypted "rpnewuidn" entry from the cfg file. Returns "" when the entry is absent
     * or cannot be decrypted. Unlike getAid, it never rewrites the stored value.
     */
    public String getRpNewUidN() {
        String str1 = cfgPrefs.getString("rpnewuidn", "");
        if (TextUtils.isEmpty(str1)) {
            return "";
        }
        try {
            // Decodes with flags 10, that is Base64.URL_SAFE | NO_WRAP, matching setRpNewUidN, and
            // uses the same literal key bytes as the private decrypt helper.
            return new String(AesCipher.decrypt("MzAyMTIxMDJkaWN1ZGlhYg==".getBytes(), Base64.decode(str1, 10), true), "UTF-8");
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
        return "";
    }

    /**
     * Writes to the cfg file. An empty or null argument stores "" as is, without encryption;
     * otherwise the UTF-8 bytes are encrypted and Base64-encoded with URL_SAFE | NO_WRAP.
     */
    public void setRpNewUidN(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            cfgEditor.putString("rpnewuidn", "");
            cfgEditor.commit();
        } else {
            try {
                String _str = new String(Base64.encode(AesCipher.encrypt("MzAyMTIxMDJkaWN1ZGlhYg==".getBytes(), paramString.getBytes("UTF-8")), 10), "UTF-8");
                cfgEditor.putString("rpnewuidn", _str);
                cfgEditor.commit();
            } catch (Throwable t) {
                // On failure nothing is committed, so the previously stored value stays in place.
                ErrorLogger.log(t);
            }
        }

    }

    /**
     * The collection switch defaults to true and the log switch below defaults to false.
     */
    public boolean getXgzClSw() {
        return this.mainPrefs.getBoolean("xgz_cl_sw", true);
    }

    public void setXgzClSw(boolean paramBoolean) {
        this.mainEditor.putBoolean("xgz_cl_sw", paramBoolean);
        this.mainEditor.commit();
    }

    public void setXgzLogClSw(boolean paramBoolean) {
        this.mainEditor.putBoolean("xgz_log_cl_sw", paramBoolean);
        this.mainEditor.commit();
    }

    public boolean getXgzLogClSw() {
        return this.mainPrefs.getBoolean("xgz_log_cl_sw", false);
    }

    /**
     * These "xgz" setters store longs or strings that no getter in this class reads back.
     */
    public void setXgzFtWlLastTime(long paramLong) {
        this.mainEditor.putLong("xgz_ft_wl_last_time", paramLong);
        this.mainEditor.commit();
    }

    public void setXgzWlUpIn(long paramLong) {
        this.mainEditor.putLong("xgz_wl_up_in", paramLong);
        this.mainEditor.commit();
    }

    public void setXgzWlReIn(String paramString) {
        this.mainEditor.putString("xgz_wl_re_in", paramString);
        this.mainEditor.commit();
    }

    public void setXgzCvMiReIn(long paramLong) {
        this.mainEditor.putLong("xgz_cv_mi_re_in", paramLong);
        this.mainEditor.commit();
    }

    /**
     * Defaults to 10 when unset.
     */
    public long getXgzCvMiReIn() {
        return this.mainPrefs.getLong("xgz_cv_mi_re_in", 10L);
    }

    public void setXgzCvUpIn(long paramLong) {
        this.mainEditor.putLong("xgz_cv_up_in", paramLong);
        this.mainEditor.commit();
    }

    /**
     * Defaults to 1440 when unset.
     */
    public long getXgzCvUpIn() {
        return this.mainPrefs.getLong("xgz_cv_up_in", 1440L);
    }

    public void setXgzCvCaIn(long paramLong) {
        this.mainEditor.putLong("xgz_cv_ca_in", paramLong);
        this.mainEditor.commit();
    }

    public void setXgzJsAlTs(long paramLong) {
        this.mainEditor.putLong("xgz_js_al_ts", paramLong);
        this.mainEditor.commit();
    }

    public long getXgzJsAlTs() {
        return this.mainPrefs.getLong("xgz_js_al_ts", 0L);
    }

    public void setXgzCvReIn(String paramString) {
        this.mainEditor.putString("xgz_cv_re_in", paramString);
        this.mainEditor.commit();
    }

    /**
     * Default is the comma-separated string "30,60,120"; parsing it is left to the caller.
     */
    public String getXgzCvReIn() {
        return this.mainPrefs.getString("xgz_cv_re_in", "30,60,120");
    }

    public void setXgzCvReCo(int paramInt) {
        this.mainEditor.putInt("xgz_cv_re_co", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Defaults to 10 when unset.
     */
    public int getXgzCvReCo() {
        return this.mainPrefs.getInt("xgz_cv_re_co", 10);
    }

    /**
     * The int is widened and stored with putLong so that getXgzCvMaDaLi can read it with getLong;
     * storing it with putInt would make that read throw ClassCastException.
     */
    public void setXgzCvMaDaLi(int paramInt) {
        this.mainEditor.putLong("xgz_cv_ma_da_li", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Defaults to 2048 when unset.
     */
    public long getXgzCvMaDaLi() {
        return this.mainPrefs.getLong("xgz_cv_ma_da_li", 2048L);
    }

    public long getXgzClCkLastTime() {
        return this.mainPrefs.getLong("xgz_cl_ck_last_time", 0L);
    }

    public void setXgzClCkLastTime(long paramLong) {
        this.mainEditor.putLong("xgz_cl_ck_last_time", paramLong);
        this.mainEditor.commit();
    }

    public void setXgzEdEn(boolean paramBoolean) {
        this.mainEditor.putBoolean("xgz_ed_en", paramBoolean);
        this.mainEditor.commit();
    }

    public void setXgzEdScIn(long paramLong) {
        this.mainEditor.putLong("xgz_ed_sc_in", paramLong);
        this.mainEditor.commit();
    }

    /**
     * Defaults to true, so the first check counts as pending until set to false.
     */
    public boolean getXgzIsFiJsCh() {
        return this.mainPrefs.getBoolean("xgz_is_fi_js_ch", true);
    }

    public void setXgzIsFiJsCh(boolean paramBoolean) {
        this.mainEditor.putBoolean("xgz_is_fi_js_ch", paramBoolean);
        this.mainEditor.commit();
    }

    /**
     * Counter starting at 0; its setter writes asynchronously.
     */
    public int getXgzTotCount() {
        return this.mainPrefs.getInt("xgz_tot_count", 0);
    }

    /**
     * apply exists from API level 9 (GINGERBREAD). It updates the in-memory map at once and writes
     * to disk in the background, so this frequently updated counter does not block the caller;
     * older levels fall back to the synchronous commit.
     */
    public void setXgzTotCount(int paramInt) {
        this.mainEditor.putInt("xgz_tot_count", paramInt);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.mainEditor.apply();
        } else {
            this.mainEditor.commit();
        }
    }

    /**
     * Defaults to 5 when unset.
     */
    public int getXgzVisFreTm() {
        return this.mainPrefs.getInt("xgz_vis_fre_tm", 5);
    }

    public void setXgzVisFreTm(int paramInt) {
        this.mainEditor.putInt("xgz_vis_fre_tm", paramInt);
        this.mainEditor.commit();
    }

    /**
     * Its setter uses apply on API level 9 and above.
     */
    public long getXgzVisFreFiTm() {
        return this.mainPrefs.getLong("xgz_vis_fre_fi_tm", 0L);
    }

    public void setXgzVisFreFiTm(long paramLong) {
        this.mainEditor.putLong("xgz_vis_fre_fi_tm", paramLong);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.mainEditor.apply();
        } else {
            this.mainEditor.commit();
        }
    }

    /**
     * Defaults to 100 when unset.
     */
    public int getXgzVisFreCo() {
        return this.mainPrefs.getInt("xgz_vis_fre_co", 100);
    }

    public void setXgzVisFreCo(int paramInt) {
        this.mainEditor.putInt("xgz_vis_fre_co", paramInt);
        this.mainEditor.commit();
    }

    /**
     * The count setters that follow, except the two db counts, use the same apply-or-commit choice
     * by API level; all counts start at 0.
     */
    public int getXgzStQuCount() {
        return this.mainPrefs.getInt("xgz_st_qu_count", 0);
    }

    public void setXgzStQuCount(int paramInt) {
        this.mainEditor.putInt("xgz_st_qu_count", paramInt);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.mainEditor.apply();
        } else {
            this.mainEditor.commit();
        }
    }

    public int getXgzOvStQuCount() {
        return this.mainPrefs.getInt("xgz_ov_st_qu_count", 0);
    }

    public void setXgzOvStQuCount(int paramInt) {
        this.mainEditor.putInt("xgz_ov_st_qu_count", paramInt);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.mainEditor.apply();
        } else {
            this.mainEditor.commit();
        }
    }

    public int getXgzHitWlCount() {
        return this.mainPrefs.getInt("xgz_hit_wl_count", 0);
    }

    public void setXgzHitWlCount(int paramInt) {
        this.mainEditor.putInt("xgz_hit_wl_count", paramInt);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.mainEditor.apply();
        } else {
            this.mainEditor.commit();
        }
    }

    public int getXgzDbUnNckCount() {
        return this.mainPrefs.getInt("xgz_db_un_nck_count", 0);
    }

    /**
     * Unlike the counters around it, this writes with a synchronous commit.
     */
    public void setXgzDbUnNckCount(int paramInt) {
        this.mainEditor.putInt("xgz_db_un_nck_count", paramInt);
        this.mainEditor.commit();
    }

    public int getXgzDbGvCount() {
        return this.mainPrefs.getInt("xgz_db_gv_count", 0);
    }

    public void setXgzDbGvCount(int paramInt) {
        this.mainEditor.putInt("xgz_db_gv_count", paramInt);
        this.mainEditor.commit();
    }

    public int getXgzQyTlCount() {
        return this.mainPrefs.getInt("xgz_qy_tl_count", 0);
    }

    public void setXgzQyTlCount(int paramInt) {
        this.mainEditor.putInt("xgz_qy_tl_count", paramInt);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.mainEditor.apply();
        } else {
            this.mainEditor.commit();
        }
    }

    /**
     * String entry, "" when unset.
     */
    public String getXgzWlSha1() {
        return this.mainPrefs.getString("xgz_wl_sha1", "");
    }

    public void setXgzWlSha1(String paramString) {
        this.mainEditor.putString("xgz_wl_sha1", paramString);
        this.mainEditor.commit();
    }

    /**
     * Reads the JSON text under "plc45" and returns the int at "5" then "1". For {"5":{"1":3}} it
     * returns 3. For {"5":{}}, a missing "5" or unparsable text it returns 1.
     */
    public int getPlc45Setting() {
        try {
            String _string = this.readString("plc45");
            if (!TextUtils.isEmpty(_string)) {
                JSONObject jsonObject = new JSONObject(_string);
                JSONObject _jsonObject5 = jsonObject.optJSONObject("5");
                if (_jsonObject5 != null) {
                    // optInt accepts numbers and numeric strings and returns the fallback 1 for
                    // anything else.
                    return _jsonObject5.optInt("1", 1);
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
        return 1;
    }

    /**
     * Same layout as getPlc45Setting, read from "plc62", with 24 as the fallback in every case.
     */
    public int getPlc62Setting() {
        try {
            String _string = this.readString("plc62");
            if (!TextUtils.isEmpty(_string)) {
                JSONObject _jsonObject = new JSONObject(_string);
                JSONObject _jsonObject5 = _jsonObject.optJSONObject("5");
                if (_jsonObject5 != null) {
                    return _jsonObject5.optInt("1", 24);
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
        return 24;
    }

    /**
     * Returns the object at "5" then "2" in the "plc85" JSON, or null when the text, "5" or "2" is
     * missing, or when parsing fails.
     */
    public JSONObject getPlc85Object() {
        try {
            String _string = this.readString("plc85");
            if (!TextUtils.isEmpty(_string)) {
                JSONObject _jsonObject = new JSONObject(_string);
                JSONObject _jsonObject5 = _jsonObject.optJSONObject("5");
                if (_jsonObject5 != null) {
                    return _jsonObject5.optJSONObject("2");
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
        return null;
    }

    /**
     * Same "plc85" text as getPlc85Object, but returns the int at "5" then "1", defaulting to 10.
     */
    public int getPlc85Setting() {
        try {
            String _string = this.readString("plc85");
            if (!TextUtils.isEmpty(_string)) {
                JSONObject _jsonObject = new JSONObject(_string);
                JSONObject _jsonObject5 = _jsonObject.optJSONObject("5");
                if (_jsonObject5 != null) {
                    return _jsonObject5.optInt("1", 10);
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
        return 10;
    }

    /**
     * Starts from {0, 0}, and each slot is overwritten only when "k1" or "k2" is present under
     * "5". For {"5":{"k2":7}} the result is {0, 7}.
     */
    public int[] getPlc98Ints() {
        int[] _ints = {0, 0};
        try {
            String _string = this.readString("plc98");
            if (!TextUtils.isEmpty(_string)) {
                JSONObject jsonObject = new JSONObject(_string);
                JSONObject _jsonObject5 = jsonObject.optJSONObject("5");
                // When "5" is absent, this has call throws inside the try; the throw is logged and
                // the zero pair is returned.
                if (_jsonObject5.has("k1")) {
                    _ints[0] = _jsonObject5.optInt("k1");
                }

                if (_jsonObject5.has("k2")) {
                    _ints[1] = _jsonObject5.optInt("k2");
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
        return _ints;
    }

    /**
     * Returns the value at "5" then "2" of the "plc62" JSON as text; a nested object comes back as
     * its JSON string. "{}" is returned when "2", "5" or the text is missing, or when parsing
     * fails.
     */
    public String getPlc62String() {
        try {
            String _string = this.readString("plc62");
            if (!TextUtils.isEmpty(_string)) {
                JSONObject _jsonObject = new JSONObject(_string);
                JSONObject result = _jsonObject.optJSONObject("5");
                if (result != null) {
                    return result.optString("2", "{}");
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
        return "{}";
    }

    /**
     * Returns the object at "5" then "1" of the "plc68" JSON, serialized. If "1" is missing or not
     * an object, the toString call throws, is logged, and "" is returned, as for missing text.
     */
    public String getPlc68String() {
        try {
            String _string = this.readString("plc68");
            if (!TextUtils.isEmpty(_string)) {
                JSONObject _jsonObject = new JSONObject(_string);
                JSONObject _jsonObject5 = _jsonObject.optJSONObject("5");
                if (_jsonObject5 != null) {
                    return _jsonObject5.optJSONObject("1").toString();
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
        return "";
    }

    /**
     * Same layout as getPlc45Setting, read from "plc03", with 1 as the fallback.
     */
    public int getPlc03Setting() {
        try {
            String content = readString("plc03");
            if (!TextUtils.isEmpty(content)) {
                JSONObject templateObj = new JSONObject(content);
                JSONObject detailObj = templateObj.optJSONObject("5");
                if (detailObj != null) {
                    return detailObj.optInt("1", 1);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return 1;
    }

    /**
     * Long written here, read by no getter in this class.
     */
    public void setPoFeSuLaTm(long paramLong) {
        mainEditor.putLong("po_fe_su_la_tm", paramLong);
        mainEditor.commit();
    }

    public void setFuColDlyTms(int paramInt) {
        mainEditor.putInt("fu_col_dly_tms", paramInt);
        mainEditor.commit();
    }

    /**
     * Defaults to 0 when unset.
     */
    public int getFuColDlyTms() {
        return mainPrefs.getInt("fu_col_dly_tms", 0);
    }

    public long getFlLCltTime() {
        return mainPrefs.getLong("fl_l_clt_time", 0L);
    }

    public void setFlLCltTime(long paramLong) {
        mainEditor.putLong("fl_l_clt_time", paramLong);
        mainEditor.commit();
    }

    public void setIfApCoLa(boolean paramBoolean) {
        mainEditor.putBoolean("if_ap_co_la", paramBoolean);
        mainEditor.commit();
    }

    public boolean getIfApCoLa() {
        return mainPrefs.getBoolean("if_ap_co_la", false);
    }

    public void setIceInvInt(int paramInt) {
        mainEditor.putInt("ice_inv_int", paramInt);
        mainEditor.commit();
    }

    /**
     * Defaults to 6 when unset.
     */
    public int getIceInvInt() {
        return mainPrefs.getInt("ice_inv_int", 6);
    }

    public void setLaIceInT(long paramLong) {
        mainEditor.putLong("la_ice_in_t", paramLong);
        mainEditor.commit();
    }

    /**
     * The ice and nat times both default to 0.
     */
    public long getLaIceInT() {
        return mainPrefs.getLong("la_ice_in_t", 0L);
    }

    public long getLaNatInT() {
        return mainPrefs.getLong("la_nat_in_t", 0L);
    }

    public void setLaNatInT(long paramLong) {
        mainEditor.putLong("la_nat_in_t", paramLong);
        mainEditor.commit();
    }

    public int getAdCSwCt() {
        return mainPrefs.getInt("ad_c_sw_ct", 0);
    }

    public void setAdCSwCt(int paramInt) {
        mainEditor.putInt("ad_c_sw_ct", paramInt);
        mainEditor.commit();
    }

    public long getLAdPT() {
        return mainPrefs.getLong("l_ad_p_t", 0L);
    }

    public void setLAdPT(long paramLong) {
        mainEditor.putLong("l_ad_p_t", paramLong);
        mainEditor.commit();
    }

    /**
     * Defaults to 1440 when unset.
     */
    public int getAdCPI() {
        return mainPrefs.getInt("ad_c_p_i", 1440);
    }

    public void setAdCPI(int paramInt) {
        mainEditor.putInt("ad_c_p_i", paramInt);
        mainEditor.commit();
    }

    /**
     * Defaults to 180 when unset.
     */
    public int getAdARD() {
        return mainPrefs.getInt("ad_a_r_d", 180);
    }

    public void setAdARD(int paramInt) {
        mainEditor.putInt("ad_a_r_d", paramInt);
        mainEditor.commit();
    }

    public boolean getAdHsCSwC() {
        return mainPrefs.getBoolean("ad_hs_c_sw_c", false);
    }

    public void setAdHsCSwC(boolean paramBoolean) {
        mainEditor.putBoolean("ad_hs_c_sw_c", paramBoolean);
        mainEditor.commit();
    }

    public void setAdUPFT(int paramInt) {
        mainEditor.putInt("ad_u_p_f_t", paramInt);
        mainEditor.commit();
    }

    public int getAdUPFT() {
        return mainPrefs.getInt("ad_u_p_f_t", 0);
    }

    public void setAdUPFSC(int paramInt) {
        mainEditor.putInt("ad_u_p_f_s_c", paramInt);
        mainEditor.commit();
    }

    public int getAdUPFSC() {
        return mainPrefs.getInt("ad_u_p_f_s_c", 0);
    }

    public void setLoadLibSw(int paramInt) {
        mainEditor.putInt("load_lib_sw", paramInt);
        mainEditor.commit();
    }

    /**
     * Defaults to 1, so this switch reads as on until a different int is stored.
     */
    public int getLoadLibSw() {
        return mainPrefs.getInt("load_lib_sw", 1);
    }

    public void setApLiGrOp(boolean paramBoolean) {
        mainEditor.putBoolean("ap_li_gr_op", paramBoolean);
        mainEditor.commit();
    }

    /**
     * The gr option defaults to true and the bl option to false.
     */
    public boolean getApLiGrOp() {
        return mainPrefs.getBoolean("ap_li_gr_op", true);
    }

    public void setApLiBlOp(boolean paramBoolean) {
        mainEditor.putBoolean("ap_li_bl_op", paramBoolean);
        mainEditor.commit();
    }

    public boolean getApLiBlOp() {
        return mainPrefs.getBoolean("ap_li_bl_op", false);
    }

    public String getNaMSt() {
        return mainPrefs.getString("na_m_st", "");
    }

    public void setNaMSt(String paramString) {
        mainEditor.putString("na_m_st", paramString);
        mainEditor.commit();
    }

    public String getNaMCrCo() {
        return mainPrefs.getString("na_m_cr_co", "");
    }

    public void setNaMCrCo(String paramString) {
        mainEditor.putString("na_m_cr_co", paramString);
        mainEditor.commit();
    }

    /**
     * Defaults to 3; the matching enable flag below defaults to true.
     */
    public int getNaMLm() {
        return mainPrefs.getInt("na_m_lm", 3);
    }

    public void setNaMLm(int paramInt) {
        mainEditor.putInt("na_m_lm", paramInt);
        mainEditor.commit();
    }

    public void setNaMLmEn(boolean paramBoolean) {
        mainEditor.putBoolean("na_m_lm_en", paramBoolean);
        mainEditor.commit();
    }

    public boolean getNaMLmEn() {
        return mainPrefs.getBoolean("na_m_lm_en", true);
    }

    public void setNaRawSt(String paramString) {
        mainEditor.putString("na_raw_st", paramString);
        mainEditor.commit();
    }

    public String getNaRawSt() {
        return mainPrefs.getString("na_raw_st", "");
    }

    /**
     * Defaults to 1 when unset.
     */
    public int getLsEnST() {
        return mainPrefs.getInt("ls_en_s_t", 1);
    }

    public void setLsEnST(int paramInt) {
        mainEditor.putInt("ls_en_s_t", paramInt);
        mainEditor.commit();
    }

    public String getNaLiChTa() {
        return mainPrefs.getString("na_li_ch_ta", "");
    }

    public void setNaLiChTa(String paramString) {
        mainEditor.putString("na_li_ch_ta", paramString);
        mainEditor.commit();
    }

    /**
     * Defaults to 100 when unset; the load count below starts at 0.
     */
    public int getLsMaxFT() {
        return mainPrefs.getInt("ls_max_f_t", 100);
    }

    public void setLsMaxFT(int paramInt) {
        mainEditor.putInt("ls_max_f_t", paramInt);
        mainEditor.commit();
    }

    public int getLoadSFT() {
        return mainPrefs.getInt("load_s_f_t", 0);
    }

    public void setLoadSFT(int paramInt) {
        mainEditor.putInt("load_s_f_t", paramInt);
        mainEditor.commit();
    }

    /**
     * The int literal 0 is widened to the long default.
     */
    public long getLRAt() {
        return mainPrefs.getLong("l_r_a_t", 0);
    }

    public void setLRAt(long paramLong) {
        mainEditor.putLong("l_r_a_t", paramLong);
        mainEditor.commit();
    }

    /**
     * Defaults to 12; no setter for "r_a_itl" appears in this class.
     */
    public int getRAItl() {
        return mainPrefs.getInt("r_a_itl", 12);
    }

    public long getLRGcT() {
        return mainPrefs.getLong("l_r_g_c_t", 0L);
    }

    public String getEnvLSnD() {
        return mainPrefs.getString("env_l_sn_d", "");
    }

    public void setEnvLSnD(String paramString) {
        mainEditor.putString("env_l_sn_d", paramString);
        mainEditor.commit();
    }

    public int getEnvLDSnTs() {
        return mainPrefs.getInt("env_l_d_sn_ts", 0);
    }

    public void setEnvLDSnTs(int paramInt) {
        mainEditor.putInt("env_l_d_sn_ts", paramInt);
        mainEditor.commit();
    }

    public void setLUATt(long paramLong) {
        mainEditor.putLong("l_u_a_t_t", paramLong);
        mainEditor.commit();
    }

    public void setLUZlT(long paramLong) {
        mainEditor.putLong("l_u_z_l_t", paramLong);
        mainEditor.commit();
    }

    /**
     * If the stored value decrypts, the plain text is returned. If it does not, it is taken as
     * plain text: it is returned as is and replaced in storage by its encrypted form, so the next
     * read decrypts it. A missing entry returns "".
     */
    public String getAid() {
        try {
            String str = mainPrefs.getString("a_o_z", "");
            if (!TextUtils.isEmpty(str)) {
                String str2 = decrypt(str);
                // decrypt returns "" on any failure, so an empty result here means the stored text
                // is not valid ciphertext. A value that decrypts to an empty string cannot be told
                // apart from that case.
                if (TextUtils.isEmpty(str2)) {
                    // If encryption also fails, encrypt returns "" and that empty string replaces
                    // the stored value, though this call still returns the old text.
                    String str3 = encrypt(str);
                    mainEditor.putString("a_o_z", str3);
                    mainEditor.commit();
                } else {
                    str = str2;
                }
            }
            return str;
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
        return "";
    }

    /**
     * Stores only the encrypted form. A null argument makes encrypt() fail inside its own catch
     * and return "", so "" is stored and getAid later returns "".
     */
    public void setAid(String paramString) {
        try {
            String str = encrypt(paramString);
            mainEditor.putString("a_o_z", str);
            mainEditor.commit();
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
    }

    /**
     * Same read, decrypt and rewrite rule as getAid, for the "m_o_z" entry.
     */
    public String getMac() {
        try {
            String str = mainPrefs.getString("m_o_z", "");
            if (!TextUtils.isEmpty(str)) {
                String str2 = decrypt(str);
                if (TextUtils.isEmpty(str2)) {
                    String str3 = encrypt(str);
                    mainEditor.putString("m_o_z", str3);
                    mainEditor.commit();
                } else {
                    str = str2;
                }
            }
            return str;
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
        return "";
    }

    /**
     * Same as setAid, for "m_o_z"; a null argument ends up stored as "".
     */
    public void setMac(String paramString) {
        try {
            String str = encrypt(paramString);
            mainEditor.putString("m_o_z", str);
            mainEditor.commit();
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
    }

    /**
     * Same read, decrypt and rewrite rule as getAid, for the "i_o_z" entry.
     */
    public String getImei() {
        try {
            String str = mainPrefs.getString("i_o_z", "");
            if (!TextUtils.isEmpty(str)) {
                String str2 = decrypt(str);
                if (TextUtils.isEmpty(str2)) {
                    String str3 = encrypt(str);
                    mainEditor.putString("i_o_z", str3);
                    mainEditor.commit();
                } else {
                    str = str2;
                }
            }
            return str;
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
        return "";
    }

    /**
     * Same as setAid, for "i_o_z".
     */
    public void setImei(String paramString) {
        try {
            String str = encrypt(paramString);
            mainEditor.putString("i_o_z", str);
            mainEditor.commit();
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
    }

    /**
     * Same read, decrypt and rewrite rule as getAid, for the "rn_o_z" entry.
     */
    public String getRomName() {
        try {
            String str = mainPrefs.getString("rn_o_z", "");
            if (!TextUtils.isEmpty(str)) {
                String str2 = decrypt(str);
                if (TextUtils.isEmpty(str2)) {
                    String str3 = encrypt(str);
                    mainEditor.putString("rn_o_z", str3);
                    mainEditor.commit();
                } else {
                    str = str2;
                }
            }
            return str;
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
        return "";
    }

    /**
     * Same as setAid, for "rn_o_z".
     */
    public void setRomName(String paramString) {
        try {
            String str = encrypt(paramString);
            mainEditor.putString("rn_o_z", str);
            mainEditor.commit();
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
    }

    /**
     * Same read, decrypt and rewrite rule as getAid, for the "rv_o_z" entry.
     */
    public String getRomVersion() {
        try {
            String str = mainPrefs.getString("rv_o_z", "");
            if (!TextUtils.isEmpty(str)) {
                String str2 = decrypt(str);
                if (TextUtils.isEmpty(str2)) {
                    String str3 = encrypt(str);
                    mainEditor.putString("rv_o_z", str3);
                    mainEditor.commit();
                } else {
                    str = str2;
                }
            }
            return str;
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
        return "";
    }

    /**
     * Same as setAid, for "rv_o_z".
     */
    public void setRomVersion(String paramString) {
        try {
            String str = encrypt(paramString);
            mainEditor.putString("rv_o_z", str);
            mainEditor.commit();
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
    }

    /**
     * Fixed order: aid, imei, mac, ROM name, ROM version. saveSecureStrings takes its arguments
     * in the same order, so index i read here matches argument i+1 written there.
     */
    public String[] getSecureStrings() {
        // Reads the "l_"-prefixed copies, not the entries behind getAid and the others, so the two
        // sets can hold different values.
        String[] arrayOfString = new String[5];
        arrayOfString[0] = getLastAid();
        arrayOfString[1] = getLastImei();
        arrayOfString[2] = getLastMac();
        arrayOfString[3] = getLastRomName();
        arrayOfString[4] = getLastRomVersion();
        return arrayOfString;
    }

    /**
     * Each private setter commits on its own, so the five values are written in five separate
     * commits rather than all at once.
     */
    public void saveSecureStrings(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5) {
        setLastAid(paramString1);
        setLastImei(paramString2);
        setLastMac(paramString3);
        setLastRomName(paramString4);
        setLastRomVersion(paramString5);
    }

    public void setJReWf(long paramLong) {
        mainEditor.putLong("j_re_wf", paramLong);
        mainEditor.commit();
    }

    /**
     * The j_re and l_cer_h longs below default to 0.
     */
    public long getJReWf() {
        return mainPrefs.getLong("j_re_wf", 0L);
    }

    public void setJReEn(long paramLong) {
        mainEditor.putLong("j_re_en", paramLong);
        mainEditor.commit();
    }

    public long getJReEn() {
        return mainPrefs.getLong("j_re_en", 0L);
    }

    public void setLCerH(long paramLong) {
        mainEditor.putLong("l_cer_h", paramLong);
        mainEditor.commit();
    }

    public long getLCerH() {
        return mainPrefs.getLong("l_cer_h", 0L);
    }

    public void setSAlTriT(long paramLong) {
        mainEditor.putLong("s_al_tri_t", paramLong);
        mainEditor.commit();
    }

    public long getSAlTriT() {
        return mainPrefs.getLong("s_al_tri_t", 0L);
    }

    /**
     * Kept in the ff file, not the main file.
     */
    public long getGUTkTi() {
        return ffPrefs.getLong("g_u_tk_ti", 0L);
    }

    /**
     * Uses apply on API level 9 and above and commit below that, through the ff editor.
     */
    public void setGUTkTi(long paramLong) {
        ffEditor.putLong("g_u_tk_ti", paramLong);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            ffEditor.apply();
        } else {
            ffEditor.commit();
        }
    }

    public long getLTdT() {
        return mainPrefs.getLong("l_td_t", 0L);
    }

    public void setLTdT(long paramLong) {
        mainEditor.putLong("l_td_t", paramLong);
        mainEditor.commit();
    }

    /**
     * Returns the stored string, or the fixed literal default when "td_ae_k" has never been
     * written; no setter for it appears here.
     */
    public String getTdAeK() {
        return mainPrefs.getString("td_ae_k", "2:327233:32;2:126;336337");
    }

    public void setTdDeT(long paramLong) {
        mainEditor.putLong("td_de_t", paramLong);
        mainEditor.commit();
    }

    /**
     * Encrypts the UTF-8 bytes of text with AesCipher, using the literal's bytes from getBytes()
     * (default charset) as the key, then Base64-encodes with flags 10 (URL_SAFE | NO_WRAP). Any
     * failure, including a null text, is logged and yields "".
     */
    private String encrypt(String text) {
        try {
            return new String(
                    Base64.encode(AesCipher.encrypt("MzAyMTIxMDJkaWN1ZGlhYg==".getBytes(), text.getBytes("UTF-8")), 10),
                    "UTF-8");
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return "";
        }
    }

    /**
     * Inverse of encrypt: Base64-decodes with the same flags, decrypts with the same key bytes and
     * reads the result as UTF-8. Invalid Base64 or ciphertext is logged and yields "", which the
     * getters use to spot plain-text values.
     */
    private String decrypt(String text) {
        try {
            return new String(AesCipher.decrypt("MzAyMTIxMDJkaWN1ZGlhYg==".getBytes(), Base64.decode(text, 10), true), "UTF-8");
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return "";
        }
    }

    /**
     * Same read, decrypt and rewrite rule as getAid, for the private "l_rn_o_z" entry.
     */
    private String getLastRomName() {
        try {
            String str = mainPrefs.getString("l_rn_o_z", "");
            if (!TextUtils.isEmpty(str)) {
                String str2 = decrypt(str);
                if (TextUtils.isEmpty(str2)) {
                    String str3 = encrypt(str);
                    mainEditor.putString("l_rn_o_z", str3);
                    mainEditor.commit();
                } else {
                    str = str2;
                }
            }
            return str;
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
        return "";
    }

    /**
     * Same as setAid, for the "l_rn_o_z" entry; null is stored as "".
     */
    private void setLastRomName(String paramString) {
        try {
            String str = encrypt(paramString);
            mainEditor.putString("l_rn_o_z", str);
            mainEditor.commit();
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
    }

    /**
     * Same read, decrypt and rewrite rule as getAid, for the "l_rv_o_z" entry read by
     * getSecureStrings.
     */
    private String getLastRomVersion() {
        try {
            String str = mainPrefs.getString("l_rv_o_z", "");
            if (!TextUtils.isEmpty(str)) {
                String str2 = decrypt(str);
                if (TextUtils.isEmpty(str2)) {
                    String str3 = encrypt(str);
                    mainEditor.putString("l_rv_o_z", str3);
                    mainEditor.commit();
                } else {
                    str = str2;
                }
            }
            return str;
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
        return "";
    }

    /**
     * Same as setAid, for "l_rv_o_z".
     */
    private void setLastRomVersion(String paramString) {
        try {
            String str = encrypt(paramString);
            mainEditor.putString("l_rv_o_z", str);
            mainEditor.commit();
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
    }

    /**
     * Same read, decrypt and rewrite rule as getAid, for the "l_a_o_z" entry, index 0 of
     * getSecureStrings.
     */
    private String getLastAid() {
        try {
            String str = mainPrefs.getString("l_a_o_z", "");
            if (!TextUtils.isEmpty(str)) {
                String str2 = decrypt(str);
                if (TextUtils.isEmpty(str2)) {
                    String str3 = encrypt(str);
                    mainEditor.putString("l_a_o_z", str3);
                    mainEditor.commit();
                } else {
                    str = str2;
                }
            }
            return str;
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
        return "";
    }

    /**
     * Same as setAid, for "l_a_o_z".
     */
    private void setLastAid(String paramString) {
        try {
            String str = encrypt(paramString);
            mainEditor.putString("l_a_o_z", str);
            mainEditor.commit();
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
    }

    /**
     * Same read, decrypt and rewrite rule as getAid, for the "l_m_o_z" entry, index 2 of
     * getSecureStrings.
     */
    private String getLastMac() {
        try {
            String str = mainPrefs.getString("l_m_o_z", "");
            if (!TextUtils.isEmpty(str)) {
                String str2 = decrypt(str);
                if (TextUtils.isEmpty(str2)) {
                    String str3 = encrypt(str);
                    mainEditor.putString("l_m_o_z", str3);
                    mainEditor.commit();
                } else {
                    str = str2;
                }
            }
            return str;
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
        return "";
    }

    /**
     * Same as setAid, for "l_m_o_z".
     */
    private void setLastMac(String paramString) {
        try {
            String str = encrypt(paramString);
            mainEditor.putString("l_m_o_z", str);
            mainEditor.commit();
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
    }

    /**
     * Same read, decrypt and rewrite rule as getAid, for the "l_i_o_z" entry, index 1 of
     * getSecureStrings.
     */
    private String getLastImei() {
        try {
            String str = mainPrefs.getString("l_i_o_z", "");
            if (!TextUtils.isEmpty(str)) {
                String str2 = decrypt(str);
                if (TextUtils.isEmpty(str2)) {
                    String str3 = encrypt(str);
                    mainEditor.putString("l_i_o_z", str3);
                    mainEditor.commit();
                } else {
                    str = str2;
                }
            }
            return str;
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
        return "";
    }

    /**
     * Same as setAid, for "l_i_o_z"; a null argument is stored as "".
     */
    private void setLastImei(String paramString) {
        try {
            String str = encrypt(paramString);
            mainEditor.putString("l_i_o_z", str);
            mainEditor.commit();
        } catch (Throwable localThrowable) {
            ErrorLogger.log(localThrowable);
        }
    }
}
