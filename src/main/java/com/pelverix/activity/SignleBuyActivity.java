/*
 * Shows one chapter's price and the user's balance, and buys that chapter when the button is
 * tapped. createIntent passes the book and the chapter as serializable extras, and onCreate reads
 * them back. onCreate prices the chapter through R2aActivity.getPayInfo. A tap runs
 * PurchaseChaptersTask: on success the activity returns RESULT_OK with the task's start index, and
 * a balance that is too low opens the insufficient-balance dialog instead.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.task.online.PurchaseChaptersTask;
import com.pelverix.util.UserManager;

import java.util.Collections;

/** Buys one paid chapter; returns its index in the book as "start_chapter_id_index". */
public class SignleBuyActivity extends SupperActivity implements View.OnClickListener {
    private Book book;
    private OnLineChapterInfo chapter;

    public static Intent createIntent(Context context, Book book, OnLineChapterInfo chapter) {
        return new Intent(context, SignleBuyActivity.class).putExtra("book", book).putExtra("chapter", chapter);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_form;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("购买章节");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras must be present, because onCreate dereferences book and chapter without
        // checks.
        book = (Book) getIntent().getSerializableExtra("book");
        chapter = (OnLineChapterInfo) getIntent().getSerializableExtra("chapter");
        // The user is null when nobody is logged in, and the text then asks for a login instead of
        // showing a balance.
        User user = UserManager.getUser();
        // For a chapter priced 30 coins: a VIP book while VIP time remains gives 0, a chapter
        // already in the buy history gives 30 - 30 = 0, and any other chapter gives 30.
        int price = R2aActivity.getPayInfo(Collections.singletonList(chapter), chapter.getCoin(), book).getPayNum();
        ((TextView) findViewById(R.id.act_book_form_text)).setText("《" + book.getBookTitle() + "》\n本章需要购买后阅读\n价格：" + price + " 金币\n"
                + (user == null ? "请先登录" : "余额：" + (int) user.getAndroidGoldNum() + " 金币  " + user.getCoupon() + " 书券"));
        Button buy = (Button) findViewById(R.id.act_book_form_btn);
        buy.setText("购买本章");
        buy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new PurchaseChaptersTask(this, book, chapter.getId()) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                // getStartIndex comes from the task, and the caller reads it under the key
                // start_chapter_id_index.
                setResult(RESULT_OK, new Intent().putExtra("start_chapter_id_index", getStartIndex()));
                finish();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Only the low-balance case is handled here; every other exception goes to the
                // task's default handling.
                if (e instanceof GoldCoinTooLittleException) {
                    showInsufficientBalanceDialog();
                } else {
                    super.onException(e);
                }
            }
        }.execute();
    }
}
