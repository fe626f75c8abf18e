/*
 * Lists three payment channels, each paired with the Chinese name that getChineseName returns for
 * display.
 */
package com.telberio.glazedpay.bukkit.pay;

/**
 * 聚合支付类型
 */
public enum PaywayType {
    ALIPAY("支付宝"),
    WECHAT_JS("微信"),
    TENPAY("QQ钱包");

    private final String chineseName;

    PaywayType(String chineseName) {
        this.chineseName = chineseName;
    }

    /**
     * 获取它的汉语名表示
     * @return 它的汉语名表示
     */
    public String getChineseName() {
        return chineseName;
    }
}
