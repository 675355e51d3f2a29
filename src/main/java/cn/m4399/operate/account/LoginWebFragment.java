/*
 * Runs login in a web page and turns the page's OAuth callback redirect into a LoginManager
 * result. An interceptor catches URLs starting with OAUTH_CALLBACK_URL, and requestLogin fetches
 * that URL as an OauthModel behind a progress dialog. Failures end in finishLogin; successes
 * either end in finishWithError or, when verification is needed, run a captcha check and retry the
 * same URL with the captcha. The WechatSupport bridge lets page script check installed apps,
 * download the game box and start game box OAuth, whose activity result comes back through
 * onActivityResult to GameBoxLogin.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.ApkDownloader;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.DeviceHelper;
import cn.m4399.operate.DownloadTask;
import cn.m4399.operate.FileUtil;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.PrefsHelper;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.account.verify.CaptchaResult;
import cn.m4399.operate.account.verify.VerifyHelper;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.component.webview.PageListener;
import cn.m4399.operate.support.component.webview.UrlInterceptor;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.EventReport;

import java.io.File;

/**
 * The fragment to show login using web page.
 */
public class LoginWebFragment extends HtmlFragment {
    /**
     * Matched as a prefix, so callback URLs with any query string are intercepted.
     */
    private static final String OAUTH_CALLBACK_URL = "https://api.sdk.example/openapi/oauth-callback.html";

    /**
     * Created in prepare; both doOauthLogin and onActivityResult depend on it, so prepare must run
     * before either.
     */
    private GameBoxLogin oauthHelper;
    private String oauthAction;
    /**
     * Shown by requestLogin and dismissed by every end of the flow; the captcha retry reuses it,
     * so requestLogin must have run first.
     */
    private ProgressDialog progressDialog;

    /**
     * Also called again after a cancelled verification, to re-attach the listener and interceptors
     * to the web view.
     */
    private void initWebView() {
        webView.attach(webHost,
                new PageListener() {
                    @Override
                    public void onPageLoaded(String url, String title) {
                        LoginWebFragment.super.onPageLoaded(url, title);
                        new EventReport().event("login.web.load_url")
                                .url(url)
                                .userAgent(webView.getUserAgent())
                                .message(title)
                                .report();
                    }
                },
                new UrlInterceptor[]{
                        // Handle the oauth callback redirection.
                        new UrlInterceptor() {
                            @Override
                            public boolean matches(String url) {
                                return url.startsWith(OAUTH_CALLBACK_URL);
                            }

                            @Override
                            public boolean handle(WebView view, String url) {
                                // Rather than letting the page load it, the callback URL is
                                // requested directly and parsed as an OauthModel.
                                requestLogin(url);
                                return true;
                            }
                        },
                        new UrlInterceptor() {
                            @Override
                            public boolean matches(String url) {
                                // Any URL containing sdk_54kf opens in a full-screen HTML fragment
                                // inside OperateActivity.
                                return url.contains("sdk_54kf");
                            }

                            @Override
                            public boolean handle(WebView view, String url) {
                                HtmlFullScreenFragment54.builder().url(url)
                                        .start(LoginWebFragment.this.getActivity(), OperateActivity.class);
                                return false;
                            }
                        }
                }
        );
    }

    @Override
    protected boolean prepare() {
        oauthAction = getArguments().getString("LoginRelayFragment.KEY_ACTION_OAUTH",
                "com.m4399.gamecenter.action.OAUTH");
        oauthHelper = new GameBoxLogin();
        return super.prepare();
    }

    /**
     * Back navigates within the web history first; only when there is no history left does the
     * fragment close and report code 18 as a user cancel. It returns true on both branches.
     */
    @Override
    public boolean onBackPressed() {
        // If cannot go back, close.
        if (!webView.goBack(webHost)) {
            close();
            LoginManager.getInstance().onOauthResult(new CallbackResult<OauthModel>(18,
                    false, ResourceHelper.getId("m4399_ope_account_login_user_cancelled")));
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Page script reaches WechatSupport under the name javaWechatLoginSupport.
        webView.addJsInterface(new WechatSupport(), "javaWechatLoginSupport");
        webView.setDownloader(new GameBoxDownloader());
        initWebView();
        DeviceHelper.hideSoftInput(getActivity());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        oauthHelper.handleResult(getActivity(), requestCode, resultCode, data);
    }

    private void requestLogin(String url) {
        progressDialog = new ProgressDialog(getActivity(), ResourceHelper.getId("m4399_ope_loading"));
        progressDialog.show();
        RequestBuilder.create().url(url).execute(OauthModel.class, new Callback<OauthModel>() {
            @Override
            public void onResult(CallbackResult<OauthModel> result) {
                // A failed fetch is reported as it is; a successful one still has to be checked
                // for verification.
                if (!result.isSuccess()) {
                    finishLogin(url, result);
                } else {
                    handleLoginResult(url, result);
                }
            }
        });
    }

    private void requestLoginWithCaptcha(String url, CaptchaResult captcha) {
        // Same handling as requestLogin, with the captcha sent as a parameter; a further
        // verification request would go through handleLoginResult again.
        RequestBuilder.create().url(url).param("captcha", captcha.getCaptcha())
                .execute(OauthModel.class, new Callback<OauthModel>() {
                    @Override
                    public void onResult(CallbackResult<OauthModel> result) {
                        if (!result.isSuccess()) {
                            finishLogin(url, result);
                        } else {
                            handleLoginResult(url, result);
                        }
                    }
                });
    }

    private void handleLoginResult(final String url, CallbackResult<OauthModel> result) {
        OauthModel model = result.getData();
        if (model.needsVerify()) {
            new VerifyHelper().verify(getActivity(), model.verifyModel, "", new Callback<CaptchaResult>() {
                @Override
                public void onResult(CallbackResult<CaptchaResult> result) {
                    if (result.isSuccess()) {
                        requestLoginWithCaptcha(url, result.getData());
                    } else if (ResourceHelper.getString(ResourceHelper
                            .getId("m4399_ope_verify_cancelled")).equals(result.getMessage())) {
                        initWebView();
                        progressDialog.dismiss();
                    } else {
                        // Other verification failures are rewrapped as an OauthModel result and
                        // end the login.
                        finishWithError(new CallbackResult<OauthModel>(result));
                    }
                }
            });
        } else {
            // A login that needs no verification is reported through finishWithError, which stores
            // the login type, and quick login is disabled afterwards.
            finishWithError(result);
            LoginManager.getInstance().disableQuickLogin();
        }
    }

    /**
     * Reports the callback event, then hands the result to LoginManager and closes;
     * finishWithError closes first and reports no event.
     */
    private void finishLogin(String url, CallbackResult<OauthModel> result) {
        progressDialog.dismiss();
        new EventReport().event("login.web.calllback")
                .url(url)
                .code(result.getCode())
                .message(result.getMessage())
                .report();
        LoginManager.getInstance().onOauthResult(result);
        close();
    }

    private void finishWithError(CallbackResult<OauthModel> result) {
        progressDialog.dismiss();
        // The login type is stored only when the result carries a user.
        if (result.getData() != null && result.getData().user != null) {
            PrefsHelper.save("key_login_type", result.getData().user.loginType);
        }
        close();
        LoginManager.getInstance().onOauthResult(result);
    }

    /**
     * JS bridge exposed to the login page.
     */
    public class WechatSupport {

        @JavascriptInterface
        @Deprecated
        public boolean isWechatInstalled() {
            return ActivityHelper.isWechatInstalled();
        }

        @JavascriptInterface
        @Deprecated
        public boolean isGameBoxInstalled() {
            return ActivityHelper.hasGameBox();
        }

        @JavascriptInterface
        @Deprecated
        public void startDownloadGameBox() {
            if (ActivityHelper.canDownload(getActivity())) {
                // JavascriptInterface methods run on a WebView background thread, so the download
                // is started on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // start download.
                        new ApkDownloader().download(OperateSession.getInstance().getConfig().loginOrientation.gameBoxUrl,
                                "com.m4399.gamecenter");
                    }
                });
            }
        }

        @JavascriptInterface
        public int getUrlStatus(String url) {
            // Returns the numeric status code for the URL under the game center package, for page
            // script to read.
            return ApkDownloader.statusOf(url, "com.m4399.gamecenter").code();
        }

        @JavascriptInterface
        public void doOauthLogin() {
            // Starts game box OAuth with the action read in prepare; oauthHelper must already
            // exist.
            oauthHelper.startGameBox(LoginWebFragment.this, oauthAction);
        }
    }

    /**
     * Download callbacks for the game center APK; each status update shows a toast and may retry
     * the task.
     */
    private static class GameBoxDownloader extends ApkDownloader {

        @Override
        protected void onTaskUpdate(DownloadTask task) {
            int status = statusOf(task.getUrl(), "com.m4399.gamecenter").code();
            switch (status) {
                case 2:
                    ToastHelper.show(ResourceHelper.getId("m4399_download_toast_running"));
                    break;

                // Status 8 opens the downloaded file when it exists on disk; a missing file is
                // treated as pending and retried.
                case 8:
                    if (new File(task.getFilePath()).exists()) {
                        if (FileUtil.openFile(task.getFilePath())) {
                            ToastHelper.show(ResourceHelper.getId("m4399_download_toast_success"));
                        } else {
                            ToastHelper.show(ResourceHelper.getId("m4399_download_toast_open_file"));
                        }
                    } else {
                        ToastHelper.show(ResourceHelper.getId("m4399_download_toast_pending"));
                        task.retry();
                    }
                    break;

                case 0:
                    Logger.info("game box already download and use it");
                    break;

                // Any status other than 0, 2 and 8 retries the task and shows the pending toast.
                default:
                    task.retry();
                    ToastHelper.show(ResourceHelper.getId("m4399_download_toast_pending"));
                    break;
            }
        }

        @Override
        public void download(String url) {
            super.download(url, "com.m4399.gamecenter");
        }
    }
}
