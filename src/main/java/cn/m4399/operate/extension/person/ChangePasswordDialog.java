/*
 * Shows the change-password page in a web dialog. open asks ActionUrlRequest for the page URL
 * under CHANGE_PASSWORD and builds the dialog only when that request succeeds, which is why the
 * constructor is private. initViews sets up the navigation bar and installs a web view client that
 * acts after each page finishes loading. That client runs a script passing the body HTML to
 * TimeoutCheck.checkResponse, then feeds the result to the base timeout handling and to an event
 * report. The same call registers an interceptor for "result=success", which shows a confirmation
 * that exits to the game and re-enables login.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.EventReport;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.extension.index.BaseHtmlCloseDialog;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.NavigationBar;
import cn.m4399.operate.support.component.webview.BaseWebViewClient;
import cn.m4399.operate.support.component.webview.UrlInterceptor;
import cn.m4399.operate.support.component.webview.JsResultCallback;

class ChangePasswordDialog extends BaseHtmlCloseDialog {
    /**
     * Action key sent to ActionUrlRequest to obtain this page's URL.
     */
    private static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";

    private ChangePasswordDialog(Activity activity, String url) {
        super(activity, false, url, 0);
    }

    static void open(final Activity activity) {
        ActionUrlRequest.request(activity, CHANGE_PASSWORD, new Callback<String>() {
            @Override
            public void onResult(CallbackResult<String> ret) {
                // On failure the error is shown against the session's current activity, not the
                // activity passed to open.
                if (ret.isSuccess()) {
                    // 弹出对话框
                    new ChangePasswordDialog(
                            activity,
                            ret.getData()
                    ).show();
                } else {
                    AccountHelper.handleCodeError(OperateSession.getInstance().getActivity(), ret.getCode(),
                            ret.getMessage());
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        // 导航栏
        bindButtons();

        // Calls super.onPageFinished first so that the base client's behaviour stays in place
        // before the script runs.
        webView.setWebViewClient(new BaseWebViewClient(getContext(), webView) {
            @Override
            public void onPageFinished(WebView view, String currentUrl) {
                super.onPageFinished(view, currentUrl);

                // Runs after every finished page load, so the timeout check and the report repeat
                // for each navigation inside the dialog.
                ChangePasswordDialog.this.webView.runJavascript("javascript:" +
                                "window.TimeoutCheck.checkResponse" +
                                "(document.body.innerHTML);",
                        new JsResultCallback() {
                            @Override
                            public void onResult(String value, String html) {
                                // Uses ChangePasswordDialog.super to reach the base dialog's
                                // handler from inside the nested anonymous classes.
                                ChangePasswordDialog.super.handleTimeoutCheck(value, html);

                                // Sends the check value, the web view's user agent and the page
                                // HTML for every result, not only for failures.
                                new EventReport()
                                        .value(value)
                                        .userAgent(ChangePasswordDialog.this.webView.getUserAgent())
                                        .html(html)
                                        .report();
                            }
                        },
                        new UrlInterceptor[]{new UrlInterceptor() {
                            @Override
                            public boolean matches(String body) {
                                // 处理修改成功的情形
                                return body.contains("result=success");
                            }

                            @Override
                            public boolean handle(WebView view, String body) {
                                // 显示提示对话框
                                new ConfirmDialog(
                                        getOwnerActivity(),
                                        new AbsDialog.Options()
                                                .positive(ResourceHelper.stringId("m4399_ope_confirm"),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog, int which) {
                                                                dialog.dismiss();

                                                                exitToGame();
                                                                AccountHelper.setLoginEnabled(
                                                                        true);
                                                            }
                                                        })
                                                .message(ResourceHelper.stringId("m4399_ope_uc_change_pwd_warning_msg")))
                                        .show();

                                return true;
                            }
                        }});
            }
        });
    }

    /**
     * Back dismisses only this dialog. The tool button leaves through exitToGame instead.
     */
    private void bindButtons() {
        new NavigationBar(findViewById(ResourceHelper.id("m4399_ope_id_ll_container")))
                .setTitle(ResourceHelper.stringId("m4399_ope_uc_action_change_pwd"))
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                })
                .addTools(ResourceHelper.layoutId("m4399_ope_extension_nav_tools_single_text"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                exitToGame();
                            }
                        });
    }
}
