/*
 * Shows a swipeable help tour of six image pages in a ViewPager, with a CircleFlowIndicator
 * following the current page. onCreate reads the launch extras, then calls findViews before
 * initViews because initViews uses the views it finds. Each page background comes from
 * getBitmapFromCache, which reuses a soft-referenced bitmap in ImageLoader.cache or falls back to
 * getBitmapFromRes to decode and store one. When fromWhere is "cover", the screen is full-screen
 * and has a blank sixth page. Reaching that page, tapping the fifth page or pressing any key opens
 * CitySettingActivity and closes this screen.
 */
package com.calrevex.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.main.HotMovieFragment;
import com.calrevex.unicom.R;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;
import com.calrevex.view.CircleFlowIndicator;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;

public class MoreBookHelpActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = MoreBookHelpActivity.class.getSimpleName();

	private Button backBtn, nextBtn;
	private TextView titleTxt;
	private ViewPager helpPager;
	private LayoutInflater mInflater;
	private CircleFlowIndicator indicator;
	/**
	 * The value "cover" selects the full-screen variant, picks pics_cover and changes how the tour
	 * ends; any other value, including null, gives the normal help variant.
	 */
	private String fromWhere;
	private View titleView;
	/**
	 * Read in onCreate and forwarded only by toHotMovie.
	 */
	private String pushAction;
	private String pushParamo;

	private List<View> helpViewList;
	private static final String HELP_1 = "help1";
	private static final String HELP_2 = "help2";
	private static final String HELP_3 = "help3";
	private static final String HELP_4 = "help4";
	private static final String HELP_5 = "help5";
	private static final String HELP_6 = "help6";
	private static final String HELP_NULL = null;
	/**
	 * Per-page image names indexed by page position 0 to 5; pics_full is used outside cover mode
	 * and pics_cover in cover mode.
	 */
	private static final String[] pics_full = { HELP_1, HELP_2, HELP_3, HELP_4,
			HELP_5, HELP_6 };
	/**
	 * Index 5 is null because the last cover page has no image.
	 */
	private static final String[] pics_cover = { HELP_1, HELP_4, HELP_3, HELP_5,
			HELP_6, HELP_NULL };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		fromWhere = intent.getStringExtra("fromWhere");
		pushAction = intent.getStringExtra("push_action_type");
		pushParamo = intent.getStringExtra("push_action_param0");

		// Window features must be requested before setContentView, so this check comes first.
		if ("cover".equals(fromWhere)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.more_book_help);
		findViews();
		initViews();
	}

	private void findViews() {
		helpPager = (ViewPager) findViewById(R.id.help_pager);
		backBtn = (Button) findViewById(R.id.btn_back);
		nextBtn = (Button) findViewById(R.id.btn_next);
		titleTxt = (TextView) findViewById(R.id.top_title);
		titleView = findViewById(R.id.help_title);
		indicator = (CircleFlowIndicator) findViewById(R.id.help_indicator);
	}

	/**
	 * Example: if "help3" is cached but the soft reference has been cleared, bm.get() returns null
	 * and the image is decoded again, which also stores it in the cache again.
	 */
	private Bitmap getBitmapFromCache(String param) {
		Bitmap BP = null;
		if (ImageLoader.cache.containsKey(param)) {
			SoftReference<Bitmap> bm = ImageLoader.cache.get(param);
			BP = bm.get() != null ? bm.get() : getBitmapFromRes(param);
		} else {
			BP = getBitmapFromRes(param);
		}
		return BP;
	}

	/**
	 * In cover mode position 5 yields null, which is why initViews sets the last page without
	 * calling this.
	 */
	private String getPicName(int position) {
		if ("cover".equals(fromWhere))
			return pics_cover[position];
		else
			return pics_full[position];
	}

	/**
	 * Matches the name against six drawables, ignoring case, and caches the result under its
	 * lowercase name; a blank or unknown name, or an exception while decoding, returns null.
	 */
	private Bitmap getBitmapFromRes(String param) {
		Bitmap BM = null;

		try {
			if (!StringUtils.isBlank(param)) {
				Options opt = new Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// On an 800x1280 screen each image is decoded at half width and half height (a
				// quarter of the pixels); every other screen size decodes at full size.
				if (Constant.screenHeight == 1280
						&& Constant.screenWidth == 800) {
					opt.inSampleSize = 2;
				} else {
					opt.inSampleSize = 1;
				}
				if (param.equalsIgnoreCase(HELP_1)) {
					BM = BitmapFactory.decodeResource(getResources(),
							R.drawable.help1, opt);
					ImageLoader.cache.put("help1", new SoftReference<Bitmap>(
							BM));
				} else if (param.equalsIgnoreCase(HELP_2)) {
					BM = BitmapFactory.decodeResource(getResources(),
							R.drawable.help2, opt);
					ImageLoader.cache.put("help2", new SoftReference<Bitmap>(
							BM));
				} else if (param.equalsIgnoreCase(HELP_3)) {
					BM = BitmapFactory.decodeResource(getResources(),
							R.drawable.help3, opt);
					ImageLoader.cache
							.put("help3", new SoftReference<Bitmap>(BM));
				} else if (param.equalsIgnoreCase(HELP_4)) {
					BM = BitmapFactory.decodeResource(getResources(),
							R.drawable.help4, opt);
					ImageLoader.cache
							.put("help4", new SoftReference<Bitmap>(BM));
				} else if (param.equalsIgnoreCase(HELP_5)) {
					BM = BitmapFactory.decodeResource(getResources(),
							R.drawable.help5, opt);
					ImageLoader.cache
							.put("help5", new SoftReference<Bitmap>(BM));
				} else if (param.equalsIgnoreCase(HELP_6)) {
					BM = BitmapFactory.decodeResource(getResources(),
							R.drawable.help6, opt);
					ImageLoader.cache
							.put("help6", new SoftReference<Bitmap>(BM));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return BM;
	}

	private void initViews() {
		mInflater = getLayoutInflater();
		// Outside cover mode the back and next buttons are hidden and the title bar shows a fixed
		// title; in cover mode the whole title bar is hidden.
		if (!"cover".equals(fromWhere)) {
			backBtn.setVisibility(View.GONE);
			nextBtn.setVisibility(View.GONE);
			titleTxt.setText("新手帮助");
		} else {
			titleView.setVisibility(View.GONE);
		}
		helpViewList = new ArrayList<View>();
		// All six pages are built up front; the adapter only adds and removes these same views, so
		// they are never inflated again.
		for (int i = 0; i < 6; i++) {
			View temp = mInflater.inflate(R.layout.help_item, null);
			LinearLayout ll_addEvaluation = (LinearLayout) temp
					.findViewById(R.id.help_item_layout);
			// Taps on any page go to onClick, which acts only on the fifth page in cover mode.
			ll_addEvaluation.setOnClickListener(this);
			Button btn_start = (Button) temp.findViewById(R.id.help_start_btn);

			switch (i) {
			case 0:
				ll_addEvaluation
						.setBackgroundDrawable(new BitmapDrawable(
								getBitmapFromCache(getPicName(0))));
				break;
			case 1:
				ll_addEvaluation
						.setBackgroundDrawable(new BitmapDrawable(
								getBitmapFromCache(getPicName(1))));
				break;
			case 2:
				ll_addEvaluation
						.setBackgroundDrawable(new BitmapDrawable(
								getBitmapFromCache(getPicName(2))));
				break;
			case 3:
				ll_addEvaluation
						.setBackgroundDrawable(new BitmapDrawable(
								getBitmapFromCache(getPicName(3))));
				break;
			case 4:
				ll_addEvaluation
						.setBackgroundDrawable(new BitmapDrawable(
								getBitmapFromCache(getPicName(4))));
				break;
			case 5:
				// Outside cover mode this page shows help6, the same name pics_full[5] gives; in
				// cover mode it has no background and is only a page to swipe onto.
				if (!"cover".equals(fromWhere)) {
					ll_addEvaluation.setBackgroundDrawable(new BitmapDrawable(
							getBitmapFromCache(HELP_6)));
				} else {
					ll_addEvaluation.setBackgroundDrawable(null);
				}
				break;
			default:
				break;
			}
			helpViewList.add(temp);
		}
		helpPager.setAdapter(new ViewPagerAdapter(helpViewList));
		// In cover mode the indicator is given 5 although the pager holds six pages, because
		// landing on the sixth page leaves the screen.
		indicator.setViewFlow(helpPager, "cover".equals(fromWhere) ? 5 : 6);
		helpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Example: in cover mode, swiping from page 4 to page 5 hides the indicator, opens
				// city setting and finishes; any other selection only moves the indicator.
				if ("cover".equals(fromWhere) && arg0 == 5) {
					indicator.setVisibility(View.GONE);
					toCitySetting();
					finish();
				} else {
					if (indicator != null)
						indicator.onSwitched(helpViewList.get(arg0), arg0);
				}
			}
		});

	}

	private void toHotMovie() {
		Intent intent = new Intent(this, HotMovieFragment.class);
		intent.putExtra("push_action_type", pushAction);
		intent.putExtra("push_action_param0", pushParamo);
		startActivity(intent);
	}

	private void toCitySetting() {
		Intent intent = new Intent(this, CitySettingActivity.class);
		// Sends this class's simple name as fromWhere to CitySettingActivity.
		intent.putExtra("fromWhere", TAG);
		startActivity(intent);
	}

	/**
	 * Every key press is consumed and closes the screen; in cover mode city setting is opened
	 * first, just as at the end of the tour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ("cover".equals(fromWhere)) {
			toCitySetting();
		}
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_item_layout:
			int currentItem = helpPager.getCurrentItem();
			// Tapping page index 4, the last picture page in cover mode, ends the tour the same
			// way as swiping onto page 5.
			if ("cover".equals(fromWhere) && currentItem == 4) {
				indicator.setVisibility(View.GONE);
				toCitySetting();
				finish();
			}
			break;
		}

	}

	/**
	 * Serves the prebuilt page views by position; each view is also its own key object, which
	 * isViewFromObject compares by identity.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		public List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}

}
