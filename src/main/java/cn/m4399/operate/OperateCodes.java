/*
 * Long constants for operation statuses and result codes.
 */
package cn.m4399.operate;

public class OperateCodes {
    /**
     * STATUS_NONE and STATUS_DEFAULT share the value 0, so a status comparison cannot tell them
     * apart.
     */
    public static final long STATUS_NONE = 0;
    public static final long STATUS_DEFAULT = 0;

    /**
     * Cancelled, failed and processing are package-private; only pending and the zero statuses are
     * visible outside this package.
     */
    static final long STATUS_CANCELLED = 1;
    static final long STATUS_FAILED = 2;
    public static final long STATUS_PENDING = 3;
    static final long STATUS_PROCESSING = 4;

    public static final long CODE_SUCCESS = 100001;
    public static final long CODE_ALT_SUCCESS = 100002;
    public static final long CODE_CANCELLED_BY_USER = -10008;

    public static final long CODE_SERVER_VERSION = 80200;
    public static final long CODE_UPGRADE_REQUIRED = 80103;
    public static final long CODE_UPGRADE_OPTIONAL = 80104;
    public static final long CODE_NOT_LOGGED_IN = 80101;
}
