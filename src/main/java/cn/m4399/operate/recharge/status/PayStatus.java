/*
 * Turns a numeric payment status code into what a result screen shows: a subject string, an icon,
 * a color and a history label, plus optional details, tip text and an inquiry URL. The constructor
 * and setCode look the code up the same way, in successInfo for code 41 or else in statusInfoTable
 * by index, so the two must be changed together. The setters return this so calls can be chained,
 * as in status.setCode(c).setDetails(msg). The inquiry URL falls back to one built from the
 * current order held by RechargeManager.
 */
package cn.m4399.operate.recharge.status;

import android.text.TextUtils;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.recharge.RechargeManager;

import java.util.Locale;

/**
 * 充值结果<br/>
 */
public class PayStatus {
    /**
     * Row used only for code 41; it has the same layout as a statusInfoTable row: subject string
     * id, drawable id, color id, history label string id.
     */
    private static final int[] successInfo = {
            ResourceHelper.stringId("m4399_pay_status_bz_mode_subject"),
            ResourceHelper.drawableId("m4399_pay_status_success_ic"),
            ResourceHelper.colorId("m4399_pay_status_success_color"),
            ResourceHelper.stringId("m4399_pay_history_status_success")
    };
    /**
     * Indexed directly by status code, so the row order must match codes 0 to 4 as labelled; each
     * row holds four resource ids in the order subject, icon, color, history label.
     */
    private static final int[][] statusInfoTable = {
            /* SUCCESS                      */
            {
                    ResourceHelper.stringId("m4399_pay_status_success_subject"),
                    ResourceHelper.drawableId("m4399_pay_status_success_ic"),
                    ResourceHelper.colorId("m4399_pay_status_success_color"),
                    ResourceHelper.stringId("m4399_pay_history_status_success")
            },
            /* CANCELLED                    */
            {
                    ResourceHelper.stringId("m4399_pay_status_cancelled_subject"),
                    ResourceHelper.drawableId("m4399_pay_status_failure_ic"),
                    ResourceHelper.colorId("m4399_pay_status_failed_color"),
                    ResourceHelper.stringId("m4399_pay_history_status_unfinished")
            },
            /* IN_PAYING                    */
            {
                    ResourceHelper.stringId("m4399_pay_status_processing_subject"),
                    ResourceHelper.drawableId("m4399_pay_status_processing_ic"),
                    ResourceHelper.colorId("m4399_pay_status_processing_color"),
                    ResourceHelper.stringId("m4399_pay_history_status_unfinished")
            },
            /* FAILED                       */
            {
                    ResourceHelper.stringId("m4399_pay_status_failed_subject"),
                    ResourceHelper.drawableId("m4399_pay_status_failure_ic"),
                    ResourceHelper.colorId("m4399_pay_status_failed_color"),
                    ResourceHelper.stringId("m4399_pay_history_status_failed")
            },
            /* TIMEOUT                      */
            {
                    ResourceHelper.stringId("m4399_pay_status_timeout_subject"),
                    ResourceHelper.drawableId("m4399_pay_status_failure_ic"),
                    ResourceHelper.colorId("m4399_pay_status_failed_color"),
                    ResourceHelper.stringId("m4399_pay_history_status_unfinished")
            },
    };

    public PayStatus(int status) {
        code = status;
        // Any code outside 0..4 other than 41 falls back to row 3, labelled FAILED: status 7 meets
        // 7 >= 5 and status -1 meets -1 <= -1, so both give row 3.
        int[] info = (status == 41)
                ? successInfo
                : statusInfoTable[status <= -1 || status >= statusInfoTable.length ? 3 : status];

        // Only the subject is resolved to text here; icon, color and historyStatus stay resource
        // ids for the view to resolve.
        subject = ResourceHelper.getString(info[0]);
        icon = info[1];
        color = info[2];
        historyStatus = info[3];
    }

    /**
     * The status code.
     */
    public int code;
    /**
     * The title of status, such as 'success', 'failed' and so on.
     */
    public String subject;
    /**
     * The detail description of status, such as 'Connect failed.' and so on.
     */
    public String details;
    /**
     * Enhance a warm tip to the details, like this: Connect failed
     * <br/><br/>
     * Pay result may be delayed because of network problem.
     */
    public String tip;
    /**
     * Resource ids copied from the selected row, not resolved drawables or colors.
     */
    public int icon;
    public int color;
    public int historyStatus;
    private String inquiryUrl;

    /**
     * Reselects the row exactly as the constructor does, but leaves details, tip and inquiryUrl
     * untouched, so a reused status keeps its earlier text unless the caller sets it again.
     */
    public PayStatus setCode(int code) {
        this.code = code;
        int[] info = code == 41 ?
                successInfo : statusInfoTable[code <= -1 || code >= statusInfoTable.length ? 3 : code];

        subject = ResourceHelper.getString(info[0]);
        icon = info[1];
        color = info[2];
        historyStatus = info[3];
        return this;
    }

    public PayStatus setDetailsRes(int detailsRes) {
        details = ResourceHelper.getString(detailsRes);
        return this;
    }

    public PayStatus setDetails(String details) {
        this.details = details;
        return this;
    }

    public PayStatus setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public PayStatus setTipRes(int tipRes) {
        tip = ResourceHelper.getString(tipRes);
        return this;
    }

    public void setInquiryUrl(String inquiryUrl) {
        this.inquiryUrl = inquiryUrl;
    }



    /**
     * Returns the stored URL when it is non-empty; otherwise builds a notify page URL with
     * ac=display and porder set to the pid of RechargeManager's current order, which must
     * therefore exist at call time.
     */
    public String getInquiryUrl() {
        if (!TextUtils.isEmpty(inquiryUrl)) {
            return inquiryUrl;
        }
        String pid = RechargeManager.getInstance().getCurrentOrder().getPid();
        return String.format(Locale.US, "%s?ac=display&porder=%s",
                "https://pay.example/sdk_pay_notify.php", pid);
    }

    /**
     * Whether the payment succeeded or is still being processed.
     *
     * @return {@code true} when the code is 0 or 2.
     */
    public boolean isSuccessful() {
        return code == 0 || code == 2;
    }

    @Override
    public String toString() {
        return "PayStatus{"
                + "code=" + code + ", subject='" + subject + '\'' + ", details='" + details + '\''
                + ", tip='" + tip + '\'' + ", icon=" + icon + ", color=" + color
                + ", inquiryUrl='" + inquiryUrl + '\''
                + '}';
    }
}
