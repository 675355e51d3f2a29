/*
 * A help-center web page with a native question input bar, kept in portrait while open. initView
 * forces portrait and exposes CustomerServiceJs to the page as "android". It also adds the user
 * state and game key to the user agent, then calls setupInput. setupInput enables sending only for
 * non-blank text and scrolls the content up by the keyboard height through a layout listener on
 * the decor view. It also passes sent text to the page's editorRenderData. onBackPressed and
 * onDestroy restore the configured orientation, and onDestroy also removes the listener.
 */
package cn.m4399.operate.extension.ics;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.HtmlFullScreenBackGameFragment;
import cn.m4399.operate.support.component.SimpleTextWatcher;

/**
 * 帮助中心，支持返回游戏。
 *
 * @see HtmlFullScreenBackGameFragment
 */
public class CustomerServiceFragment extends HtmlFullScreenBackGameFragment implements View.OnTouchListener {
    private CustomerServiceJs jsBridge;
    private EditText questionInput;
    /**
     * Kept so onDestroy can remove the listener; while it is null, the listener does nothing.
     */
    private View decorView;
    /**
     * Set as soon as any layout shows a height gap, and never reset. From then on, every touch on
     * the web view hides the keyboard.
     */
    private boolean keyboardShown;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(final View parentView, final View contentView) {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (decorView == null) return;

                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // The gap approximates the keyboard height: a parent of 1920 with a visible frame
                // of 1200 scrolls the content by 720, and a gap of 0 scrolls it back.
                int heightDifference = parentView.getMeasuredHeight() - r.height();
                contentView.scrollTo(0, heightDifference);
                if (heightDifference > 0) {
                    keyboardShown = true;
                }
                // Posted so the page scrolls its editor only after the native scroll has been
                // applied.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadJs("javascript:window.editorScrollToBottom(0);");
                    }
                });
            }
        };
        return layoutListener;
    }

    private void setupInput() {
        final TextView sendButton = rootView.findViewById(ResourceHelper.getId("m4399_ope_id_tv_send"));
        questionInput.setMovementMethod(ScrollingMovementMethod.getInstance());
        questionInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {// editText 是否为空 控制 发送按钮是否可用
                // Whitespace-only text keeps the send button disabled, and the page is told about
                // every change.
                sendButton.setEnabled(!TextUtils.isEmpty(questionInput.getText().toString().trim()));
                webView.loadJs("javascript:window.editorInputStatus();");
            }
        });
        // The listener is registered only for a live activity; otherwise decorView stays null and
        // onDestroy skips removing it.
        if (ActivityHelper.isAlive(getActivity())) {
            decorView = getActivity().getWindow().getDecorView();
            decorView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(createLayoutListener(rootView.findViewById(ResourceHelper.getId("m4399_ope_id_ll_parent")),
                            rootView.findViewById(ResourceHelper.getId("m4399_ope_id_ll_content"))));
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 以 JS 字符串字面量传入，避免输入内容破坏脚本
                webView.loadJs("javascript:window.editorRenderData(" + JSONObject.quote(questionInput.getText().toString()) + ");");
                // After the text is handed to the page, the input is cleared and the keyboard
                // hidden.
                questionInput.setText("");
                jsBridge.hideSoftInputFromWindow();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.layoutId("m4399_ope_customer_service_fragment");
    }

    @Override
    public boolean onBackPressed() {
        // Restores the game's orientation before leaving, since initView forced portrait.
        setOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        return super.onBackPressed();
    }

    /**
     * 页面加载失败时隐藏输入栏，点击错误页后重新加载。
     */
    @Override
    public void onReceivedError(String failingUrl, String description) {
        super.onReceivedError(failingUrl, description);
        // The question bar is hidden while the error view is showing, and comes back only when the
        // user taps to reload.
        findView(ResourceHelper.getId("m4399_ope_ll_question")).setVisibility(View.GONE);
        View tips = errorView.findViewById(ResourceHelper.getId("m4399_webview_error_view_container"));
        tips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                findView(ResourceHelper.getId("m4399_ope_ll_question")).setVisibility(View.VISIBLE);
                // Reloads the fragment's current url field.
                webView.loadPage(url);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // Portrait is forced here and undone in onBackPressed and onDestroy.
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        questionInput = rootView.findViewById(ResourceHelper.getId("m4399_ope_id_edt_question"));
        jsBridge = new CustomerServiceJs(getActivity(), questionInput);
        webView.addJsInterface(jsBridge, "android");
        webView.appendUserAgent("State/" + OperateSession.getInstance().getUser().state + " GameKey/" + OperateCenter.getInstance().getConfig().getGameKey());
        // The fragment itself is the touch listener, so onTouch can hide the keyboard.
        webView.setOnTouchListener(this);
        setupInput();
    }

    @Override
    public void onDestroy() {
        setOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        if (decorView != null && layoutListener != null) {
            // Below Jelly Bean, only the older removal method name is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            } else {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            decorView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (keyboardShown) {
            jsBridge.hideSoftInputFromWindow();
        }
        // Returns false so the web view still gets the touch for scrolling and clicks.
        return false;
    }
}
