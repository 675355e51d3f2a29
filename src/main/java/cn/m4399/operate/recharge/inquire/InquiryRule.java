package cn.m4399.operate.recharge.inquire;

import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.ResourceHelper;

import org.json.JSONObject;

/**
 * To abstract and encapsulate the rules of inquiring and parsing the response. The implementation classes of this should conform to the status
 * transition rules.
 */
public interface InquiryRule {
    String STAT_KEY = "stat";
    String SUCCESS = "success";
    String ERROR = "error";
    /**
     * order_stat is compared as a string, while upstat below is read as an int.
     */
    String ORDER_STAT_KEY = "order_stat";
    String ORDER_PAID = "1";
    String ORDER_UNPAID = "0";
    String UPSTAT_KEY = "upstat";
    int UPSTAT_DONE = 1;

    /**
     * Shared constants that every rule returns as the same instances.
     */
    CallbackResult<Void> SUCCESS_RESULT = new CallbackResult<Void>(0, true, ResourceHelper.getStringId("m4399_pay_status_success_details"));
    CallbackResult<Void> PROCESSING_RESULT = new CallbackResult<Void>(2, true, ResourceHelper.getStringId("m4399_pay_status_processing_details"));

    /**
     * Parse the response of inquiry.
     *
     * @param result The parsed json from the response of inquiry.
     * @return The result of parsing the response.
     */
    CallbackResult<Void> parseResponse(JSONObject result);

    /**
     * If the other methods can't return results correctly, we may return this one.
     *
     * @return Inquiry result of polling timeout.
     */
    CallbackResult<Void> getTimeoutResult();
}
