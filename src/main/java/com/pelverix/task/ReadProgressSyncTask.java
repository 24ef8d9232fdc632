/*
 * Uploads local reading progress for the authenticated account. syncProgress throttles by the time
 * since the last successful sync, picks read records newer than that sync and joins them with
 * their local books. It sends the result to the server as one batch. On success it stores the sync
 * date per user and notifies listeners, and the duration of each phase is appended to the log
 * returned by getLog. Every early exit returns null, so callers get null for a skipped sync, false
 * for a rejected upload and true for an accepted one.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ProgressSyncDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.UserDao;
import com.pelverix.model.Book;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.util.UserManager;

import app.api.ReaderWebApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadProgressSyncTask extends AccountAuthenticatedTask<Boolean> {

	@Inject
	ReadRecordDao readRecordDao;

	@Inject
	BookDao bookDao;

	@Inject
	ProgressSyncDao progressSyncDao;

	@Inject
	UserDao userDao;

	private StringBuilder log = new StringBuilder();

	private String lastSyncTime = "";

	/**
	 * When true, the time throttle is skipped and isAutoSyncAllowed reports false.
	 */
	private boolean forceSync = false;

	@Inject
	ReaderWebApi apiService;

	public ReadProgressSyncTask(Context context) {
		super(context);
	}

	public ReadProgressSyncTask(Context context, boolean forceSync) {
		super(context);
		this.forceSync = forceSync;
	}

	@Override
	public boolean isAutoSyncAllowed() {
		return !forceSync;
	}

	protected Boolean syncProgress(Account account) throws Exception {
		String userID = account.name;
		ProgressSyncDate progressSyncDate = progressSyncDao.getSyncDate(userID);
		String lastSyncDate = progressSyncDate.getLastUpdateDate();

		if (StringUtil.isEmpty(userID) || StringUtil.isEmpty(getAuthToken())) {
			return null;
		}
		long nowMills = System.currentTimeMillis();
		long lastSyncMills = DateUtil.getMillonsByDateStr(lastSyncDate, "yyyy-MM-dd HH:mm:ss");
		// Without forceSync the minimum gap is 7,200,000 ms (2 hours) on Wi-Fi and 14,400,000 ms
		// (4 hours) otherwise. A sync three hours after the last one goes ahead on Wi-Fi but
		// returns null on mobile data.
		if (!forceSync) {
			if (NetworkUtil.isWifi(getContext())) {
				if (nowMills - lastSyncMills < 1000 * 60 * 60 * 2) {
					return null;
				}
			} else {
				if (nowMills - lastSyncMills < 1000 * 60 * 60 * 4) {
					return null;
				}
			}
		}
		long st = System.currentTimeMillis();
		List<ReadRecord> records = readRecordDao.getAllRecords();
		long et = System.currentTimeMillis();
		log.append("读取本地阅读记录耗时:").append(et - st).append("\n");

		List<UpdateProgressParam> recordList = new ArrayList<UpdateProgressParam>();
		List<ReadRecord> matchRecordList = new ArrayList<ReadRecord>();
		List<String> bookIdList = new ArrayList<String>();
		for (ReadRecord _Record : records) {
			if (_Record == null || StringUtil.isEmpty(_Record.getBookID())) {
				continue;
			}
			// A record with no last-read date is always selected; otherwise only records read
			// after the last successful sync qualify.
			if (!StringUtil.isNotEmpty(_Record.getLastReadDate())
					|| DateUtil.getMillonsByDateStr(_Record.getLastReadDate(), "yyyy-MM-dd HH:mm:ss") > lastSyncMills) {
				matchRecordList.add(_Record);
				bookIdList.add(_Record.getBookID());
			}
		}
		if (bookIdList.size() == 0) {
			return null;
		}
		List<Book> bookList = bookDao.getBooksByIds(bookIdList);
		Map<String, Book> bookMap = new HashMap<String, Book>();
		for (Book _Book : bookList) {
			bookMap.put(_Book.getBookID(), _Book);
		}
		// Records whose books are not in the local database are dropped. If none of the books is
		// found, the sync ends here.
		if (bookMap.size() == 0) {
			return null;
		}
		// Timing for the matching phase starts at the end of the record read, so it includes the
		// book lookup.
		st = et;
		for (ReadRecord _Record : matchRecordList) {
			String bookId = _Record.getBookID();
			if (bookId != null && bookId.trim().length() != 0  ) {
				Book book = bookMap.get(bookId);
				// Missing books, imported books and books whose id equals their MD5 book id are
				// never uploaded.
				if (book == null || book.isImportedBook() || book.getBookID().equalsIgnoreCase(book.getMd5BookId())) {
					continue;
				}
				UpdateProgressParam updateProgressParam = new UpdateProgressParam(_Record.getBookID(),
						_Record.getChapterIndex(), _Record.getProgressOfChapter(), _Record.getProgressOfAll(),
						_Record.getLastReadDate());
				updateProgressParam.setBookTitle(book.getBookTitle());
				updateProgressParam.setBookAuthor(book.getBookAuthor());
				updateProgressParam.setBookCoverURL(book.getBookCoverURL());
				updateProgressParam.setEbookURL(book.getBookURL());
				updateProgressParam.setBookSize(book.getBookSize());
				updateProgressParam.setBookScore((int) book.getBookScore());
				updateProgressParam.setBookid(book.getBookID());
				recordList.add(updateProgressParam);
			}
		}
		et = System.currentTimeMillis();
		log.append("获取可符合条件数据耗时:").append(et - st).append("\n");
		log.append("本次同步进度书籍:").append(recordList.size()).append("\n");
		if (recordList.size() == 0) {
			return null;
		}
		st = et;
		boolean rs = apiService.syncCloudBooks(recordList);
		et = System.currentTimeMillis();
		log.append("服务器耗时:").append(et - st).append("\n");
		if (rs) {
			// The sync date is stamped only after the server accepts the batch. A failed upload
			// leaves the old date, so the same records are selected again on the next run.
			progressSyncDate.setLastUpdateDate(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
			progressSyncDate.setUserId(userID);
			lastSyncTime = progressSyncDate.getLastUpdateDate();
			progressSyncDao.saveSyncDate(progressSyncDate);
			UserManager.notifyProgressSynced();
		}
		st = System.currentTimeMillis();
		log.append("保存最后同步时间耗时:").append(st - et).append("\n");
		return rs;
	}

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.HIGH;
	}

	@Override
	protected boolean isRetryable() {
		return false;
	}

	@Override
	protected Object run(Account account) throws Exception {
		return syncProgress(account);
	}

	public String getLastSyncTime() {
		return lastSyncTime;
	}

	public String getLog() {
		return log.toString();
	}

}
