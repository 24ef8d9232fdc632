package com.pelverix.task;

import com.core.sdk.utils.GsonUtil;
import com.google.gson.JsonObject;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

/** A shelf book's coupon: a limited free period ("限免") or a limited discount ("折扣"). */
public class BookCouponUtil {

    private static JsonObject fields(String bookId) {
        Book book = new BookDao().getBook(bookId);
        return book == null ? null : GsonUtil.getGson().toJsonTree(book).getAsJsonObject();
    }

    public static boolean hasCoupon(String bookId) {
        JsonObject b = fields(bookId);
        return b != null && b.get("couponEndTime").getAsLong() > 0;
    }

    /** "" once the coupon has expired. */
    public static String getCouponType(String bookId) {
        JsonObject b = fields(bookId);
        if (b == null || b.get("couponEndTime").getAsLong() <= System.currentTimeMillis()) return "";
        int discount = b.get("discount").getAsInt();
        return discount > 0 && discount < 100 ? "折扣" : "限免";
    }
}
