/*
 * Progress dialog that shows a TipNotice message, dims the background by the tip's dimAmount,
 * forwards touch-down events to an optional observer, and can time out. When tip.timeout is
 * non-zero, a CountdownTimer starts during construction and calls the callback with TIMEOUT once
 * the elapsed time reaches its limit. Dismissing stops that timer at once and closes the window
 * 800 ms later.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.CountdownTimer;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.TipNotice;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.component.progress.ProgressTint;

/**
 * 基于 ProgressDialog 的加载弹窗，支持遮罩透明度、点击监听和超时回调
 */
class LoadingDialog extends ProgressDialog {

    private final TipNotice config;
    private ImageView progressView;
    private TouchObserver touchListener;
    private CountdownTimer task;
    private CountdownTimer.Observer taskListener;

    LoadingDialog(Activity context, TipNotice tip, final Callback<Void> callback) {
        super(context, tip.message, 0);
        config = tip;

        // The timeout runs from construction, not from show().
        startTask(callback);
    }

    @Override
    protected void initView() {
        progressView = findViewById(ResourceHelper.getId("m4399_id_iv_cpb"));

        setDimAmount(config.dimAmount);
    }

    private void setDimAmount(float amount) {
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = amount;
        window.setAttributes(windowParams);
    }

    /**
     * 设置监听， 以处理 loading 界面被点击等事件
     */
    public LoadingDialog setTouchListener(TouchObserver touchListener) {
        this.touchListener = touchListener;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN reaches the observer; every event still goes to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The progress tint is reapplied on each focus change.
        int progressColor = ResourceHelper.getColor(ResourceHelper.colorId("m4399_color_progress"));
        ProgressTint.apply(progressView, progressColor, 0);
    }

    /**
     * 关闭超时计时器
     */
    private void cancelTask() {
        // Clearing both fields makes later calls no-ops, so a second cancel does nothing.
        if (task != null && taskListener != null) {
            task.stop();
            task.removeObserver(taskListener);
            task = null;
            taskListener = null;
        }
    }

    /**
     * Closing is delayed by 800 ms; the timeout timer is cancelled at once, so no timeout fires
     * during that delay.
     */
    @Override
    public void dismiss() {
        cancelTask();
        // 延迟 800ms 再关闭
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.super.dismiss();
            }
        }, 800);
    }

    /**
     * 超时后取消计时并回调
     */
    private void startTask(final Callback<Void> callback) {
        // A timeout of 0 disables the timer, and the null check keeps a second timer from
        // starting.
        if (null == task && config.timeout != 0) {
            task = new CountdownTimer(1);
            task.addObserver((taskListener = new CountdownTimer.Observer(config.timeout) {

                @Override
                public void onTick(boolean finished, long total, long escaped, long left) {
                    if (escaped >= limit) {
                        // Cancelling before the callback removes the observer, so the callback
                        // fires only once.
                        cancelTask();
                        callback.onResult(CallbackResult.TIMEOUT);
                    }
                }
            }));
            task.start();
        }
    }
}
