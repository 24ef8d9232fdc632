package com.pelverix.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.old.PageContentItem;
import com.pelverix.core.old.ReaderStateListener;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.service.SettingService;
import com.pelverix.util.EventUtil;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserManager;
import com.pelverix.widget.BatteryView;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;

/**
 * 阅读Activity
 */
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback, ReaderEventListener, ReaderStateListener {

	@InjectView(R.id.act_book_reading_bottom_info)
	LinearLayout bottomInfoLayout;

	@InjectView(R.id.act_book_reading_battery_tv)
	BatteryView batteryView;

	@InjectView(R.id.act_book_reading_gdt_banner_group)
	RelativeLayout gdtBannerGroup;

	@InjectView(R.id.act_book_reading_gdt_banner_close_iv)
	ImageView gdtBannerCloseView;

	@InjectView(R.id.layout_reader_bottom_vip_advert)
	ImageView vipAdvertView;

	@InjectView(R.id.layout_reader_bottom_vip_advert_first)
	ImageView vipAdvertFirstView;

	/** 分享文字的布局 **/
	@InjectView(R.id.layout_reader_share_bottom_layout)
	View shareBottomLayout;

	/**
	 * 阅读主界面的标题TextView *
	 */
	@InjectView(R.id.layout_reader_bottom_menu_title)
	TextView titleView;

	// 下一章按钮
	@InjectView(R.id.layout_reader_progress_chapter_next)
	View chapterNextView;
	// 上下一章按钮
	@InjectView(R.id.layout_reader_progress_chapter_layout)
	View chapterLayout;
	/**
	 * 阅读时显示内容的View *
	 */
	@InjectView(R.id.act_book_reading_layout)
	private volatile SimpleReaderView readerView;

	@InjectView(R.id.act_book_reading_progress_loading)
	View loadingView;

	@InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
	ProgressBar nightProgressBar;

	@InjectView(R.id.act_read_sel_start_iv)
	ImageView selectionStartImage;

	@InjectView(R.id.act_read_sel_end_iv)
	ImageView selectionEndImage;

	private volatile TTSHelper ttsHelper;

	@InjectView(R.id.layout_reader_style_content_group)
	ViewGroup styleContentGroup;

	@InjectView(R.id.layout_reader_style_font_size_reduce)
	TextView fontSizeReduceView;

	@InjectView(R.id.layout_reader_style_font_size_plus)
	TextView fontSizePlusView;

	@InjectView(R.id.layout_reader_style_seekbar_day)
	SeekBar daySeekBar;

	@InjectView(R.id.layout_reader_bottom_menu_dir)
	View bottomMenuDir;

	@InjectView(R.id.layout_reader_bottom_menu_night)
	View menuNightView;

	@InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
	View menuTopLeftLayout;

	private volatile AtomicLong elapsedCounter;

	public final static Location location = new Location(BookReadingActivityNew.class.getName());

	private final AtomicBoolean lastChapterFinished;

	boolean readerFlag;

	private final AtomicBoolean advertEnabled;
	private final AtomicBoolean bannerLoaded;

	/**
	 * 显示广告提示
	 */
	private void showAdvertTipsDialog(Activity activity) {
		final AlertDialog alertDialog = LightAlertDialog.create(activity);
		Window window = alertDialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.LEFT | Gravity.TOP);
			WindowManager.LayoutParams params = window.getAttributes();
			params.y = ScreenUtil.dip2px(activity, 50);
			window.setAttributes(params);
		}

		// This inflated view, not the one passed to setView, is what becomes the content, gets
		// styled and gets the click listener.
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_gdt_advert_tips, null);

		alertDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_gdt_advert_tips, null));
		// The dialog must be shown before setContentView on its window; the window content is
		// swapped in afterwards.
		alertDialog.show();

		styleVipTips(view);

		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Any dismissal, including the timed one, records the tips as shown and swaps the
				// first-time VIP icon for the normal one.
				UserManager.setAdvertTipsShown();
				vipAdvertView.setVisibility(View.VISIBLE);
				vipAdvertFirstView.setVisibility(View.GONE);
			}
		});

		view.findViewById(R.id.dialog_gdt_advert_tips_zhi_dao_le).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The literal text "null" is logged when the current page or chapter can't be
				// read.
				String cid = "null";
				try {
					cid = readerView.getCurPageInfo().getChapterId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				SFHelper.addToDB(createActionRecord(StatActionType.click, null, "知道了_button").addParamForAction("chapter_id", cid));

				alertDialog.dismiss();
			}
		});

		alertDialog.getWindow().setContentView(view);

		// The tips close on their own after 4 seconds if still open.
		AsyncTask.getTaskHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}
		}, 4 * 1000);

	}

	private void showOpenAdvertDialog(Activity activity) {
		final AlertDialog alertDialog = LightAlertDialog.create(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_gdt_advert_open, null);
		alertDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_gdt_advert_open, null));
		alertDialog.show();
		// As in the tips dialog, the content view is replaced only after show().
		alertDialog.getWindow().setContentView(view);

		// Only the two buttons can close this dialog, so each close is logged.
		alertDialog.setCanceledOnTouchOutside(false);

		styleVipTips(view);

		view.findViewById(R.id.dialog_close_imageView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				String cid = "null";
				try {
					cid = readerView.getCurPageInfo().getChapterId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				SFHelper.addToDB(createActionRecord(StatActionType.click, null, "关闭提示弹窗_button").addParamForAction("chapter_id", cid));
			}
		});

		view.findViewById(R.id.dialog_imageView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String cid = "null";
				try {
					cid = readerView.getCurPageInfo().getChapterId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				SFHelper.addToDB(createActionRecord(StatActionType.click, null, "立即开通_button").addParamForAction("chapter_id", cid));

				alertDialog.dismiss();
				// 进入开通VIP页面
				startActivity(OpenVipActivity.newIntent(BookReadingActivityNew.this, getClass().getName()));
			}
		});

		String cid = "null";
		try {
			cid = readerView.getCurPageInfo().getChapterId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		SFHelper.addToDB(createActionRecord(StatActionType.view, null, "去广告提示弹窗").addParamForAction("chapter_id", cid));

		// The banner is forced hidden while the offer is on screen.
		updateBannerVisibility(-1);
	}

	/**
	 * 控制布条广告是否显示
	 *
	 * @param visibility 外部传过来的可见性：-1=强制不可见，0=可以主动显示
	 */
	private void updateBannerVisibility(int visibility) {
		// Only 0 and -1 change visibility; any other value leaves it as is and only re-evaluates
		// the close button.
		if (visibility == 0) {
			// 外部“想要”布条广告可见
			if (advertEnabled.get()) {
				// 内部“允许”布条广告可见
				if (gdtBannerGroup.getVisibility() != View.VISIBLE)
					gdtBannerGroup.setVisibility(View.VISIBLE);
			} else {
				// 内部不允许布条广告可见，直接隐藏
				if (gdtBannerGroup.getVisibility() != View.GONE)
					gdtBannerGroup.setVisibility(View.GONE);
			}
		} else if (visibility == -1) {
			// 外部“想要”布条广告不可见，则直接隐藏
			if (gdtBannerGroup.getVisibility() != View.GONE)
				gdtBannerGroup.setVisibility(View.GONE);
		}

		// Runs on every call, so the close button always follows the final banner state.
		if (gdtBannerGroup.getVisibility() == View.VISIBLE && bannerLoaded.get()) {
			// 当且仅当布条广告可见且布条上已经加载了广告，才显示关闭按钮
			gdtBannerCloseView.setVisibility(View.VISIBLE);
		} else {
			gdtBannerCloseView.setVisibility(View.GONE);
		}
	}

	private void styleVipTips(View view) {
		TextView tips1TextView = (TextView) view.findViewById(R.id.dialog_gdt_advert_tips_1);
		TextView tips2TextView = (TextView) view.findViewById(R.id.dialog_gdt_advert_tips_2);
		TextView tips3TextView = (TextView) view.findViewById(R.id.dialog_gdt_advert_tips_3);

		String text;
		text = "开通VIP，享全站无广告纯净阅读";
		SpannableString sp = new SpannableString(text);
		// Span bounds are derived from the prefix lengths, so editing the text means editing both
		// strings together.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#EA6C1E")), "开通VIP，享".length(), "开通VIP，享".length() + "全站无广告".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tips1TextView.setText(sp);

		text = "低至8元/月，全年平均可省1296元";
		sp = new SpannableString(text);

		// 高亮"8元/月"
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#EA6C1E")), "低至".length(), "低至".length() + "8元/月".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 高亮"1296元"
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#EA6C1E")), text.length() - "1296元".length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tips2TextView.setText(sp);

		text = "上万本精品图书、网文免费阅读";
		sp = new SpannableString(text);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#EA6C1E")), "上万本精品图书、网文".length(), "上万本精品图书、网文".length() + "免费阅读".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tips3TextView.setText(sp);
	}

	private static class TmpShareCallBack implements Serializable, Runnable {

		private String shareDesc;

		public TmpShareCallBack(String shareDesc) {
			this.shareDesc = shareDesc;
		}

		@Override
		public void run() {
			EventUtil.onEvent("Read_Excerpt_Share", shareDesc);
		}
	}

	private static class TMP_MODE implements Serializable {
		private static final long serialVersionUID = 1L;
		private int bsLayout_BgColor;/** 布局底色 **/
		private int bsSptv_BgColor;/** 页面背景色 **/
		private int bsLogoImageView_ResourceId;
		private int bsScrollView_BgResourceId;
		private int bsSptv_TextColor;/** 文字颜色 **/
		private int lineColor = 0;

		public TMP_MODE(int bsLayout_BgColor, int bsSptv_BgColor, int bsLogoImageView_ResourceId, int bsScrollView_BgResourceId, int bsSptv_TextColor) {
			this.bsLayout_BgColor = bsLayout_BgColor;
			this.bsSptv_BgColor = bsSptv_BgColor;
			this.bsLogoImageView_ResourceId = bsLogoImageView_ResourceId;
			this.bsScrollView_BgResourceId = bsScrollView_BgResourceId;
			this.bsSptv_TextColor = bsSptv_TextColor;
		}

		public int getLineColor() {
			return lineColor;
		}

		public void setLineColor(int lineColor) {
			this.lineColor = lineColor;
		}

		public static long getSerialVersionUID() {
			return serialVersionUID;
		}

		public int getBsLayout_BgColor() {
			return bsLayout_BgColor;
		}

		public void setBsLayout_BgColor(int bsLayout_BgColor) {
			this.bsLayout_BgColor = bsLayout_BgColor;
		}

		public int getBsSptv_BgColor() {
			return bsSptv_BgColor;
		}

		public void setBsSptv_BgColor(int bsSptv_BgColor) {
			this.bsSptv_BgColor = bsSptv_BgColor;
		}

		public int getBsLogoImageView_ResourceId() {
			return bsLogoImageView_ResourceId;
		}

		public void setBsLogoImageView_ResourceId(int bsLogoImageView_ResourceId) {
			this.bsLogoImageView_ResourceId = bsLogoImageView_ResourceId;
		}

		public int getBsScrollView_BgResourceId() {
			return bsScrollView_BgResourceId;
		}

		public void setBsScrollView_BgResourceId(int bsScrollView_BgResourceId) {
			this.bsScrollView_BgResourceId = bsScrollView_BgResourceId;
		}

		public int getBsSptv_TextColor() {
			return bsSptv_TextColor;
		}

		public void setBsSptv_TextColor(int bsSptv_TextColor) {
			this.bsSptv_TextColor = bsSptv_TextColor;
		}
	}

	public static class MessageHandler extends Handler {

		private WeakReference<SearchResultAdapter> adapterRef = null;

		public MessageHandler(SearchResultAdapter adapter) {
			if (adapter != null) {
				adapterRef = new WeakReference<SearchResultAdapter>(adapter);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The adapter is held weakly so queued messages don't keep it alive; once it is
			// collected, messages are dropped.
			if (adapterRef != null && adapterRef.get() != null) {
				SearchResultAdapter adapter = adapterRef.get();
				// 搜索结果消息
				if (msg.what == 1380095568) {
					adapter.addItem((ReglexUtil.SearchResult) msg.obj, null);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public class CountdownTask implements Runnable {

		long totalSeconds = 0L;

		/**
		 * Minutes are passed in arg1 of each tick so receivers know which timer length is running.
		 */
		private int messageArg = 0;

		public CountdownTask(int minute) {
			this.messageArg = minute;
			totalSeconds = minute * 60;
		}

		@Override
		public void run() {

			// Runs once per second by design: each tick adds 1 to elapsedCounter, so totalSeconds
			// is minute * 60 (e.g. 30 minutes gives 1800 ticks).
			if (elapsedCounter.get() >= totalSeconds) {
				sendEmptyMessage(SettingService.MSG_TIMER_FINISHED);
				stopTimer(false);
			} else if (ttsHelper != null && ttsHelper.isSpeaking()) {

				elapsedCounter.addAndGet(1L);

				long remain = totalSeconds - elapsedCounter.get();

				Message message = new Message();
				message.what = SettingService.MSG_TIMER_TICK;
				message.arg1 = messageArg;

				// Remaining time is formatted as mm:ss, e.g. remain = 605 gives "10:05", remain =
				// 65 gives "01:05".
				long minute = remain / 60;
				long second = remain % 60;

				message.obj = (minute < 10 ? "0" + minute : (minute + "")) + ":" + (second < 10 ? "0" + second : (second + ""));

				sendMessage(message);
			}

		}

	}

	private static class TtsListener implements SynthesizerListener {

		WeakReference<BookReadingActivityNew> activityRef;

		public TtsListener(BookReadingActivityNew activity) {
			activityRef = new WeakReference<BookReadingActivityNew>(activity);
		}

		@Override
		public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {

		}

		@Override
		public void onCompleted(SpeechError e) {

			// lastChapterFinished marks that the final chapter was read to the end; then TTS is
			// torn down instead of being treated as an error.
			if (activityRef.get() != null && activityRef.get().lastChapterFinished.get()) {
				activityRef.get().lastChapterFinished.set(false);

				if (activityRef.get().ttsHelper != null) {
					activityRef.get().ttsHelper.stopSpeaking();
					activityRef.get().ttsHelper.release();
					activityRef.get().ttsHelper = null;
				}
			} else {
				handleSpeechError(e, activityRef.get());
			}
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}

		@Override
		public void onSpeakBegin() {
			BookReadingActivityNew activity = activityRef.get();
			if (activity != null) {
				activity.sendAudioPlayEvent();
			}

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakProgress(int progress, int begin, int end) {

		}

		@Override
		public void onSpeakResumed() {
			BookReadingActivityNew activity = activityRef.get();
			if (activity != null) {
				activity.sendAudioPlayEvent();
			}

		}

	}

	private static class TtsInitListener implements InitListener {

		LinkedBlockingQueue<PageInfoPositionRecord> pendingRecords;

		public TtsInitListener(LinkedBlockingQueue<PageInfoPositionRecord> pendingRecords, BookReadingActivityNew activity) {
			this.pendingRecords = pendingRecords;
			activityRef = new WeakReference<BookReadingActivityNew>(activity);
		}

		WeakReference<BookReadingActivityNew> activityRef;

		@Override
		public void onInit(int code) {

			if (activityRef == null || activityRef.get() == null) {
				return;
			}

			BookReadingActivityNew activity = activityRef.get();

			if (activity == null) {
				return;
			}

			// On a failed init the helper is released and cleared, so later code must null-check
			// ttsHelper before use.
			if (code != ErrorCode.SUCCESS) {
				ToastUtil.show(SupperApplication.getInstance(), "初始化失败，ErrorCode=" + code);

				activity.ttsHelper.release();
				activity.ttsHelper = null;

				// This code gets an extra prompt asking the user to start the speech assistant by
				// hand.
				if (code == 21001) {
					SupperActivity.showAlertDialog(activity, "提示", "请手动启动语记助手！", "确定", null, null);
				}

			} else {
				// Only the first successful init resumes playback; a repeat success on an already
				// initialized helper is taken to mean the service was stopped.
				if (activity.ttsHelper != null && !activity.ttsHelper.isInitialized()) {

					activity.ttsHelper.setInitialized(true);

					// Paused first so the queued records or the restart start from a known state.
					activity.pauseTts();

					if (pendingRecords != null && pendingRecords.size() > 0) {
						PageInfoPositionRecord peek = pendingRecords.peek();

						// The head of the queue is peeked, not removed, so playTtsQueue still sees
						// the full queue.
						activity.ttsHelper.setCurrentRecord(peek);

						activity.playTtsQueue(pendingRecords, true);

					} else {
						activity.restartTts();
					}
				} else {

					if (activity.ttsHelper != null) {
						activity.ttsHelper.setInitialized(false);
					}
					if (activity.ttsHelper != null) {
						// The dialog is skipped if the activity is already destroyed, since it
						// needs a live window.
						if (!activity.isSelfDestoryed()) {
							SupperActivity.showAlertDialog(activity, "温馨提示", "讯飞语音服务已被系统停止，建议您先关闭掉一些其它程序再试试！", "确定", null, null);
						}
						// Checked again because showing the dialog can run other callbacks that
						// clear the helper.
						if (activity.ttsHelper != null) {
							activity.ttsHelper.release();
							activity.ttsHelper = null;
						}
					}
				}
			}

		}
	}

	private class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {// power变化的时候会有广播receive，传递电池电量信息
				// The level extra is read with no default beyond 0; a missing extra shows as an
				// empty battery.
				int level = intent.getExtras().getInt("level");

				batteryView.setPower(level);

			}
		}
	}

	private class ReaderTouchListener implements MyTouchListener {

		float downX, downY;

		@Override
		public boolean onMyTouch(MotionEvent event) {
			boolean hiden = false;

			try {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				}

				PageInfo cpi = null;

				ArrayList<PageContentItem> allcs = null;

				if (readerView != null) {
					cpi = readerView.getCurPageInfo();
					if (cpi != null) {
						allcs = cpi.getContentList();
					}
				}

				// A type-2 item at index 1 of the page marks a tappable area that reloads the
				// current chapter.
				if (allcs != null && allcs.size() > 1 && allcs.get(1).getType() == 2) {
					if (event.getAction() == MotionEvent.ACTION_UP) {

						PageContentItem pci = allcs.get(1);

						// A move of more than 10 px from the down point counts as a drag, not a
						// tap, so it is passed on.
						if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
							return hiden;
						}

						LogUtil.e(tag, "startY=" + downY + ",rawStartY=" + pci.getRawStartY() + ",rawEndY=" + pci.getRawEndY());

						// Only taps whose start falls strictly inside the item's vertical bounds
						// trigger the reload.
						if (downY > pci.getRawStartY() && downY < pci.getRawEndY()) {

							if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
								ToastUtil.show(SupperApplication.getInstance(), "请把你的网络打开后再试！");
							} else {
								try {
									int chapterIndex = cpi.getCurPPR().getChapterIndex();

									ReadRecord readRecord = new ReadRecord();
									readRecord.setChapterIndex(chapterIndex);

									// A record holding only the chapter index reopens that chapter
									// from its start.
									openBook(readRecord, false);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// The tap is consumed even when offline, so the page does not also
							// turn.
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// While TTS runs, only the middle third of the screen toggles the voice panel; the
			// outer thirds fall through to normal handling.
			if (ttsHelper != null && ttsHelper.isRunning()) {
				float x = event.getX();
				float y = event.getY();
				// A touch at exactly the bottom-right pixel is always passed through.
				if (x == SupperApplication.getScreenWidth() - 1 && y == SupperApplication.getScreenHeight() - 1)
					return false;
				else if (x >= SupperApplication.getScreenWidth() * 0.66f || x <= SupperApplication.getScreenWidth() * 0.33f)
					return false;
				else {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
							return hiden;
						}

						toggleVoicePanel(false, 0);
					}
					// Every event in the middle zone is consumed, not just the up event, so the
					// reader view never sees a partial gesture.
					hiden = true;
				}
			}

			return hiden;
		}
	}
}
