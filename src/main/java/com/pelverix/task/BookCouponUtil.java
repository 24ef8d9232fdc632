package com.pelverix.task;

import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

/** A shelf book's coupon: a limited free period ("限免") or a limited discount ("折扣"). */
public class BookCouponUtil {

    public static boolean hasCoupon(String bookId) {
        Book b = new BookDao().getBook(bookId);
        // Any end time counts here, even a past one; getCouponType is the method that checks
        // expiry.
        return b != null && b.getCouponEndTime() > 0;
    }

    /** "" once the coupon has expired. */
    public static String getCouponType(String bookId) {
        Book b = new BookDao().getBook(bookId);
        if (b == null || b.getCouponEndTime() <= System.currentTimeMillis()) return "";
        // A discount strictly between 0 and 100 is "折扣"; anything else is "限免".
        return b.getDiscount() > 0 && b.getDiscount() < 100 ? "折扣" : "限免";
    }
}
