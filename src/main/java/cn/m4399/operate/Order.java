/*
 * Describes a recharge order: a fixed amount and mark, plus an optional commodity name,
 * passthrough data and an excess-payment flag. These optional values are set by chained setters
 * that return this. The excess flag starts from the OperateConfig registered with OperateCenter
 * when the order is created.
 */
package cn.m4399.operate;

import android.text.TextUtils;

/**
 * Order 订单
 */
public class Order {
    /**
     * 充值参数mark中字符的取值
     */
    public static String MARK_CHARSETS =
            "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM_|-";
    /**
     * 充值参数mark的最大长度
     */
    public static int MARK_MAX_LENGTH = 32;

    protected final int money;
    protected final String mark;
    protected String commodity = "";
    /**
     * Read from the config only once, in the constructor, so later config changes do not affect
     * orders that already exist.
     */
    protected boolean supportExcess;
    /**
     * Defaults to the text of an empty JSON object when passthrough is never called.
     */
    protected String passthrough = "{}";

    /**
     * @param money 金额
     * @param mark  订单标记
     */
    public Order(int money, String mark) {
        super();
        this.money = money;
        this.mark = mark;

        OperateConfig config = OperateCenter.getInstance().getConfig();
        // Without a registered config this is false, so setConfig must run before the order is
        // built for the config value to apply.
        this.supportExcess = (config != null) && config.isSupportExcess();
    }

    /**
     * 商品名称
     */
    public Order commodity(String commodity) {
        this.commodity = commodity;
        return this;
    }

    /**
     * 商品名称是否不为空
     */
    public boolean hasCommodity() {
        // True only after commodity is set to a non-empty string; the default "" and null both
        // give false.
        return !TextUtils.isEmpty(commodity);
    }

    /**
     * 订单标记
     */
    public String mark() {
        return mark;
    }

    /**
     * 金额
     */
    public int money() {
        return money;
    }

    /**
     * 透传数据
     */
    public Order passthrough(String passthrough) {
        this.passthrough = passthrough;
        return this;
    }

    /**
     * 是否支持超额支付
     *
     * @param support 支持
     */
    public Order supportExcess(boolean support) {
        this.supportExcess = support;
        return this;
    }

    @Override
    public String toString() {
        return "Order{" +
                ", mMoney=" + money +
                ", mMark='" + mark + '\'' +
                ", mCommodity='" + commodity + '\'' +
                ", mSupportExcess=" + supportExcess +
                ", mPassthrough='" + passthrough + '\'' +
                '}';
    }

    /**
     * 商品名称
     */
    public String commodity() {
        return commodity;
    }

    /**
     * 透传数据
     *
     * @return 透传的数据
     */
    public String passthrough() {
        return passthrough;
    }

    public boolean supportExcess() {
        return supportExcess;
    }
}
