package cn.m4399.operate;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import cn.m4399.operate.support.network.NetResponse;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Sends a statistics record to the config's statistics url, as {@link EventReport} sends events.
 */
class StatisticsStore {
    /**
     * Blocks until the server answers; the answer's body on success.
     */
    String upload(Context context, String record) throws IOException {
        ConfigModel config = OperateSession.getInstance().getConfig();
        // Fails before any request when no config or statistics url is loaded.
        if (config == null || TextUtils.isEmpty(config.statistics.url)) {
            throw new IOException("no statistics url");
        }
        NetResponse response = RequestBuilder.create().url(config.statistics.url)
                .param("action", "cashier_statistic").param("data", record).execute();
        // Any nonzero code is a failure, network errors included; the response goes into the
        // exception's message.
        if (response.getCode() != 0) {
            throw new IOException("statistics not sent: " + response);
        }
        return response.getBody();
    }
}
