package com.pelverix.activity;

import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.VipInfo;
import com.pelverix.util.UserManager;

import java.util.List;

/** What a chapter purchase costs the user. */
public final class R2aActivity {
    private R2aActivity() {
    }

    /**
     * The coins to pay for the chapters priced at {@code coins} in total: nothing for a VIP book
     * while the user has VIP time, otherwise the total less the chapters this book's buy history
     * already holds.
     */
    public static PayInfo getPayInfo(List<OnLineChapterInfo> chapters, int coins, Book book) {
        VipInfo vip = UserManager.getVipInfo();
        // VIP time waives only books marked VIP; a null book or VipInfo falls through to the
        // normal price.
        if (book != null && book.isVip() && vip != null && vip.getVipFreeTime() > 0) {
            return new PayInfo(0);
        }
        // Example: coins 30 for three 10-coin chapters, one already bought, pays 20. If bought
        // chapters' prices exceed coins the result is clamped to 0.
        int pay = coins;
        for (OnLineChapterInfo c : chapters) {
            if (BookReadingActivityNew.isBoughtChapter(c.getId())) {
                pay -= c.getCoin();
            }
        }
        return new PayInfo(Math.max(0, pay));
    }

    public static final class PayInfo {
        private final int payNum;

        PayInfo(int payNum) {
            this.payNum = payNum;
        }

        public int getPayNum() {
            return payNum;
        }
    }
}
