// Shared part of the two carrier one-key login stand-ins (China Unicom, China Telecom), which can't
// be had here. A pre-login reads the device's SIM (operator and line number, as the carrier's
// network would know them) and answers an access code that the platform's stand-in server can
// check: base64url("mobile|appId|expiresAtMillis") + "." + md5(that + appId).
package cn.m4399.stub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Arrays;

public final class CarrierNetwork {
    public static final long EXPIRES_SECONDS = 180;

    /** Answers the pre-login JSON on the main thread, as the carrier SDKs call back. */
    public static void preLogin(final Context context, final String appId, final String[] operators,
                                final String operatorType, final Callback listener) {
        final String json = answer(context, appId, operators, operatorType);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(json);
            }
        });
    }

    public interface Callback {
        void onResult(String json);
    }

    static String answer(Context context, String appId, String[] operators, String operatorType) {
        try {
            JSONObject out = new JSONObject().put("traceId", Long.toHexString(System.nanoTime()))
                    .put("operatorType", operatorType);
            if (context == null || appId == null || appId.isEmpty()) {
                return out.put("resultCode", 80103).put("resultMsg", "sdk not initialised").toString();
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String sim = tm == null ? null : tm.getSimOperator();
            if (sim == null || !Arrays.asList(operators).contains(sim)) {
                return out.put("resultCode", 80001).put("resultMsg", "no " + operatorType + " sim").toString();
            }
            String mobile = tm.getLine1Number();
            if (mobile == null || mobile.length() < 11) {
                return out.put("resultCode", 80002).put("resultMsg", "mobile network unavailable").toString();
            }
            mobile = mobile.substring(mobile.length() - 11);
            long expiresAt = System.currentTimeMillis() + EXPIRES_SECONDS * 1000;
            String payload = Base64.encodeToString((mobile + "|" + appId + "|" + expiresAt).getBytes("UTF-8"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            JSONObject data = new JSONObject()
                    .put("accessCode", payload + "." + md5(payload + appId))
                    .put("mobile", mobile.substring(0, 3) + "****" + mobile.substring(7))
                    .put("expires", EXPIRES_SECONDS);
            return out.put("resultCode", 0).put("resultMsg", "success").put("resultData", data).toString();
        } catch (SecurityException | JSONException | java.io.UnsupportedEncodingException e) {
            return "{\"resultCode\":80004,\"resultMsg\":\"" + e.getClass().getSimpleName() + "\"}";
        }
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private CarrierNetwork() {
    }
}
