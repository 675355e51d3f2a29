package cn.m4399.operate.recharge.help;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.recharge.RechargeManager;

/**
 * Help phone number from the pay config, used both for display and for the dialer.
 */
public class HelpTel {
    /**
     * Dial with the help phone number.
     *
     * @param activity The host.
     */
    public static void dial(Activity activity) {
        // ACTION_DIAL only opens the dialer with the number filled in. The raw number, commas
        // included, goes into the tel: URI.
        String url = String.format("tel:%s", getTelNumber());
        ToastHelper.startActivity(activity, new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    private static String getTelNumber() {
        return RechargeManager.getInstance().getPayConfig().customerTel;
    }

    /**
     * Replaces the commas in the tel number with the forwarding text.
     *
     * @return The formatted phone number to show.
     */
    public static String getFormattedTel() {
        // Each comma becomes the forwarding text; a number without commas is shown unchanged.
        final String tel = getTelNumber();
        return tel.replace(",", ResourceHelper.getString(
                ResourceHelper.getStringId("m4399_pay_help_tel_forwarding")));
    }
}
