/*
 * Finds the carrier whose operator code list contains the SIM operator string from
 * TelephonyManager, falling back to Unknown, and maps a carrier to its drawable resource id.
 */
package cn.m4399.operate;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;

/** The carrier of the device's SIM, told by its operator code (MCC+MNC). */
public enum OperatorType {
    Unicom("m4399_ope_onekey_logo_unicom", "46001", "46006", "46009"),
    Telecom(null, "46003", "46005", "46011"),
    /**
     * Has no codes, so the loop never matches it; it is returned only as the fallback.
     */
    Unknown(null);

    private final String logo;
    private final String[] codes;

    OperatorType(String logo, String... codes) {
        this.logo = logo;
        this.codes = codes;
    }

    public static OperatorType current() {
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A null operator matches no code list, so a missing telephony service ends in Unknown.
        String sim = tm == null ? null : tm.getSimOperator();
        for (OperatorType type : values()) {
            if (Arrays.asList(type.codes).contains(sim)) {
                return type;
            }
        }
        return Unknown;
    }

    public int getLogoResId() {
        // Gives 0 when the carrier has no logo name, as for Telecom and Unknown.
        return logo == null ? 0 : ResourceHelper.drawableId(logo);
    }
}
