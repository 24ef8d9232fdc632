package com.pelverix.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import app.api.ApiClient;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ScreenUtil;
import com.google.zxing.WriterException;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.old.ReaderStateListener;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.util.AppInitializer;
import com.pelverix.util.EventUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.ViewCapture;
import com.pelverix.widget.SharePreTextView;
import com.lg.qrcode.sample.CaptureActivity;
import com.qq.e.ads.banner.BannerView;
import java.io.Serializable;

import roboguice.inject.InjectView;

// This file holds one section of the reader screen's activity class, covering the share-poster
// feature: inflating its layout, choosing theme colours, and sharing an excerpt.
// Members used here but declared in other sections:
//   private Book getCurBook()
//   protected void hideSystemUi()
//   private void clearShareView()
//   private static class TMP_MODE implements Serializable
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener,
View.OnTouchListener, AdapterView.OnItemClickListener,
RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback, ReaderEventListener,
        ReaderStateListener {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selectionStartImage;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;
    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;

    // 底部菜单相关
    @InjectView(R.id.layout_reader_bottom_menu_options)
    View bottomMenuOptionsView;

    @InjectView(R.id.layout_reader_bottom_menu_yunyin)
    View bottomMenuYunyin;

    // 书摘部分
    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareCloseView;
    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;
    ViewGroup shareContainer;
    ImageView bookLogoView;
    TextView bookTitleChapterTv;
    TextView chapterTv;
    ImageView bookImage;
    SharePreTextView sharePreText;
    Bitmap shareBitmap;

    BannerView bannerView;

    boolean stateFlag;

    // 语音展示
    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton time60Radio;

    // 书摘版式
    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup banShiRadioGroup;

    // 背景选择
    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup shareBgGroup;

    // 书摘分享按钮
    @InjectView(R.id.layout_reader_share_btn)
    View shareButton;

    @InjectView(R.id.layout_reader_share_root_layout)
    View shareRootLayout;

    private Bitmap recycledBitmap;
    private String detailHtml;

    /**
     * This records which layout and background were shared, as an analytics event when it runs.
     */
    private static class TmpShareCallBack implements Serializable, Runnable {

        private String shareDesc;

        public TmpShareCallBack(String shareDesc) {
            this.shareDesc = shareDesc;
        }

        @Override
        public void run() {
            EventUtil.logEvent("Read_Excerpt_Share", shareDesc);
        }
    }

    /**
     * This recolours the poster currently in shareContainer to match the checked layout and
     * background radios. It expects inflateShareLayout to have run first, so that shareContainer,
     * sharePreText and the other poster views are set.
     */
    private void refreshShareTheme() {
        TMP_MODE mode = buildThemeMode();
        int id = banShiRadioGroup.getCheckedRadioButtonId();
        int qrSize = 0;
        if (id == R.id.layout_reader_share_ban_shi_1) {
            qrSize = ScreenUtil.dip2px(this, 58);
        } else if (id == R.id.layout_reader_share_ban_shi_2) {
            qrSize = ScreenUtil.dip2px(this, 48);

        } else if (id == R.id.layout_reader_share_ban_shi_3) {
            qrSize = ScreenUtil.dip2px(this, 50);

        }
        // The QR view is looked up again on every refresh, because inflateShareLayout replaces
        // shareContainer when the layout radio changes.
        bookImage = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_qr_code);
        bookImage.setImageDrawable(null);
        // The previous QR bitmap is detached from the view before it is recycled, so the view
        // never draws a recycled bitmap.
        if (shareBitmap != null && !shareBitmap.isRecycled()) shareBitmap.recycle();
        shareBitmap = null;
        try {
            int textColor = mode.getBsSptv_TextColor();
            int borderColor = 0;
            boolean showBorder = false;
            // Only the black background draws a 1 dp border around the QR code, and the QR colour
            // changes to match it. On white and pink the QR uses the text colour with no border.
            if (shareBgGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_black) {
                if (id == R.id.layout_reader_share_ban_shi_1) {
                    showBorder = true;
                    // In layout 1 on black the QR swaps colours: it is drawn in the background
                    // colour and framed in the text colour.
                    textColor = mode.getBsSptv_BgColor();
                    borderColor = mode.getBsSptv_TextColor();
                } else if (id == R.id.layout_reader_share_ban_shi_2) {
                    showBorder = true;
                    textColor = Color.parseColor("#232323");
                    borderColor = Color.parseColor("#A98D5F");
                } else if (id == R.id.layout_reader_share_ban_shi_3) {
                    showBorder = true;
                    textColor = Color.parseColor("#232323");
                    borderColor = mode.getBsSptv_TextColor();
                } else {
                    showBorder = true;
                }
            }
            // Imported books encode the app store link. Other books encode detailHtml. On a
            // WriterException the view keeps the empty drawable set above, and the border settings
            // are left as they were.
            shareBitmap = CaptureActivity.createQRCode(getCurBook().isImportedBook() ? ShareHelper.getAppStoreUrl() : detailHtml, qrSize, null, textColor);
            bookImage.setImageDrawable(new BitmapDrawable(getResources(), shareBitmap));
            if (showBorder) {
                int bp = ScreenUtil.dip2px(this, 1);
                bookImage.setBackgroundColor(borderColor);
                bookImage.setPadding(bp, bp, bp, bp);
            } else {
                bookImage.setBackgroundColor(0);
                bookImage.setPadding(0, 0, 0, 0);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        sharePreText.setBgColor(mode.getBsSptv_BgColor(), mode.getBsSptv_TextColor());
        sharePreText.setLineColor(mode.getLineColor());

        bookTitleChapterTv.setTextColor(mode.getBsSptv_TextColor());
        chapterTv.setTextColor(mode.getBsSptv_TextColor());

        bookLogoView.setImageResource(mode.getBsLogoImageView_ResourceId());
        // A resource id of 0 means no framed background, so the parent keeps whatever background
        // it already has.
        if (mode.getBsScrollView_BgResourceId() != 0)
            ((View) sharePreText.getParent()).setBackgroundResource(mode.getBsScrollView_BgResourceId());

        if (id == R.id.layout_reader_share_ban_shi_1) {
            Book book = getCurBook();
            shareContainer.setBackgroundColor(mode.getBsLayout_BgColor());
            ImageView bookCoverIv = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_cover);
            AppInitializer.loadBookCover(book.getGenericBookCoverURL(), book, bookCoverIv);
        } else if (id == R.id.layout_reader_share_ban_shi_2) {
            shareContainer.setBackgroundColor(mode.getBsLayout_BgColor());
            ImageView BsS2_YingHaoTv_2 = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView BsS2_YingHaoTv_3 = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            ImageView BsS2_HeaderIv = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_user_header_iv);


            TextView BsS2_UserIdTv = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            BsS2_UserIdTv.setTextColor(mode.getBsSptv_TextColor());

            TextView BsS2_DateTv = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            BsS2_DateTv.setTextColor(mode.getBsSptv_TextColor());

            User user = UserManager.getLoginUser();
            // With no logged-in user, the avatar and name keep whatever the layout XML holds. The
            // date is filled in either way.
            if (user != null) {
                AppInitializer.loadUserAvatar(ApiClient.buildCdnUrl(user.getUserIconURL()), user, BsS2_HeaderIv);
                BsS2_UserIdTv.setText(user.getTempNickNameBy());
            }
            BsS2_DateTv.setText(DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd"));
            BsS2_YingHaoTv_2.setColorFilter(mode.getLineColor());
            BsS2_YingHaoTv_3.setColorFilter(mode.getLineColor());


            // These colours override the text colour set above. On black both lines are grey.
            // Otherwise only the date stays grey and the user name is drawn darker.
            int rId = shareBgGroup.getCheckedRadioButtonId();
            int normalTextColor = getResources().getColor(R.color.col_353C46);
            int gTextColor = getResources().getColor(R.color.col_919191);
            if (rId == R.id.layout_reader_share_black) {
                BsS2_UserIdTv.setTextColor(gTextColor);
                BsS2_DateTv.setTextColor(gTextColor);
            } else {
                BsS2_UserIdTv.setTextColor(normalTextColor);
                BsS2_DateTv.setTextColor(gTextColor);
            }
        } else if (id == R.id.layout_reader_share_ban_shi_3) {
            ImageView BsS3_YingHaoTv_2 = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView BsS3_YingHaoTv_3 = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);

            TextView BsS3_UserIdTv = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            BsS3_UserIdTv.setTextColor(mode.getBsSptv_TextColor());

            TextView BsS3_DateTv = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            BsS3_DateTv.setTextColor(mode.getBsSptv_TextColor());

            User user = UserManager.getLoginUser();
            if (user != null) {
                BsS3_UserIdTv.setText(user.getTempNickNameBy());
            }
            BsS3_DateTv.setText(DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd"));
            int rId = shareBgGroup.getCheckedRadioButtonId();
            // Layout 3 uses drawables for its background and quote marks instead of the plain
            // colours used by layouts 1 and 2. That is why buildThemeMode gives it transparent
            // colours.
            if (rId == R.id.layout_reader_share_white) {
                BsS3_YingHaoTv_2.setImageResource(R.drawable.bs3_white_img_top);
                BsS3_YingHaoTv_3.setImageResource(R.drawable.bs3_white_img_bottom);
                shareContainer.setBackgroundResource(R.drawable.bs3_bg_white);
            } else if (rId == R.id.layout_reader_share_black) {
                BsS3_YingHaoTv_2.setImageResource(R.drawable.bs3_black_img_top);
                BsS3_YingHaoTv_3.setImageResource(R.drawable.bs3_black_img_bottom);
                shareContainer.setBackgroundResource(R.drawable.bs3_bg_black);
            } else if (rId == R.id.layout_reader_share_pink) {
                BsS3_YingHaoTv_2.setImageResource(R.drawable.bs3_pink_img_top);
                BsS3_YingHaoTv_3.setImageResource(R.drawable.bs3_pink_img_bottom);
                shareContainer.setBackgroundResource(R.drawable.bs3_bg_pink);
            }

            TextView BsS3_logoTv = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo_tv);
            View BsS3_logoLineTop = shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_before);
            View BsS3_logoLineAfter = shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_after);
            BsS3_logoTv.setTextColor(mode.getBsSptv_TextColor());
            BsS3_logoLineTop.setBackgroundColor(mode.getBsSptv_TextColor());
            BsS3_logoLineAfter.setBackgroundColor(mode.getBsSptv_TextColor());
        }

    }

    /**
     * This replaces the poster in the scroll view with the layout for the given radio id and shows
     * the share panel. With an unknown id, shareContainer keeps its previous value. Any exception
     * is only printed.
     */
    private void inflateShareLayout(int id) {
        try {
            // The scroll view can hold only one child, so the old poster is removed before the new
            // one is added.
            if (shareScrollView.getChildCount() > 0) {
                shareScrollView.removeAllViews();
            }
            if (id == R.id.layout_reader_share_ban_shi_1) {
                shareContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_1, shareScrollView, false);
            } else if (id == R.id.layout_reader_share_ban_shi_2) {
                shareContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_2, shareScrollView, false);
            } else if (id == R.id.layout_reader_share_ban_shi_3) {
                shareContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_3, shareScrollView, false);
            }

            final ViewGroup preContent = (ViewGroup) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_pre_content_layout);

            bookLogoView = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo);
            bookTitleChapterTv = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_title_chapter);
            // The title line is built from a fixed prefix plus the book title in title marks.
            bookTitleChapterTv.setText("摘自 《" + getCurBook().getBookTitle() + "》");
            chapterTv = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_chapter);
            chapterTv.setText(readerView.getHelper().getChapterTitle());


            // These listeners are set again on every inflate. Setting the same listener twice has
            // no extra effect.
            shareCloseView.setOnClickListener(this);
            shareBgGroup.setOnCheckedChangeListener(this);
            banShiRadioGroup.setOnCheckedChangeListener(this);

            shareButton.setOnClickListener(this);
            shareRootLayout.setOnClickListener(this);
            shareScrollView.addView(shareContainer);
            shareRootLayout.setVisibility(View.VISIBLE);


            // The preview text is laid out once the container has been measured
            shareRootLayout.post(new Runnable() {
                @Override
                public void run() {
                    TMP_MODE mode = buildThemeMode();
                    int textColor = mode.getBsSptv_TextColor();
                    int bgColor = mode.getBsSptv_BgColor();
                    // The poster is capped at the screen height minus 209 dp, so on a 1920 px
                    // screen at density 3 the container is never taller than 1920 - 627 = 1293 px,
                    // and a long excerpt is clipped to that height.
                    int maxViewHeight = SupperApplication.getScreenHeight() - ScreenUtil.dip2px(SupperApplication.getAppContext(), 209);
                    int padding = ScreenUtil.dip2px(SupperApplication.getAppContext(), 20);
                    int viewHeight = 0;
                    int viewWidth = preContent.getWidth();
                    if (id == R.id.layout_reader_share_ban_shi_1) {
                        // The 34 subtracted here is in raw pixels, not dp, and the same 34 is
                        // added back into viewHeight below, so layout 1 keeps a 34 px margin
                        // whatever the screen density.
                        viewWidth = preContent.getWidth() - 34;
                        sharePreText = new SharePreTextView(preContent.getContext(), viewWidth, shareText, bgColor, textColor);
                        viewHeight = 34 + sharePreText.getAllChildViewHeight() + ScreenUtil.dip2px(SupperApplication.getAppContext(), 154);
                    } else if (id == R.id.layout_reader_share_ban_shi_2) {
                        sharePreText = new SharePreTextView(preContent.getContext(), viewWidth, shareText, bgColor, textColor);
                        sharePreText.setLineColor(mode.getLineColor());
                        sharePreText.setPaddingBySelf(0, padding, 0, padding);
                        viewHeight = sharePreText.getAllChildViewHeight() + ScreenUtil.dip2px(SupperApplication.getAppContext(), 182);
                    } else if (id == R.id.layout_reader_share_ban_shi_3) {
                        sharePreText = new SharePreTextView(preContent.getContext(), viewWidth, shareText, bgColor, textColor);
                        sharePreText.setPaddingBySelf(0, padding, 0, padding);
                        viewHeight = sharePreText.getAllChildViewHeight() + ScreenUtil.dip2px(SupperApplication.getAppContext(), 207);
                    }
                    // The text view gets only its own text height; the extra dp added to
                    // viewHeight above is room for the header, footer and QR code around it in
                    // each layout.
                    preContent.addView(sharePreText, new ViewGroup.LayoutParams(viewWidth, sharePreText.getAllChildViewHeight()));


                    int realViewHeight = Math.min(viewHeight, maxViewHeight);
                    ViewGroup.LayoutParams params = shareContainer.getLayoutParams();
                    params.height = realViewHeight;
                    shareContainer.setLayoutParams(params);
                    // The theme is applied only after sharePreText exists, because
                    // refreshShareTheme calls setBgColor and setLineColor on it.
                    refreshShareTheme();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This maps the checked background radio (white, black or pink) to poster colours, adjusting
     * them for the checked layout. It returns null when no background radio matches, and callers
     * use the result without checking for that.
     */
    public TMP_MODE buildThemeMode() {
        TMP_MODE mode = null;
        int rId = shareBgGroup.getCheckedRadioButtonId();
        if (rId == R.id.layout_reader_share_white) {
            int textColor = Color.parseColor("#FFa3702d");
            int bottomBgColor = Color.WHITE;
            int logoImgId = R.drawable.share_logo_yellow;
            int bgResId = 0;
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                bottomBgColor = Color.parseColor("#FFfaf6ed");
                bgResId = R.drawable.border_yellow;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                bottomBgColor = Color.WHITE;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                bottomBgColor = Color.TRANSPARENT;
                textColor = Color.parseColor("#FF5F2A1A");
            }
            // On white the top colour is always white, and only the bottom colour varies by
            // layout. For black and pink, top and bottom share one colour.
            mode = new TMP_MODE(Color.WHITE, bottomBgColor, logoImgId, bgResId, textColor);
            // Only layout 2 sets a line colour. The other layouts keep whatever default the mode
            // was built with.
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                mode.setLineColor(Color.parseColor("#FFEFD9AC"));
            }
        } else if (rId == R.id.layout_reader_share_black) {
            int bgColor = Color.parseColor("#FF232323");
            int textColor = Color.parseColor("#FFA98D5F");
            int logoImgId = R.drawable.share_logo_black;
            int bgResId = 0;
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                bgResId = R.drawable.border_black;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {

            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                // Layout 3 on black goes transparent, so the drawable background set in
                // refreshShareTheme shows through.
                bgColor = Color.TRANSPARENT;
            }
            mode = new TMP_MODE(bgColor, bgColor, logoImgId, bgResId, textColor);
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                mode.setLineColor(Color.parseColor("#FF443829"));
            }
        } else if (rId == R.id.layout_reader_share_pink) {
            int topBgColor = Color.parseColor("#FFF5DEDD");
            int logoImgId = R.drawable.share_logo_pink;
            int bgResId = 0;
            int textColor = Color.parseColor("#FF602B1A");
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                bgResId = R.drawable.border_pink;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {

            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                topBgColor = Color.TRANSPARENT;
                textColor = Color.parseColor("#FF5F2A1A");
            }
            mode = new TMP_MODE(topBgColor, topBgColor, logoImgId, bgResId, textColor);
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                mode.setLineColor(Color.parseColor("#FFA77B73"));
            }
        }
        return mode;
    }

    // 分享选中文字
    private void shareExcerpt() {
        try {
            // The earlier capture is recycled only here, on the next share. The bitmap passed to
            // the helper stays alive until then.
            if (recycledBitmap != null && !recycledBitmap.isRecycled()) recycledBitmap.recycle();
            recycledBitmap = null;
            recycledBitmap = ViewCapture.capture(shareScrollView);
            readerHelper.setShareContent("", "", recycledBitmap);
            readerHelper.setBookId(getCurBook().getBookID());
            readerHelper.show();
            StringBuilder sb = new StringBuilder();
            // The event label joins a layout name and a colour name, and only the layout part ends
            // with "+". If either radio matches none of the known ids, that part is simply left
            // out.
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                sb.append("出版+");
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                sb.append("社交+");
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                sb.append("文艺+");
            }
            int rId = shareBgGroup.getCheckedRadioButtonId();
            if (rId == R.id.layout_reader_share_white) {
                sb.append("白色");
            } else if (rId == R.id.layout_reader_share_black) {
                sb.append("黑色");
            } else if (rId == R.id.layout_reader_share_pink) {
                sb.append("粉色");
            }
            // The callback logs the event with the label built above. It is Serializable, so it
            // can be stored with serializable state.
            readerHelper.setShareCallBack(new TmpShareCallBack(sb.toString()));
            // The poster is cleared only after the capture above, because the bitmap is taken from
            // the live views.
            clearShareView();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(tag, "handShareSelectText err:", e);
        }
        hideSystemUi();
    }

    ShareHelper readerHelper;

    String shareText;

}
