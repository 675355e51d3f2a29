/*
 * Polls a fixed status endpoint for one order id about once a second until a final answer arrives
 * or the allowed request count runs out. The flow matches InquiryPoller: a request runs on
 * AppContext's executor, and a main-thread check one second later either finishes, polls again, or
 * cancels and retries. Here the body is read as plain text instead of going through an
 * InquiryRule. When the count runs out, the caller gets either a network-error message or the
 * processing result.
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

/**
 * Inquiry the result of paying order.
 */
public class OrderInquiry {
    static final int DEFAULT_RETRY = 1;
    /**
     * The order id is appended as is to form the full inquiry URL in the constructor.
     */
    private static final String INQUIRY_URL_PREFIX =
            "https://pay.example/v3/netpay/ministat?porder=";
    /**
     * Code 2 with the processing text; it covers an unknown or processing status, a null or failed
     * task, and the end of an unfinished countdown.
     */
    private static final CallbackResult<Void> PROCESSING_RESULT =
            new CallbackResult<Void>(2, true,
                    ResourceHelper.getStringId("m4399_pay_status_processing_details"));

    /**
     * Requests left; poll takes one before each request.
     */
    private final AtomicInteger timeoutCounter;
    private final String inquiryUrl;
    private final Handler handler;
    private CallbackResult<Void> lastResult;
    private Callback<Void> callback;

    public OrderInquiry(int timeout, String orderId, Callback<Void> callback) {
        this.timeoutCounter = new AtomicInteger(timeout);
        this.inquiryUrl = INQUIRY_URL_PREFIX + orderId;
        Logger.debug("======> %s", toString());

        handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "Inquiry{" +
                "mInquiryUrl='" + inquiryUrl + '\'' +
                ", mTimeout=" + timeoutCounter +
                '}';
    }

    /**
     * 1) Send an inquiry request in background;
     * 2) After 1s, call back if the result is final (code 0, 1 or 3);
     * 3) Otherwise poll again while the countdown lasts;
     * 4) When the countdown is out, call back with a network error or the processing result.
     */
    public void poll() {
        StatusQuery task = new StatusQuery();
        // A new StatusQuery and FutureTask per poll, so a cancelled request never blocks the next
        // one.
        final FutureTask<CallbackResult<Void>> future = new FutureTask<CallbackResult<Void>>(task);

        // Example with a timeout of 2: two requests run, leaving the count at 1 and then 0, and
        // the third call reports lastResult unless a final code came first.
        if (timeoutCounter.get() > 0) {
            timeoutCounter.addAndGet(-1);
            // Request for inquiring.
            AppContext.getExecutor().execute(future);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A request not done within one second is cancelled with interruption and its
                    // count is not given back.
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

                        // Codes 0, 1 and 3 end polling; this adds code 1, which the StatusQuery
                        // parser returns for a cancelled order.
                        if (result.getCode() == 0
                                || result.getCode() == 3
                                || result.getCode() == 1) {
                            // Finish and drop the fragment's callback.
                            callback.onResult(result);
                            // The caller's callback is replaced by a no-op after the one final
                            // delivery, so later onResult calls from this object go nowhere.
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
            // A null lastResult means no request ever finished within its second.
            if (null == lastResult) {
                // No result was received before the countdown ran out.
                lastResult = PROCESSING_RESULT;
            } else {
                // The countdown ran out while polling.
                lastResult = lastResult.isNetworkError() ? new CallbackResult<Void>
                        (2, true,
                                ResourceHelper.getStringId("m4399_network_error_no_connection")) :
                        PROCESSING_RESULT;
            }
            // Unlike InquiryPoller, there is no rule-specific timeout result; anything other than
            // a network error ends as processing.
            callback.onResult(lastResult);
        }
    }

    private class StatusQuery implements Callable<CallbackResult<Void>> {
        /**
         * Status values are compared against the whole response body as plain text.
         */
        private static final String STAT_PROCESSING = "0";
        private static final String STAT_SUCCESS = "1";
        private static final String STAT_CANCELLED = "3";
        private final RequestBuilder request;

        StatusQuery() {
            request = RequestBuilder.create().url(inquiryUrl);
        }

        /**
         * "1" maps to code 0 success and "3" maps to code 1 cancelled. "0" or any other body,
         * including one with extra whitespace, stays processing.
         */
        private CallbackResult<Void> parseStatus(NetResponse response) {
            final String stat = response.getBody();
            if (STAT_PROCESSING.equals(stat))
                return PROCESSING_RESULT;
            else if (STAT_SUCCESS.equals(stat))
                return new CallbackResult<Void>(0, true, ResourceHelper
                        .getStringId("m4399_pay_status_success_details"));
            else if (STAT_CANCELLED.equals(stat))
                return new CallbackResult<Void>(1, false, ResourceHelper
                        .getStringId("m4399_pay_status_cancelled_details"));

            // The status isn't processing or success or cancel. So we tell user we don't know.
            return PROCESSING_RESULT;
        }

        @Override
        public CallbackResult<Void> call() {
            // Both the response and its body are logged through String.valueOf, so null values
            // print as text instead of failing.
            final NetResponse response = request.execute();
            Logger.debug("---------: %s, %s", String.valueOf(response), String.valueOf(response
                            .getBody())
            );

            // Only response code 0 reaches the status parser; any other code gives 188, which is
            // not final, so polling continues.
            if (response.getCode() == 0)
                return parseStatus(response);
            // Request failed.
            return new CallbackResult<Void>(188, false,
                    ResourceHelper.getStringId("m4399_pay_status_processing_details"));
        }
    }
}
