package com.pelverix.model;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.MD5Util;
import com.pelverix.model.temp.SF;

import java.io.Serializable;

import app.api.ApiClient;

/** A book as the server sends it (the field names are the JSON keys) and as the shelf keeps it. */
public class Book implements Serializable {
    /**
     * Changing this makes books serialized earlier fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    public enum BookType {
        ONLINE, EPUB, PDF, TXT, PDFV2, EBK2, UMD
    }

    private String bookID;
    private String bookTitle;
    private String bookAuthor;
    private String bookDesc;
    private String bookCoverURL;
    /** The download address, or the file path of an imported book. */
    private String bookURL;
    private long bookSize;
    /** The price of a whole book; 0 for a free one. */
    private float bookScore;
    private BookType bookType;
    /** "cartoon" for a comic. */
    private String bookFormat;
    /** 0 or 1: from the store (online or downloaded); anything else: imported from a file. */
    private int bookFrom;
    private String fromSource;
    private String fromTime;
    private String requestId;
    private boolean isVip;
    private boolean needBuyAll;
    /** Chapters may be paid with coupons as well as coins. */
    private boolean payAll;
    /** Discount in percent (80 = 20% off), 0 for none. */
    private int discount;
    /** End (epoch ms) of a limited free period, and of a coupon on this book. */
    private long freeEndTime;
    private long couponEndTime;
    private String primaryCategory;
    private long downloadTime;
    private int groupId;
    private int lastUpdateChapterOrder;
    private int downloadStatus;

    public String getBookID() {
        return bookID;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }

    /** The cover as a full address. */
    public String getGenericBookCoverURL() {
        if (bookCoverURL == null || bookCoverURL.startsWith("http://") || bookCoverURL.startsWith("https://")) {
            return bookCoverURL;
        }
        return ApiClient.buildCdnUrl(bookCoverURL);
    }

    public String getBookURL() {
        return bookURL;
    }

    public long getBookSize() {
        return bookSize;
    }

    public float getBookScore() {
        return bookScore;
    }

    public BookType getBookType() {
        // A book with no type counts as ONLINE, so callers never see null.
        return bookType == null ? BookType.ONLINE : bookType;
    }

    public String getBookFormat() {
        return bookFormat;
    }

    public boolean isCartoonBook() {
        // The test ignores case, so "Cartoon" also matches, and a null format gives false.
        return "cartoon".equalsIgnoreCase(bookFormat);
    }

    public int getBookFrom() {
        return bookFrom;
    }

    public boolean isDownloadBook() {
        // Only 0 and 1 count as store books. Every other value, including negatives, marks an
        // imported file.
        return bookFrom == 0 || bookFrom == 1;
    }

    public boolean isImportedBook() {
        return !isDownloadBook();
    }

    /** The id an imported book gets: the MD5 of its file path. */
    public String getMd5BookId() {
        // Gives null when there is no path. The same path always gives the same id.
        return bookURL == null ? null : MD5Util.toMd5(bookURL);
    }

    public String getFromSource() {
        return fromSource;
    }

    public String getFromTime() {
        return fromTime;
    }

    public SF getBookSF() {
        // A null or empty source gives null without calling SF.create.
        return fromSource == null || fromSource.isEmpty() ? null : SF.create(fromSource);
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isVip() {
        return isVip;
    }

    public boolean isNeedBuyAll() {
        return needBuyAll;
    }

    public boolean paySupportAll() {
        return payAll;
    }

    public boolean hasFree() {
        // The comparison is strict, so the free period is already over at its exact end
        // millisecond. A book with freeEndTime 0 is never free.
        return freeEndTime > System.currentTimeMillis();
    }

    /** Free or discounted now, so there is nothing to buy in a batch. */
    public boolean notBatchBuy() {
        // Only a discount from 1 to 99 counts. For example, 80 blocks a batch buy, while 0 and 100
        // do not.
        return hasFree() || (discount > 0 && discount < 100);
    }

    public String getFreeTimeOnCoupon() {
        // This always formats couponEndTime, even when it is 0, and the format stops at minutes.
        return "截止" + DateUtil.formatDate(couponEndTime, "yyyy-MM-dd HH:mm");
    }

    public int getDiscount() {
        return discount;
    }

    public long getFreeEndTime() {
        return freeEndTime;
    }

    public long getCouponEndTime() {
        return couponEndTime;
    }

    public String getPrimaryCategory() {
        return primaryCategory;
    }

    public void setPrimaryCategory(String primaryCategory) {
        this.primaryCategory = primaryCategory;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setLastUpdateChapterOrder(int lastUpdateChapterOrder) {
        this.lastUpdateChapterOrder = lastUpdateChapterOrder;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
