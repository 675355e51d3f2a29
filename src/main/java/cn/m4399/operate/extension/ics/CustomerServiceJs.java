/*
 * A bridge object the help-center page calls through JavaScript. Calls that touch the UI post a
 * numbered message to a main-thread handler instead of acting on the bridge thread. Message 0
 * shows the keyboard and 1 opens the feedback page obtained through ComplaintHelper. Message 2
 * sends the close broadcast and finishes the activity, 3 opens a full-screen HTML page and 4 opens
 * the dialer. device() answers directly. The two keyboard methods are package calls, used by
 * CustomerServiceFragment and by the handler.
 */
package cn.m4399.operate.extension.ics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.UrlHelper;
import cn.m4399.operate.extension.index.UserCenterDialogHelper;
import cn.m4399.operate.support.app.HtmlFragment;

public class CustomerServiceJs {
    private final FragmentActivity fragmentActivity;
    private final EditText edtQuestion;
    /**
     * Replaced on each bridge call, so it only ever holds the most recent message.
     */
    private Message message;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are dropped if either constructor argument was null.
            if (fragmentActivity == null || edtQuestion == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    showSoftInputFromWindow();
                    break;
                case 1:
                    showFeedbackFullScreenDialog();
                    break;
                case 2:
                    UserCenterDialogHelper.sendCloseBroadcast(fragmentActivity);
                    fragmentActivity.finish();
                    break;
                case 3:
                    HtmlFragment.builder().fragment(HtmlFullScreenFragment.class)
                            .url((String) msg.obj)
                            .start(fragmentActivity, OperateActivity.class);
                    break;
                case 4:
                    // ACTION_DIAL opens the dialer with the number from makePhone filled in; it
                    // doesn't place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + msg.obj));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fragmentActivity.startActivity(intent);
                    break;
            }
        }
    };


    public CustomerServiceJs(FragmentActivity fragmentActivity, EditText editText) {
        this.fragmentActivity = fragmentActivity;
        edtQuestion = editText;
    }

    private void showFeedbackFullScreenDialog() {// 填写反馈
        ComplaintHelper.fetchComplaintUrl(fragmentActivity, ComplaintHelper.COMPLAINT_ADD_TYPE,
                new Callback<ComplaintHelper.ComplaintUrl>() {
                    @Override
                    public void onResult(CallbackResult<ComplaintHelper.ComplaintUrl> result) {
                        // Only reached on success, because fetchComplaintUrl toasts failures
                        // instead.
                        ComplaintHelper.ComplaintUrl data = result.getData();
                        HtmlFragment.builder()
                                .fragment(FeedbackFragment.class)
                                .title(data.title).url(UrlHelper.appendQuery(data.url, "sdk_version=" + OperateSession.getSdkVersion()))
                                .start(fragmentActivity, OperateActivity.class);
                    }
                });
    }

    @JavascriptInterface
    public void backToGame() {
        // JavascriptInterface methods run off the main thread, so closing the activity is handed
        // to the handler.
        message = new Message();
        message.what = 2;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public String device() {
        return OperateSession.getInstance().getDevice();
    }

    void hideSoftInputFromWindow() {// 隐藏 键盘
        if (edtQuestion == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) edtQuestion.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(edtQuestion.getWindowToken(), 0);
        }
        // Moves the caret back to the start once the keyboard is hidden.
        edtQuestion.setSelection(0);
    }

    @JavascriptInterface
    public void inputQuestion() {// 输入问题
        message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    /**
     * 拨打电话
     *
     * @param phone 手机
     */
    @JavascriptInterface
    public void makePhone(String phone) {
        message = new Message();
        message.what = 4;
        message.obj = phone;
        handler.sendMessage(message);
    }

    void showSoftInputFromWindow() {
        if (edtQuestion == null) {
            return;
        }
        // Makes the field focusable before requesting focus so the request can take effect, then
        // puts the caret at the end.
        edtQuestion.setFocusable(true);
        edtQuestion.setFocusableInTouchMode(true);
        edtQuestion.requestFocus();
        edtQuestion.setSelection(edtQuestion.length());
        InputMethodManager manager = (InputMethodManager) edtQuestion.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(edtQuestion, 0);
        }
    }

    @JavascriptInterface
    public void startFeedback() {// 反馈问题
        message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void startPage(String id) {// 打开页面
        message = new Message();
        message.what = 3;
        message.obj = id;
        handler.sendMessage(message);
    }

}
