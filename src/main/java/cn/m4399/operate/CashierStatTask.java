/*
 * Uploads statistics data off the calling thread. It first retries the single record left by an
 * earlier failed upload, then sends the new data and saves it in preferences when sending fails.
 */
package cn.m4399.operate;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

final class CashierStatTask implements Runnable {
    final Context context;
    final String statData;

    CashierStatTask(Context context, String statData) {
        this.context = context;
        this.statData = statData;
    }

    @Override
    public final void run() {
        StatisticsStore store = new StatisticsStore();
        try {
            // The stored record is cleared only when upload returns non-null; any error leaves it
            // in place for a later run.
            String record = PrefsHelper.getString(this.context, "alipay_cashier_statistic_record", null);
            if (!TextUtils.isEmpty(record)) {
                if (store.upload(this.context, record) != null) {
                    PrefsHelper.remove(this.context, "alipay_cashier_statistic_record");
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            // A null result or an IOException stores the new data in the same single slot,
            // replacing any record still pending from the block above.
            if (!TextUtils.isEmpty(this.statData) && store.upload(this.context, this.statData) == null) {
                PrefsHelper.putString(this.context, "alipay_cashier_statistic_record", this.statData);
            }
        } catch (IOException e) {
            // 发送失败时保存记录，下次再发送
            PrefsHelper.putString(this.context, "alipay_cashier_statistic_record", this.statData);
        } catch (Throwable ignored) {
        }
    }
}
