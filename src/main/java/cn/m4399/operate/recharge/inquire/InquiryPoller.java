/*
 * Polls an order inquiry URL about once a second until a final answer arrives or a countdown of
 * allowed requests runs out. Each poll sends one request on AppContext's executor and, a second
 * later on the main thread, checks whether it finished. A finished result goes through the
 * channel's InquiryRule, and a final code is handed to the callback. Otherwise poll runs again.
 * When the count reaches zero, the last result decides between a network-error message and the
 * rule's timeout result.
 */
package cn.m4399.operate.recharge.inquire;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.network.NetResponse;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class InquiryPoller {

    static final int MAX_RETRY_ONCE = 1;

    /**
     * Code 2 with the processing text; used when the task returns null or throws, and when no
     * result came back before the count ran out.
     */
    private static final CallbackResult<Void> PROCESSING_RESULT =
            new CallbackResult<Void>(2, true,
                    ResourceHelper.getStringId("m4399_pay_status_processing_details"));

    /**
     * Requests left; poll takes one before each request, and InquiryFragment reads it for its
     * countdown text.
     */
    private final AtomicInteger timeoutCounter;
    private final String inquiryUrl;
    private final InquiryRule rule;
    private final Handler handler;
    /**
     * Written only after a request finished within its second; read once the count is exhausted.
     */
    private CallbackResult<Void> lastResult;
    private Callback<Void> callback;

    public InquiryPoller(int timeout, String url, InquiryRule rule, Callback<Void> callback) {
        this.timeoutCounter = new AtomicInteger(timeout);
        this.inquiryUrl = url;
        this.rule = rule;
        Logger.debug("======> %s", toString());

        // The delayed checks and the callback run on the main looper, while the network call
        // itself runs on the executor.
        handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "Inquiry{" +
                "mInquiryUrl='" + inquiryUrl + '\'' +
                ", mRule=" + rule +
                ", mTimeout=" + timeoutCounter +
                '}';
    }

    /**
     * 1) Send an inquiry request in background;
     * 2) After 1s, call back if the result is final (code 0 or 3);
     * 3) Otherwise poll again while the countdown lasts;
     * 4) When the countdown is out, call back with the last result as a network error or the
     * rule's timeout result.
     */
    public void poll() {
        final QueryTask task = new QueryTask();
        final FutureTask<CallbackResult<Void>> future = new FutureTask<CallbackResult<Void>>(task);

        // Example with a timeout of 3: three requests run with the count at 2, 1 and 0 after each,
        // and the fourth call takes the else branch and calls back unless a final code came first.
        if (timeoutCounter.get() > 0) {
            timeoutCounter.addAndGet(-1);
            // Request for inquiring.
            AppContext.getExecutor().execute(future);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A request still running after one second is cancelled with interruption, and
                    // the count it used is not given back.
                    final boolean success = future.isDone();
                    if (success) {
                        // Parse the result now.
                        CallbackResult<Void> result;
                        try {
                            result = future.get();
                            if (null == result) {
                                result = PROCESSING_RESULT;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = PROCESSING_RESULT;
                        }
                        lastResult = result;

                        // Only codes 0 and 3 stop polling early; any other code, such as 2, 185 or
                        // 188 from the task, leads to another request.
                        if (result.getCode() == 0
                                || result.getCode() == 3) {
                            // Finish and drop the fragment's callback.
                            callback.onResult(result);
                            // After the single final callback, a no-op replaces the caller's
                            // callback, so any later onResult call from this poller reaches
                            // nobody.
                            callback = new Callback<Void>() {
                                @Override
                                public void onResult(CallbackResult<Void> result) {
                                }
                            };
                        } else {
                            // Keep waiting now.
                            poll();
                        }
                    } else {
                        future.cancel(true);
                        // Poll again.
                        poll();
                    }
                }
            }, 1000L);
        } else {
            // A null lastResult means no request ever finished within its second, for example when
            // the count started at 0 or every request timed out.
            if (null == lastResult) {
                // No result was received before the countdown ran out.
                lastResult = PROCESSING_RESULT;
            } else {
                // The countdown ran out while polling.
                lastResult = lastResult.isNetworkError() ? new CallbackResult<Void>
                        (2, true,
                                ResourceHelper.getStringId("m4399_network_error_no_connection")) :
                        rule.getTimeoutResult();
            }
            // Reached once per run when the countdown ends; the same callback field is used as in
            // the early-exit path.
            callback.onResult(lastResult);
        }
    }

    int getTimeout() {
        return timeoutCounter.get();
    }

    /**
     * Each poll builds a new QueryTask, so every request gets its own RequestBuilder for the same
     * URL.
     */
    private class QueryTask implements Callable<CallbackResult<Void>> {
        private final RequestBuilder request;

        QueryTask() {
            request = RequestBuilder.create().url(inquiryUrl);
        }

        @Override
        public CallbackResult<Void> call() {
            final NetResponse response = request.execute();
            // A response code of 0 with a JSON body goes to the rule. Code 0 without JSON gives
            // 185, and any other response code gives 188. Neither 185 nor 188 is final, so polling
            // goes on.
            if (response.getCode() == 0) {
                final JSONObject orderJSON = response.getJsonObject();
                return null != orderJSON ? rule.parseResponse(orderJSON) : new CallbackResult<
                        Void>(185, false,
                        ResourceHelper.getStringId("m4399_pay_status_processing_details"));
            }
            return new CallbackResult<Void>(188, false,
                    ResourceHelper.getStringId("m4399_pay_status_processing_details"));
        }
    }
}
