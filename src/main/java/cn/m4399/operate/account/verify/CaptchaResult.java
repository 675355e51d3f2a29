package cn.m4399.operate.account.verify;

/**
 * The code the player entered for a verification.
 */
public class CaptchaResult {
    /**
     * Set from trimmed input by VerifyHelper; it may be empty.
     */
    private final String captcha;

    /**
     * Package-private, so only this package creates results.
     */
    CaptchaResult(String captcha) {
        this.captcha = captcha;
    }

    public String getCaptcha() {
        return captcha;
    }
}
