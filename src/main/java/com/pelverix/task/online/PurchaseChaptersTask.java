/*
 * Buys or fetches one online chapter of a book for the signed-in user, writes its text to local
 * chapter files and updates the stored book record. The inherited task runner calls run, which
 * hands the account to purchaseChapters; that method fills startIndex, payNum and userId, which
 * the getters expose afterwards. A chapter that costs coins goes through the purchase API, and a
 * free one is read directly; both paths then go through the same save step.
 */
package com.pelverix.task.online;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.activity.R2aActivity;
import com.pelverix.db.BookDao;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.EventUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import app.api.ApiClient;
import app.api.BookApi;

import java.util.ArrayList;
import java.util.List;

public class PurchaseChaptersTask extends AccountAuthenticatedTask {
    @Inject
    BookApi onlineService;

    @Inject
    BookDao bookDao;

    private Bundle extras;
    final Book book;
    final int batchSize = 1;
    /**
     * Index in the cached chapter list of the matched start chapter; it stays 0 when there is no
     * start id or no match.
     */
    private int startIndex = 0;
    /**
     * Amount to charge as reported by R2aActivity.getPayInfo; it is compared against the user's
     * balance before any request is sent.
     */
    private int payNum = 0;
    private String userId = null;

    /**
     * Caps how many chapters the selection loop collects, so only the start chapter itself is
     * bought or read.
     */
    public int getDefaultCount() {
        return 1;
    }

    public int getStartIndex() {
        return startIndex;
    }

    String startChapterId;

    public String getStartChapterId() {
        return startChapterId;
    }

    public PurchaseChaptersTask(Context context, Book book, String startChapterId) {
        super(context);
        this.book = book;
        this.startChapterId = startChapterId;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return purchaseChapters(account);
    }

    public int getPayNum2() {
        return payNum;
    }

    /**
     * The checks run in a fixed order (chapter list, login, network), so the first failing one
     * decides which exception the caller sees.
     */
    protected OnLineBuyResult purchaseChapters(Account account) throws Exception {
        String bookID = book.getBookID();
        // The account name is only a fallback; a user held by UserManager replaces it with that
        // user's id.
        userId = account.name;
        User user = UserManager.getUser();
        if (user != null) {
            userId = user.getUserID();
        }
        List<OnLineChapterInfo> olcinfoList = ChapterCache.getChapterInfoList(bookID);
        if (olcinfoList == null || olcinfoList.size() == 0) {
            throw new Exception("获取章节信息失败");
        }
        if (StringUtil.isEmpty(userId)) {
            throw new Exception("请先登录");
        }
        if (!NetworkUtil.isAvailable(getContext())) {
            throw new NetworkInvalableException();
        }
        //选择章节
        startIndex = 0;
        List<String> cids = new ArrayList<String>();
        List<OnLineChapterInfo> purchaseChapterInfoList = new ArrayList<OnLineChapterInfo>();
        int needCoinNumTotal = 0;
        // With an empty start id, no chapter is selected, cids stays empty and the coin total
        // stays 0.
        if (StringUtil.isNotEmpty(startChapterId)) {
            startChapterId = startChapterId.trim();
            boolean found = false;
            OnLineChapterInfo olci;
            for (int i = 0; i < olcinfoList.size(); i++) {
                olci = olcinfoList.get(i);
                if (olci == null) {
                    continue;
                }
                // The match ignores case and uses the trimmed id, and only the first match counts.
                // For example, with the list [a(0), b(5), c(5)] and start id " B ", b matches at
                // i=1, so startIndex becomes 1, cids becomes [b] and the total becomes 5.
                if (olci.getId().equalsIgnoreCase(startChapterId) && !found) {
                    startIndex = i;
                    found = true;
                }
                if (found) {
                    cids.add(olci.getId());
                    purchaseChapterInfoList.add(olci);
                    needCoinNumTotal = needCoinNumTotal + olci.getCoin();
                }
                // This check sits after the add, so the loop only stops once enough chapters have
                // been collected from the match onward.
                if (cids.size() >= getDefaultCount()) {
                    break;
                }
            }
        }


        String channelId = ApiClient.getChannelId(getContext());
        boolean isVip = book.isVip();
        boolean needBuyAll = book.isNeedBuyAll();
        String bookFormat = book.getBookFormat();
        OnLineBuyResult res = null;
        payNum = R2aActivity.getPayInfo(purchaseChapterInfoList, needCoinNumTotal, book).getPayNum();
        if (payNum > 0) {
            int userTotalCoin = 0;
            if (user != null) {
                // Coupons count toward the balance only when the book allows paying with them; a
                // null user has a balance of 0, so any positive payNum fails.
                userTotalCoin = (int) user.getAndroidGoldNum();
                if (book.paySupportAll()) {
                    userTotalCoin += user.getCoupon();
                }
            }
            if (userTotalCoin < payNum) {
                throw new GoldCoinTooLittleException("余额不足");
            }
        }
        List<OnLineChapterContent> contentlist = null;
        if (needCoinNumTotal > 0) {
            VipInfo vipInfo = UserManager.getVipInfo();
            // Free VIP reading is requested only when the book is VIP and the cached VIP info has
            // remaining free time.
            boolean vipFreeRead = isVip && vipInfo != null && vipInfo.getVipFreeTime() > 0;
            //需要付费，购买章节并返回章节内容contentlist
            res = onlineService.purchaseChapters(book, userId, cids, channelId, vipFreeRead, needBuyAll);
            if (res == null) {
                throw new Exception("购买失败！点击重试");
            }
            contentlist = res.getContentlist();
            // The bought ids are copied into a new list before being recorded in ChapterCache as
            // purchased for this book.
            if (cids.size() > 0) {
                List<String> existsCids = new ArrayList<String>();
                for (String jsId : cids) {
                    existsCids.add(jsId);
                }
                ChapterCache.addPurchasedChapterIds(existsCids
                        , bookID);
            }
        } else {
            //无需付费，直接获取章节内容
            OnLineChapterContent olcc = onlineService.findChapterContent(bookID, userId, cids.get(0), channelId, bookFormat);
            if (olcc != null) {
                contentlist = new ArrayList<OnLineChapterContent>();
                contentlist.add(olcc);
            }
        }

        if (contentlist != null && contentlist.size() > 0) {
            for (OnLineChapterContent teac : contentlist) {
                if (teac.getContent() != null && teac.getContent().length() > 0) {
                    // Each chapter's write is caught on its own, so one failed file does not stop
                    // the remaining chapters from being saved.
                    try {
                        String path = PathUtil.getChapterFilePath(bookID, teac.getID());
                        if (ChapterCache.isValidContent(teac.getContent())) {
                            IOUtil.saveFileForText(path, teac.getContent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The book's latest chapter order comes from the last entry of the full cached list,
            // not from the chapter just bought.
            OnLineChapterInfo lastInfo = olcinfoList.get(olcinfoList.size() - 1);
            book.setLastUpdateChapterOrder(lastInfo.getOrder());
            book.setDownloadStatus(1);
            int groupId = 0;
            long downloadTime = System.currentTimeMillis();
            // The group, download time and primary category are taken from the saved record so
            // that saving does not reset them; a new book gets group 0 and the current time.
            Book _book = bookDao.getBook(book.getBookID());
            if (_book != null) {
                groupId = _book.getGroupId();
                downloadTime = _book.getDownloadTime();
                book.setPrimaryCategory(_book.getPrimaryCategory());
            }
            book.setDownloadTime(downloadTime);
            book.setGroupId(groupId);
            bookDao.saveBook(book);
        }
        // Only the paid path sets res, so the purchase event is logged only for a real purchase.
        if (res != null) {
            EventUtil.onEvent("Purchase_Succeed", "单章购买" + EventUtil.getBookLabel(book));
        }
        // Returns null when the chapter was free.
        return res;
    }

    @Override
    public AccountAuthenticatedTask.CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return AccountAuthenticatedTask.CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    public String getUserId() {
        // Holds the id resolved during the last run and is null before any run.
        return userId;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Book getBook() {
        return book;
    }
}
