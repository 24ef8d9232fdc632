/*
 * Describes one credited event of the kind buy, vip or recharge. The constructor is private, and
 * each of the three static factories fixes the method string, so these three are the only kinds
 * that can be built. bookId, method and source are final. sourceDate is stamped when the object is
 * built and can be overwritten through setSourceDate. money and gold stay zero until they are set.
 */
package com.pelverix.model.temp;

import com.core.sdk.utils.DateUtil;

/** A purchase, VIP or recharge credited to the source (fromSource) that brought the user. */
public class TempUserSourceParam {
    private final String bookId;
    private final String method;
    private final String source;
    /**
     * Uses the local clock at construction time, not any server time, formatted as year-month-day
     * hour:minute:second. Call setSourceDate to record a different moment.
     */
    private String sourceDate = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    private float money;
    private int gold;

    private TempUserSourceParam(String bookId, String method, String source) {
        this.bookId = bookId;
        this.method = method;
        this.source = source;
    }

    public static TempUserSourceParam createByBuy(String bookId, String source) {
        return new TempUserSourceParam(bookId, "buy", source);
    }

    public static TempUserSourceParam createByVip(String bookId, String source) {
        return new TempUserSourceParam(bookId, "vip", source);
    }

    public static TempUserSourceParam createByRecharge(String bookId, String source) {
        return new TempUserSourceParam(bookId, "recharge", source);
    }

    public String getBookId() {
        return bookId;
    }

    public String getMethod() {
        return method;
    }

    public String getSource() {
        return source;
    }

    public String getSourceDate() {
        return sourceDate;
    }

    public void setSourceDate(String sourceDate) {
        this.sourceDate = sourceDate;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
