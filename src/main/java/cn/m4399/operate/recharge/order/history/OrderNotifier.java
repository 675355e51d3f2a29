/*
 * Shows a system notification that tells the user whether an order's goods were delivered, posted
 * on the session's current activity. deliver builds it through buildNotification and posts it with
 * the notification's number as its id. That number comes from a static counter that goes up on
 * every build, so successive notifications get different ids and stack instead of replacing each
 * other. Below Android O a compat builder with ticker, large app icon and default sound and
 * vibration is used; from O on, a low-importance channel named after the package is created first.
 */
package cn.m4399.operate.recharge.order.history;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;

class OrderNotifier {
    /**
     * Shared by all instances and incremented on every build, so the first value used is 1; it
     * serves both as the displayed number and as the notify id.
     */
    private static int notifyNumber = 0;

    /**
     * Notify user whether successful to deliver goods or not.
     *
     * @param orderModel Order info used to show the notification.
     */
    static void deliver(OrderDbModel orderModel) {
        // Nothing is shown when the session has no live activity; the failure is only logged.
        Activity targetActivity = OperateSession.getInstance().getActivity();

        // The context and activity should be valid and available
        if (!ActivityHelper.isAlive(targetActivity)) {
            Logger.fatal("Notify delivering goods failed: Activity not valid");
            return;
        }

        // A fresh instance is enough because the only state, the counter, is static.
        Notification notification = new OrderNotifier().buildNotification(targetActivity,
                orderModel);
        if (notification != null) {
            try {
                NotificationManager notificationManager = (NotificationManager) targetActivity
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Exceptions from posting are printed and swallowed here.
                    notificationManager.notify(notification.number, notification);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String tickerText(boolean success) {
        // The game name from the session config is formatted into the success or failure ticker
        // string.
        return ResourceHelper.getString(
                success ? ResourceHelper
                        .getStringId("m4399_pay_ntf_ticker_text_success") : ResourceHelper
                        .getStringId("m4399_pay_ntf_ticker_text_failed"),
                new Object[]{OperateSession.getInstance().getConfig().switched.gameName});
    }

    Notification buildNotification(Context context, OrderDbModel orderModel) {
        // A deliverState of 0 counts as success; any other value selects the failure strings.
        boolean success = orderModel.deliverState == 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(context, context.getPackageName())
                    .setTicker(tickerText(success))
                    .setSmallIcon(ResourceHelper.drawableId("m4399_pay_small_ftnn_logo"))
                    .setLargeIcon(BitmapFactory.decodeResource(
                            context.getResources(), getAppIcon(context)))
                    .setContentTitle(contentTitle(success))
                    .setContentText(contentText(orderModel.commodity, success))
                    .setDefaults(Notification.DEFAULT_ALL) // Default vibration and sound
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setNumber(++notifyNumber).build();
        } else {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = context.getPackageName();
            // The channel id is the package name and its visible name is the ticker text; creating
            // a channel with an existing id updates its name instead of adding a second channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    tickerText(success), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            // Unlike the pre-O branch, this one sets no ticker, large icon, sound defaults or
            // auto-cancel.
            return new Notification.Builder(context, channelId)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(ResourceHelper.drawableId("m4399_pay_small_ftnn_logo"))
                    .setContentTitle(contentTitle(success))
                    .setContentText(contentText(orderModel.commodity, success))
                    .setWhen(System.currentTimeMillis())
                    .setNumber(++notifyNumber).build();
        }
    }

    private int getAppIcon(Context context) {
        // Returns 0 when the package lookup fails.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0);
            return info.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private String contentTitle(boolean success) {
        return ResourceHelper
                .getString(success ? ResourceHelper.getStringId("m4399_pay_ntf_content_title_success")
                        : ResourceHelper.getStringId("m4399_pay_ntf_content_title_failed"));
    }

    /**
     * title is the order's commodity text, formatted into the success or failure body string after
     * the replacement below.
     */
    private String contentText(String title, boolean success) {
        // Every "+" in the title is shown as the localized "and".
        return ResourceHelper.getString(
                success ? ResourceHelper
                        .getStringId("m4399_pay_ntf_content_success_text") : ResourceHelper
                        .getStringId("m4399_pay_ntf_content_failed_text"),
                new Object[]{title.replace("+",
                        ResourceHelper.getString(ResourceHelper.getStringId("m4399_pay_ntf_content_and")))});
    }
}
