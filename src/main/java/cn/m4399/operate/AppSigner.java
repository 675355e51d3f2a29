package cn.m4399.operate;

/** Signs the one-key login request the way the platform checks it. */
public class AppSigner {
    public static String packageName() {
        return AppContext.getContext().getPackageName();
    }

    public static String sign(String accessToken, String appId, String packageName, String username) {
        // The MD5 of the four parts joined with no separator, in this order. A null part becomes
        // "null".
        return Md5Utils.stringMd5(accessToken + appId + packageName + username);
    }
}
