/*
 * Starts at most one DNS update at a time on the shared task executor. scheduleUpdate sets a
 * class-wide flag under the class lock, and the task clears it in finally. A call made while a
 * task is queued or running returns at once instead of queueing. The task refreshes a stale
 * policy, applies the network-type rule, and then runs DnsRefresher.refresh when check-type bit 2
 * is set.
 */
package com.baidu.tvshield.dnscache;

import android.content.Context;

import com.baidu.tvshield.policy.NetworkUtils;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.executor.PriorityTask;
import com.baidu.tvshield.executor.TaskExecutor;

public class DnsUpdateScheduler {

    private static volatile boolean updating = false;

    public static void scheduleUpdate(final Context context, final int mode, final boolean alive) {
        synchronized (DnsUpdateScheduler.class) {
            if (updating) {
                return;
            }
            updating = true;
            TaskExecutor.getInstance().execute(new PriorityTask() {
                @Override
                public void doRun() {
                    try {
                        if (mode != 0) {
                            // Any nonzero mode waits 60,000 ms first. An interrupted sleep lands
                            // in catch, and the flag is still cleared.
                            Thread.sleep(60 * 1000);
                        }
                        int result = doUpdate(context.getApplicationContext(), mode);
                        // -866 (offline) and -865 (check not due) are the only results left
                        // unreported.
                        if (result != -866
                                && result != -865) {
                            ErrorLogger.report(context, result, "", 0);
                        }
                    } catch (Throwable e) {
                        ErrorLogger.log(e);
                    } finally {
                        updating = false;
                    }
                }
            });
        }
    }

    private static int doUpdate(Context ctx, int mode) {
        int result = 0;

        DnsConfigStore configStore = new DnsConfigStore(ctx);

        // A fresh policy skips the fetch. A failed fetch ends the update with its code, and an
        // exception gives -199.
        if (configStore.isConfigExpired()) {
            try {
                result = configStore.fetchConfig(ctx);
            } catch (Throwable e) {
                ErrorLogger.log(e);
                result = -199;
            }
            if (result != 0) {
                return result;
            }
        }

        if (shouldUpdate(ctx, configStore)) {
            return runUpdate(ctx, mode, configStore);
        }

        // This is 0 when the network rule blocks the update.
        return result;
    }

    // Configured network type 0 allows any network, 1 only 4G, 2 only 2G/3G.
    private static boolean shouldUpdate(Context ctx, DnsConfigStore configStore) {
        boolean flagAny = false;
        boolean flag4G = false;
        boolean flag2G3G = false;

        try {
            int networkType = configStore.getNetworkType();
            int currentType = NetworkUtils.getNetworkType(ctx);
            flagAny = networkType == 0;

            flag4G = networkType == 1
                    && currentType == 4;

            // For example, stored type 2 on current type 3 allows the update, while stored type 1
            // on current type 3 does not.
            flag2G3G = networkType == 2
                    && (currentType == 2 || currentType == 3);
        } catch (Throwable e) {
            // An exception blocks the update.
            ErrorLogger.log(e);
            return false;
        }

        return flagAny || flag4G || flag2G3G;
    }

    private static int runUpdate(Context ctx, int mode, DnsConfigStore configStore) {
        // Check type 2 passes this bit test and 0 fails it, returning 0 without a refresh. Any
        // exception from refresh is reported as -899.
        if ((configStore.getCheckType() & 2) == 2) {
            try {
                return DnsRefresher.refresh(ctx, configStore, mode);
            } catch (Throwable e) {
                ErrorLogger.log(e);
                return -899;
            }
        }

        return 0;
    }
}
