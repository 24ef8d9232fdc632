/*
 * Redeems an exchange code with the web API and returns the server's result. When the award is a
 * book, it first fetches that book's details, attaches them to the result and stores the book
 * locally.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.bookdetail.BookInfo;
import com.pelverix.model.resp.ExchangeResult;

import app.api.BookApi;
import app.api.ReaderWebApi;

public class ExchangeCodeTask extends BaseTask {

	private String exchangeCode;

	@Override
	protected Object run() throws Exception {
		return redeemExchange();
	}

	@Inject
	ReaderWebApi apiService;

	@Inject
	BookApi bookInfoService;

	@Inject
	BookDao bookDao;

	public ExchangeCodeTask(Context context, String exchangeCode) {
		super(context);
		this.exchangeCode = exchangeCode;
	}

	protected ExchangeResult redeemExchange() throws Exception {
		ExchangeResult result = apiService.exchange(exchangeCode);
		// Only award types 3 and 4 with a non-empty book id trigger the book fetch; a null result
		// or any other type is returned untouched.
		if (result != null && (result.getAwardType() == 3 || result.getAwardType() == 4) && StringUtil.isNotEmpty(result.getBookId())) {
			try {
				BookInfo bookInfo = bookInfoService.getBookDetail(result.getBookId(), ExchangeCodeTask.class.getName());
				result.setBookInfo(bookInfo);
				Book book = bookInfo.getBook();
				// The saved book is put in category "1" and group 0, with the current time as its
				// download time.
				book.setPrimaryCategory("1");
				book.setDownloadTime(System.currentTimeMillis());
				book.setGroupId(0);
				bookDao.saveBook(book);
			} catch (Exception e) {
				// the exchange result is returned even if the book could not be saved
			}
		}
		return result;
	}
}
