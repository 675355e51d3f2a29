/*
 * Shows a non-cancelable alert on the session's activity. Its single button carries a countdown.
 * Once the dialog shows, a main-thread handler ticks every second and dismisses the dialog when
 * the count reaches zero; the player can also close it earlier with the button.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

/**
 * The platform's notice on an abnormal session: its text and one button that counts the seconds
 * down and closes the notice when they run out.
 */
class NoticeDialog {
    static void show(String content, final String buttonText, final int seconds) {
        Activity activity = OperateSession.getInstance().getActivity();
        // Nothing is shown without a live activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(buttonText + " (" + seconds + ")", null)
                .create();
        final Handler handler = new Handler(Looper.getMainLooper());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // The count lives in the show listener and is shared by every tick posted from it.
            int left = seconds;

            @Override
            public void onShow(DialogInterface d) {
                final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(v -> dialog.dismiss());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Ends the chain once the dialog has been closed, so no further ticks are
                        // posted.
                        if (!dialog.isShowing()) {
                            return;
                        }
                        // With seconds = 3, the ticks at 1 s and 2 s show (2) and (1), and the
                        // tick at 3 s dismisses the dialog. With seconds of 0 or less, the first
                        // tick dismisses it.
                        if (--left <= 0) {
                            dialog.dismiss();
                        } else {
                            button.setText(buttonText + " (" + left + ")");
                            handler.postDelayed(this, 1000L);
                        }
                    }
                }, 1000L);
            }
        });
        dialog.show();
    }
}
