package com.pelverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.core.sdk.utils.StringUtil;
import com.pelverix.model.Book;
import com.pelverix.util.EventUtil;

import java.util.HashMap;

/**
 * Shares a page (text and link) or a picture through the system share sheet.
 */
public class ShareHelper {
    private final Activity activity;
    private String title;
    private String text;
    private String url;
    private Bitmap bitmap;
    private String bookId;
    private int shareSource;
    private Runnable shareCallBack;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public static String getWeixinAppId() {
        return "YOUR_WEIXIN_APP_ID";
    }

    public static String getWeixinSecret() {
        return "YOUR_WEIXIN_SECRET";
    }

    public static String getAppStoreUrl() {
        return "https://www.bookapp.example";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String text, String url, Bitmap bitmap) {
        this.text = text;
        this.url = url;
        this.bitmap = bitmap;
    }

    /** Starts a new share on a reused helper: forgets the last content and callback. */
    public void begin() {
        // shareSource is not reset and carries over to the next share.
        setShareContent(null, null, null);
        title = null;
        bookId = null;
        shareCallBack = null;
    }

    /** Shares a book: its title with the app's download link. */
    public void setShareBook(Book book) {
        setTitle(book.getBookTitle());
        setShareContent("我正在读《" + book.getBookTitle() + "》", getAppStoreUrl(), null);
        setBookId(book.getBookID());
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setShareSource(int shareSource) {
        this.shareSource = shareSource;
    }

    public void setShareCallBack(Runnable shareCallBack) {
        this.shareCallBack = shareCallBack;
    }

    /** Opens the share sheet: the picture when there is no link, else title, text and link. */
    public void show() {
        Intent send = new Intent(Intent.ACTION_SEND);
        // A picture is shared only when there is no link; with both, the link wins and the bitmap
        // is ignored.
        if (StringUtil.isEmpty(url) && bitmap != null) {
            // This writes the bitmap into the shared image store. A null result means nothing is
            // shared, and no event or callback fires.
            String image = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, text);
            if (image == null) {
                return;
            }
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
        } else {
            // Empty text sends the link alone; otherwise text and link are joined by one space.
            send.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, StringUtil.isEmpty(text) ? url : text + " " + url);
        }
        activity.startActivity(Intent.createChooser(send, "分享"));
        // The event and the callback fire once the chooser opens, not when a share completes; the
        // user may still cancel.
        HashMap<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(shareSource));
        // bookId is null unless setShareBook or setBookId ran since begin.
        params.put("book_id", bookId);
        EventUtil.onEvent(activity, "Share", params);
        if (shareCallBack != null) {
            shareCallBack.run();
        }
    }

    /** Ends a share begun with {@link #begin()} by opening the share sheet. */
    public void finish() {
        show();
    }

    public void release() {
        // Title, text and link are kept; only the bitmap and the callback are dropped.
        bitmap = null;
        shareCallBack = null;
    }
}
