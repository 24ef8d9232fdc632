package com.pelverix.activity;
import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.FontThemeUtil;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.core.old.ReaderStateListener;
import com.pelverix.core.wdiget.CurlView;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.FontTheme;
import com.pelverix.model.JXTitle2;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.service.SettingService;
import com.pelverix.util.LandUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserManager;
import com.pelverix.util.EventUtil;
import com.pelverix.core.ReaderCallback;
import theme.ThemeManager;
import com.qq.e.ads.banner.BannerView;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderStateListener, ReaderCallback, View.OnClickListener,
        AdapterView.OnItemClickListener {

    static final int REQUEST_CODE_READING = 0x22;

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    // 阅读样式
    private static volatile ReaderStyle readerStyle = null;
    // 章节列表
    private static List<ChapterInfo> chapterList = null;
    private static String currentBookId = "";

    /** 要申请的权限 */
    static final String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, //
            Manifest.permission.WRITE_EXTERNAL_STORAGE//
    };

    // ============================= "View" begin ================================

    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;

    @InjectView(R.id.layout_reader_progress_chapter_next)
    View chapterNextView;

    @InjectView(R.id.layout_reader_progress_show_index)
    TextView progressIndexText;

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyButton;

    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareCloseView;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceGroup;

    @InjectView(R.id.act_book_reading_rd_close)
    View rdCloseView;

    @InjectView(R.id.layout_reader_advert_content_iv)
    ImageView advertImage;
    JXTitle2 jxTitle;

    @InjectView(R.id.act_book_reading_gdt_banner_close_iv)
    ImageView gdtBannerCloseView;

    @InjectView(R.id.layout_reader_bottom_vip_advert)
    ImageView vipAdvertView ;

    BannerView bannerView;

    /**
     * 夜间模式滚动条
     * */
    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar yuyinNightSeekBar;

    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View speakerMoreView;

    @InjectView(R.id.layout_reader_yuyin_exit)
    View yuyinExitView;

    /* 定时60按钮 */
    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton time60Radio;
    /* 定时90按钮 */
    @InjectView(R.id.layout_reader_yuyin_time_90)
    RadioButton time90Button;

    /* 下一章按钮 */
    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView nextPageButton;

    /* 上一章按钮 */
    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePrevView;

    /* 暂停，播放按钮 */
    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView pagePlayOrPause;

    /* 发音人选项 */
    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView speaker1View;

    /* 发音人选项 */
    @InjectView(R.id.layout_reader_yuyin_speaker_2)
    TextView speaker2View;

    /* 发音人选项 */
    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3View;

    /* 评论数量 */
    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountText;

    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup shareBgGroup;

    @InjectView(R.id.layout_reader_share_btn)
    View shareButton;

    @InjectView(R.id.layout_reader_share_root_layout)
    View shareRootLayout;
    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;
    // 正在加载
    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;
    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selectionStartImage;
    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selectionEndImage;
    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;
    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;
    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;
    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;
    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;
    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;
    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;
    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    SearchResultAdapter readerAdapter = null;

	boolean readerFlag ;

	private final AtomicLong lastActivityTime;


	/**
	 * Night mode shows the night progress bar over a translucent dark background. Day mode shows
	 * the day bar over the current font theme's background, with theme "1" used when no reader
	 * style is loaded. A background lookup failure leaves the old background and still shows the
	 * loading view.
	 */
	private void setLoadingVisible(boolean show, String t) {
        if (show) {
            if (isNightMode()) {
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (nightProgressBar.getVisibility() != View.VISIBLE) {
                    nightProgressBar.setVisibility(View.VISIBLE);
                }
                loadingView.setBackgroundColor(0x800F0F0F);
            } else {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (nightProgressBar.getVisibility() != View.GONE) {
                    nightProgressBar.setVisibility(View.GONE);
                }
                try {
                    // Visibility is only changed when it differs, which avoids extra layout passes
                    // on repeated calls.
                    FontTheme fontTheme = FontThemeUtil.getFontTheme(getReaderStyle() == null ? "1" : getReaderStyle().getThemeId());
                    // A positive resource id wins over the plain theme colour.
                    if (fontTheme.getBgRes() > 0) {
                        loadingView.setBackgroundResource(fontTheme.getBgRes());
                    } else {
                        loadingView.setBackgroundColor(fontTheme.getBgColor());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

	private MyTouchListener touchListener;

    private volatile TTSHelper ttsHelper;

    /**
     * Order matters: the read record and chapter list are applied before the helper is given to
     * the reader view, and the first page is loaded before playback starts. A load or playback
     * failure is only logged, so chapter info and the touch listener are still set up afterwards.
     */
    private void setReaderHelper(ChapterHelper helper) {
        if (helper != null) {
            Book book = getCurBook();
            applyReadRecord(helper.getReadRecord());
            chapterList = helper.getChapterInfoList();
            applyChapterList(chapterList);
            if (book != null) {
                currentBookId = book.getBookID();
            }
            readerView.setHelper(helper);
            try {
                readerView.loadCurPageInfoByFirst();
                playCurrentPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshChapterInfo();
            // The touch listener is attached only once, so an existing listener is not replaced
            // when the helper is set again.
            if (readerView != null && readerView.getMyTouchListener() == null) {
                readerView.setMyTouchListener(touchListener);
            }
        }
    }

	/**
	 * Static so a chapter list can be handed over before an instance exists. Empty or null lists
	 * and an empty book id are ignored, so a stored list is never cleared here. For the current
	 * book the list always replaces the stored one; for any other book it is stored only when
	 * nothing is stored yet.
	 */
	public static void setChapterList(String bookID, List<ChapterInfo> chapterList2) {
		if (chapterList2 == null || chapterList2.size() == 0 || StringUtil.isEmpty(bookID)) {
			return;
		}
		if (StringUtil.isNotEmpty(currentBookId) && currentBookId.equalsIgnoreCase(bookID)) {
			chapterList = chapterList2;
		} else {

			if (chapterList == null || chapterList.size() == 0) {
				chapterList = chapterList2;
			}

		}
	}

	/**
	 * The icon shows "play" while paused and "pause" otherwise; the tint follows the night flag so
	 * the icon stays visible on either background. ttsHelper must be non-null here.
	 */
	private void updatePlayIcon()
    {
        if (ttsHelper.isPaused())
        {
            pagePlayOrPause
                    .setImageResource(R.drawable.yunyin_play);
        } else
        {
            pagePlayOrPause
                    .setImageResource(R.drawable.yunyin_pause);
        }
        if (ReaderStyle.isNight())
        {
            pagePlayOrPause.setColorFilter(getResources()
                    .getColor(R.color.ls_b_r_img_col_night));
        } else
        {
            pagePlayOrPause.setColorFilter(getResources()
                    .getColor(R.color.col_353C46));
        }
    }

	@Override
	public void onClick(View item) {
		super.onClick(item);
		Book book = getCurBook();
		if (vipAdvertView == item) {
			// The literal "null" is logged as the chapter id when the current page or its chapter
			// id cannot be read.
			String cId = "null";
			try {
				cId = readerView.getCurPageInfo().getChapterId() ;
			} catch (Exception e) {
				e.printStackTrace();
			}
            SFHelper.addToDB(createActionRecord(StatActionType.click,null,"去广告_button")
                    .addParamForAction("chapter_id",cId));
			Intent intent = OpenVipActivity.newIntent(this, getClass().getName());
			startActivity(intent);
		} else if (gdtBannerCloseView == item) {
            String cId = "null";
            try {
                cId = readerView.getCurPageInfo().getChapterId() ;
            } catch (Exception e) {
                e.printStackTrace();
            }
            SFHelper.addToDB(createActionRecord(StatActionType.click,null,"关闭广告_button")
                    .addParamForAction("chapter_id",cId));
			showOpenAdvertDialog(this);
		}
		else if (item == advertImage) {
			if (jxTitle != null) {
				SFHelper.addToDB(createActionRecord(StatActionType.click,jxTitle,"阅读页广告_item"));
				LandUtil.handLand(BookReadingActivityNew.this, jxTitle.getLand());
			}
		} else if (item == this.audioEntranceGroup) {
			String cId = "null";
			try {
				cId = readerView.getCurPageInfo().getChapterId() ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		    SFHelper.addToDB(createActionRecord(StatActionType.click,null,"幸运折扣_button")
                    .addParamForAction("chapter_id",cId));
			Intent intent = R1Activity.buildIntent(BookReadingActivityNew.this,"阅读界面-折扣入口");
			startActivity(intent);
		}
		 else if (item == this.rdCloseView) {
			String cId = "null";
			try {
				cId = readerView.getCurPageInfo().getChapterId() ;
			} catch (Exception e) {
				e.printStackTrace();
			}
            SFHelper.addToDB(createActionRecord(StatActionType.click,null,"关闭幸运折扣_button")
                    .addParamForAction("chapter_id",cId));
			this.audioEntranceGroup.setVisibility(View.GONE);
			UserManager.clearAdvertState();
		}
		 else if (item == shareBottomLayout) {
			// 点击分享底部区域不做处理
		} else if (item == chapterBuyTips) {
			// Acts as a one-shot latch: the reopen check runs only while the counter is exactly 1,
			// and decrementing it to 0 keeps later taps on the buy tips from reopening the book
			// again.
			if (lastActivityTime.get() == 1L) {
				lastActivityTime.decrementAndGet();
				PageInfo pageInfo = this.readerView.getCurPageInfo();
				boolean isExistsContent = true;
				if (pageInfo == null) {
					isExistsContent = false;
				} else {
					if (pageInfo.getContentList() == null || pageInfo.getContentList().size() <= 0) {
						isExistsContent = false;
					}
				}

				// 当前页没有内容时从第一章重新打开
				if (!isExistsContent) {
					openBook(createDefaultRecord(), false);
				}
			}

		} else if (item.getId() == R.id.popup_book_reading_menu_book_detail) {
			EventUtil.trackEvent("Read_Nav_Click", "书籍详情");
			dismissMenu();
			startActivity(
					BookDetailsActivity.buildIntent(this, book, BookReadingActivityNew.class.getSimpleName() + "_" + book.getBookTitle() + "_" + book.getBookType().name() + "_" + book.getBookFrom()));
		}
		else if (item == speaker1View || item == speaker2View || item == speaker3View)
        {
            selectSpeaker((TextView) item, true);
        } else if (item == pagePlayOrPause)
        {
            if (ttsHelper != null)
            {
                if (ttsHelper.isSpeaking())
                {
                    ttsHelper.pause();
                    EventUtil.trackEvent("Speaking_Operation", "暂停");
                } else if (ttsHelper.isPaused() || ttsHelper.getPlayStatus() == TTSHelper.PlayStatus.none)
                {
                    // A queued utterance resumes where it stopped; with nothing queued the helper
                    // is stopped first so playback starts fresh from the current page.
                    if (ttsHelper.hasQueue())
                    {
                        ttsHelper.play();
                    } else
                    {
                        ttsHelper.stop();
                        ttsHelper.play();
                    }
                    EventUtil.trackEvent("Speaking_Operation", "播放");
                }

                // Redraw with the helper's current highlight range so the highlighted text matches
                // the new play state.
                readerView.reDraw(ttsHelper.getHighlightRange());
                updatePlayIcon();

            }
        } else if (item == pagePrevView)
        {
            // 上一章
            this.loadingFlag.set(true);
            // 恢复播放按钮的着色
            if (ReaderStyle.isNight())
            {
                pagePlayOrPause
                        .setColorFilter(getResources()
                                .getColor(R.color.ls_b_r_img_col_night));
            } else
            {
                pagePlayOrPause.setColorFilter(getResources()
                        .getColor(R.color.col_353C46));
            }
            if (readerView != null && readerView.getHelper() != null)
            {
                // Chapter navigation is skipped while no helper is set; the first and last
                // chapters show a toast instead of moving past the ends.
                if (readerView.getHelper().isFirstChapter())
                {
                    ToastUtil.show(this, "当前已是第一章");
                } else
                {
                    ReadRecord readRecord = readerView.getCurrentReaderRecord();
                    if (readRecord != null)
                    {
                        this.openChapter(readRecord.getChapterIndex() - 1);
                        EventUtil.trackEvent("Speaking_Operation", "上一章");
                    }
                }
            }

        } else if (item == nextPageButton)
        {
            // 下一章
            this.loadingFlag.set(true);

            // 恢复播放按钮的着色
            if (ReaderStyle.isNight())
            {
                pagePlayOrPause
                        .setColorFilter(getResources()
                                .getColor(R.color.ls_b_r_img_col_night));
            } else
            {
                pagePlayOrPause.setColorFilter(getResources()
                        .getColor(R.color.col_353C46));
            }
            if (readerView != null && readerView.getHelper() != null)
            {
                if (readerView.getHelper().isLastChapter())
                {
                    ToastUtil.show(this, "当前已是最后一章");
                } else
                {
                    ReadRecord readRecord = readerView.getCurrentReaderRecord();
                    if (readRecord != null)
                    {
                        // Unlike the previous-chapter branch, the event is tracked even when no
                        // read record exists.
                        this.openChapter(readRecord.getChapterIndex() + 1);
                    }
                    EventUtil.trackEvent("Speaking_Operation", "下一章");

                }
            }
        } else if (item == shareCloseView)
        {
            clearShareView();
        } else if (item == shareButton)
        {
            shareExcerpt();
        } else if (item == speakerMoreView)
        {
            try
            {
                if (ttsHelper != null)
                {
                    ttsHelper.pause();
                }
                // TTS is paused before the engine settings open so speech does not continue over
                // them.
                SpeechUtility.getUtility().openEngineSettings("tts");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (item == menuMoreView)
        {
            EventUtil.trackEvent("Read_Nav_Click", "更多");
            hideMenus();
            showReadingMenu();
        } else if (item == bottomMenuRoot)
        {
            toggleBottomMenu();
        }else if (item == styleRoot)
		{
			toggleStylePanel();
		}
        else if (item == menuTopLeftLayout)
		{
			exitReading();
		}else if (item==moreSettingView)
		{
			// The style panel is closed before leaving for the settings screen; the static
			// readerStyle is passed as it stands.
			toggleStylePanel();
			startActivity(BookReadSetting.buildIntent(this, readerStyle, book));
		} else if (item == chapterNextView)
		{
			EventUtil.trackEvent("Read_Schedule_Click", "下一章");
			if (readerView != null && readerView.getHelper() != null)
			{
				if (readerView.getHelper().isLastChapter())
				{
					ToastUtil.show(this, "当前已是最后一章");
				} else
				{
					ReadRecord readRecord = readerView.getCurrentReaderRecord();
					if (readRecord != null)
					{
						this.openChapter(readRecord.getChapterIndex() + 1);
					}
				}
			}
		} else if (item == chapterPreView)
		{
			EventUtil.trackEvent("Read_Schedule_Click", "上一章");
			if (readerView != null && readerView.getHelper() != null)
			{
				if (readerView.getHelper().isFirstChapter())
				{
					ToastUtil.show(this, "当前已是第一章");
				} else
				{
					ReadRecord readRecord = readerView.getCurrentReaderRecord();
					if (readRecord != null)
					{
						this.openChapter(readRecord.getChapterIndex() - 1);
					}
				}
			}
		} else if (item == yuyinExitView)
		{
			//退出
			closeReader();
		}
		 else if (item == yuyinMenuRoot)
		{
			toggleVoicePanel(false, 0);
		}
		else if (item.getId() == R.id.popup_book_reading_menu_market_tv)
		{
			EventUtil.trackEvent("Read_Nav_Click", "添加书签");
			dismissMenu();
            addCurrentChapterNote();

		}

		else if (item.getId() == R.id.popup_book_reading_menu_share)
		{
			EventUtil.trackEvent("Read_Nav_Click", "分享本书");
			dismissMenu();
			readerHelper.begin();
			readerHelper.setShareBook(book);
			readerHelper.finish();
		}

		else if (item.getId() == R.id.popup_book_reading_menu_search_tv)
		{
			EventUtil.trackEvent("Read_Nav_Click", "全文搜索");
			dismissMenu();
			toggleBottomMenu();
			// Request code 114 identifies the search result when this activity gets the result
			// back.
			startActivityForResult(BookReadSearchActivity.buildIntent(this, book), 114);
		}

		else if (item == fontSizeReduceView)
		{
			decreaseFontSize();
		} else if (item == fontSizePlusView)
		{
			increaseFontSize();
		} else if (item == bottomMenuDir)
		{
			EventUtil.trackEvent("Read_Tabbar_Click", "目录");
			ReadRecord readRecord = this.readerView.getCurrentReaderRecord();
			// The directory needs the current chapter index, so it is not opened while the reader
			// has no record.
			if (readRecord == null)
			{
				ToastUtil.show(this, "helper 未初始化成功！");
				return;
			}
			toggleBottomMenu();
			// Request code 10 identifies the directory result.
			startActivityForResult(BookDirNewActivity.buildIntent(this, book, readRecord.getChapterIndex()), 10);
		} else if (item == bottomMenuOptionsView)
		{
			//设置
			EventUtil.trackEvent("Read_Tabbar_Click", "设置");
			PageInfo pageInfo = this.readerView.getCurPageInfo();
			CurlView.logPageInfoText(tag, pageInfo);
			toggleBottomMenu();
			toggleStylePanel();
		} else if (item == bottomMenuYunyin)
		{
			EventUtil.trackEvent("Read_Tabbar_Click", "朗读");
			togglePlayback();
			EventUtil.trackEvent(this, "Speaking_PV");
		} else if (item == bottomMenuComments)
		{
            EventUtil.trackEvent("Read_Nav_Click", "评论");
            // 书圈页面
            Book.BookType bookType = book.getBookType();
            if (bookType == Book.BookType.ONLINE)
            {
                PageInfo pageinfo = readerView.getCurPageInfo();
                // Assumes the current page and its record exist for online books; either being
                // null throws here.
                ReadRecord currentRecord = pageinfo.getCurReadRecord();
                String chapterID = readerView.getHelper().getChapterId(currentRecord.getChapterIndex());
                String title = readerView.getHelper().getChapterTitle(currentRecord.getChapterIndex());
                EventUtil.trackEvent("Read_Nav_Click", "章节评论");
                startActivity(BookReadChapterDiscussActivity.buildIntent(BookReadingActivityNew.this, chapterID, title, book));
            } else if (bookType == Book.BookType.EPUB
                    || bookType == Book.BookType.PDF
                    || bookType == Book.BookType.TXT
                    || bookType == Book.BookType.PDFV2
                    || bookType == Book.BookType.EBK2
                    || bookType == Book.BookType.UMD)
            {
                String url = RespURLInfo.makeCheckTokenUrl("http://m.reader.example/client/community/home/", book.getBookID());
                startActivity(WebViewActivity.createIntent(this, book.getBookTitle(), url, false));

            } else
            {
                BookClub club = new BookClub(
                        book.getBookID(),
                        book.getBookDesc(),
                        book.getBookTitle(),
                        book.getBookCoverURL(),
                        0
                );
                club.setCartoon(book.isCartoonBook());
                startActivity(BookClubSpecialActivity.buildIntent(this, club,club.isCartoon()));
            }
            // The comment badge is hidden after any comment screen is opened.
            commentsCountText.setVisibility(View.GONE);
        } else if (item == menuNightView)
		{
			//切换夜间模式
			boolean night = "night".equals(ThemeManager.getInstance().getThemeName());
			String eventName = night ? "白天" : "黑夜";
			EventUtil.trackEvent("Read_Tabbar_Click", eventName);
			String themeName = night ? "day" : "night";
			ThemeManager.getInstance().setThemeName(themeName);
			sendEvent(new BaseEvent( Location.any,SettingService.ACTION_THEME_CHANGED));
			if (readerStyle != null)
			{
				readerStyle.setNight(!night);
			}
			applyStatusBarTint();
			toggleBottomMenu();
			// Stamps the time before the reload.
			lastDownloadTime.set(System.currentTimeMillis());
			reloadReader(true);
		} else if (item == buyButton && readerView != null && readerView.getHelper() != null)
		{
			VipInfo vipInfo = UserManager.getVipInfo();
			int buyMode;
			if (book.getBookScore() <= 0.0F)
			{
				EventUtil.trackEvent("Read_Nav_Click", "批量下载");
				buyMode = 1;
			} else if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0L)
			{
				if (book.isNeedBuyAll())
				{
					EventUtil.trackEvent("Read_Nav_Click", "批量下载");
					buyMode = 2;
				} else
				{
					EventUtil.trackEvent("Read_Nav_Click", "批量下载");
					buyMode = 3;
				}
			} else
			{
				if (book.isNeedBuyAll())
				{
					EventUtil.trackEvent("Read_Nav_Click", "整本购买");
					buyWholeBook(book);
					return;
				}
				EventUtil.trackEvent("Read_Nav_Click", "批量购买");
				buyMode = 5;
			}
			// Imported books hide the buy button. The null check comes after book was already
			// dereferenced above, so it never guards the earlier calls.
			if (book != null && book.isImportedBook())
			{
				setBuyButtonVisible(false, "book.isImportedBook()");
			}
			updateBuyIcon();
			// buyMode 1 is a free book (score 0 or less), 2 and 3 are a VIP book while VIP free
			// time remains (2 when the whole book must be bought), 5 is a paid book bought per
			// batch. Whole-book purchases already returned above.
			if (buyMode == 1 && book.getBookType() == Book.BookType.ONLINE)
			{
				onBatchBuy();
			} else if (buyMode != 2 && buyMode != 3)
			{
				if (buyMode == 5)
				{
					onBatchBuy();
				}
			} else if (!book.isNeedBuyAll() && book.getBookType() == Book.BookType.ONLINE)
			{
				onBatchBuy();
			}
		}

	}

    private void onBatchBuy() {
        setLastBuyType(LastBuyType.batch_buy);
        refreshBuyState();
        if (chapterBuyTips.getVisibility() == View.VISIBLE) {
            chapterBuyTips.setVisibility(View.GONE);
        }
        toggleBottomMenu();
    }

    /**
     * Record for the first page of the first chapter of the current book; getCurBook() must not
     * return null.
     */
    private ReadRecord createDefaultRecord() {
        ReadRecord readRecord = new ReadRecord();
        readRecord.setBookID(getCurBook().getBookID());
        readRecord.setChapterIndex(0);
        readRecord.setShowableIndex(0);
        readRecord.setIndexOfShowable(0);
        return readRecord;
    }

	/**
	 * The TTS helper is stopped and released, then dropped so later checks treat speech as off.
	 * The timer listener is removed before the timer stops, so stopping it does not fire a check
	 * change.
	 */
	void closeReader() {
		this.loadingFlag.set(false);
		if (ttsHelper != null)
		{
			ttsHelper.stop();
			ttsHelper.release();
			ttsHelper = null;
		}

		currentChapterId = null;
        toggleVoicePanel(true, -1);
		if (readerView != null)
		{
			readerView.resetSelectView();
		}
		timerRadioGroup.setOnCheckedChangeListener(null);
		stopTimer(true);
	}



    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Every touch goes to the activity's own touch handling, whichever view received it.
        return super.onTouchEvent(event);
    }

}
