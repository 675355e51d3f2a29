/*
 * A singleton that shows a notice dialog at most once per enable cycle, gated by a persisted flag
 * that defaults to true. showNoticeIfNeeded clears the flag before fetching, so a later call does
 * nothing until setNoticeEnabled(true) re-arms it. A fetched notice opens a NoticeDialog. When it
 * is dismissed, a ticked "do not tip" box reports the notice id as closed, and the VIP coupon
 * notice is then fetched. Result code 10605 skips the dialog but still fetches the VIP notice. Any
 * other failure does nothing, and the flag stays cleared.
 */
package cn.m4399.operate.account.notice;

import android.content.DialogInterface;
import android.widget.CheckBox;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.PrefsHelper;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.coupon.VipNoticeManager;

public class NoticeController {
    private static final String KEY_NOTICE_ENABLE = "key_notice_enable";
    private static final NoticeController INSTANCE = new NoticeController();

    private NoticeController() {}

    public static NoticeController getInstance() {
        return INSTANCE;
    }

    private boolean isNoticeEnabled() {
        // Defaults to true when the key has never been stored, so a first run shows the notice.
        return PrefsHelper.getBoolean(KEY_NOTICE_ENABLE, true);
    }

    /** Show notice dialog if It's allowed and not shown in this cycle. */
    public void showNoticeIfNeeded() {
        if (!isNoticeEnabled()) {
            return;
        }

        // Make sure the dialog is shown in this cycle only once.
        setNoticeEnabled(false);

        // The flag is already cleared here, so a failed fetch is not retried in this cycle.
        NoticeRequests.fetchNotice(
                new Callback<NoticeRequests.NoticeInfo>() {
                    @Override
                    public void onResult(CallbackResult<NoticeRequests.NoticeInfo> result) {
                        // Only a successful fetch builds the dialog; the info captured here
                        // supplies the id reported on dismiss.
                        if (result.isSuccess()) {
                            final NoticeRequests.NoticeInfo info = result.getData();
                            NoticeDialog dialog = new NoticeDialog(info.title, info.content);
                            dialog.setOnDismissListener(
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            NoticeDialog dlg = (NoticeDialog) dialogInterface;
                                            // The checkbox lives in the dialog's own layout, so it
                                            // is looked up on the dismissed dialog itself.
                                            if (((CheckBox)
                                                            dlg.findViewById(
                                                                    ResourceHelper.id(
                                                                            "m4399_ope_id_cb_select_not_tip")))
                                                    .isChecked()) {
                                                NoticeRequests.reportNoticeClosed(info.id);
                                            }

                                            // Lately fetch vip coupon
                                            new VipNoticeManager().fetchNotice();
                                        }
                                    });
                            dialog.show();
                        } else if (result.getCode() == 10605) {
                            // Lately fetch vip coupon
                            new VipNoticeManager().fetchNotice();
                        }
                    }
                });
    }

    /**
     * Public so other code can re-arm the notice for a new cycle, or suppress it.
     */
    public void setNoticeEnabled(boolean enable) {
        PrefsHelper.putBoolean(KEY_NOTICE_ENABLE, enable);
    }
}
