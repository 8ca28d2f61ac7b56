/*
 * Builds one list row: a cinema summary on top and a hidden strip of showtime tiles that opens
 * when the row is swiped. dispatchTouchEvent and onTouchEvent turn raw touch events into down,
 * scroll, tap and fling calls on mListener. showMove opens the strip and, if no tiles exist yet,
 * asks IResetListener.onFling for the cinema's data; the result comes back through onSuccess,
 * which builds the tiles with initMovieContainer. While the strip is open, hasMoved sends touches
 * inside it to the strip instead of this row's own gesture handling.
 */
package com.calrevex.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Play;
import com.calrevex.xml.model.PlayFeed;

import java.util.WeakHashMap;

import unnamed.FlingActionHandler;
import unnamed.FlingGestureListener;

public class FlingActionView extends LinearLayout implements View.OnClickListener {

	/**
	 * Shared by every instance: holds the id of the row whose strip was opened last, as set by
	 * showMove.
	 */
	static public int currentIndex = -1;
	private LinearLayout loadingView;     // 获取数据
	private LinearLayout mask_layout;   // 包裹 mask_1 mask_2
	private HorizontalScrollView mask_2;   //滑动层
	private LinearLayout mask_1;

	public int id;
	private ImageView isBuy;
	private TextView title;
	private ImageView hasBeenThere;  //是否去过
	private ScoreView score;
	private TextView address;
	private TextView promotion;
	private TextView distance;
	private ImageView hasGoods;
	private boolean hasMoved = false;  // 是否滑动
	private WeakHashMap<String, String> recyclebin;

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Set once initMovieContainer has built tiles, so a later showMove does not request the data
	 * again.
	 */
	private boolean hasLoad = false;
	private int defaultItemWidth = 80;
	private int defaultItemGap = 6;
	private LinearLayout container;  //滚动层
	/**
	 * Last feed given to initMovieContainer, kept even when it is null or empty; getFeed hides an
	 * empty one.
	 */
	private PlayFeed feed = null;
	
	public FlingActionView(Context context) {
		this(context, null);
	} 

	public FlingActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		init(context, true);
		initView();
	}

	private void initView() {
		inflater.inflate(R.layout.movie_cinema_item_layout, this);
		mask_1 = (LinearLayout) findViewById(R.id.cinema_layout_mask_1);
		mask_2 = (HorizontalScrollView) findViewById(R.id.cinema_layout_mask_2);
		mask_layout = (LinearLayout) findViewById(R.id.cinema_layout_mask_container);

		//设置控件  ---------------
		isBuy = (ImageView) findViewById(R.id.cinema_item_buy);
		title = (TextView) findViewById(R.id.cinema_item_name);
		hasBeenThere = (ImageView) findViewById(R.id.cinema_item_foot);
		score = (ScoreView) findViewById(R.id.cinema_item_score);
		address = (TextView) findViewById(R.id.cinema_item_address);
		promotion = (TextView) findViewById(R.id.cinema_item_other_info);
		distance = (TextView) findViewById(R.id.cinema_item_distance);
		hasGoods = (ImageView) findViewById(R.id.cinema_item_goods);
		loadingView = (LinearLayout) findViewById(R.id.cinema_layout_waiting);

		container = (LinearLayout) findViewById(R.id.cinema_layout_container);
	}

	/**
	 * Visibility is set both ways for every icon and the promotion, so a recycled row never keeps
	 * its earlier state.
	 */
	public void initWithArgs(String cinemaId, boolean cameBook, String cinemeName, boolean hasBeenThere, String score,
			String address, String promotion, String distance, boolean hasGoods) {
		// Kept so that showMove and tile clicks can report which cinema this row shows.
		this.cinemaId = cinemaId;
		if (!cameBook) {
			isBuy.setVisibility(View.INVISIBLE);
		} else {
			isBuy.setVisibility(View.VISIBLE);
		}
		title.setText(cinemeName);
		if (!hasBeenThere) {
			this.hasBeenThere.setVisibility(View.GONE);
		} else {
			this.hasBeenThere.setVisibility(View.VISIBLE);
		}
		this.score.setText(score);
		this.address.setText(address);
		if (StringUtils.isNotBlank(promotion)) {
			this.promotion.setVisibility(View.VISIBLE);
			this.promotion.setText(promotion);
		} else {
			this.promotion.setVisibility(View.GONE);
		}
		this.distance.setText(distance);
		if (hasGoods) {
			this.hasGoods.setVisibility(View.VISIBLE);
		} else {
			this.hasGoods.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty feed is reported as null, so callers need only one check for "no showtimes".
	 */
	public PlayFeed getFeed() {
		if (feed != null && feed.getPlayCount() == 0) {
			return null;
		}
		return feed;
	}
  // item  数据
	public void initMovieContainer(PlayFeed feed) {

		// Old tiles are removed before anything else, so a null or empty feed leaves the strip
		// blank and hasLoad unchanged.
		container.removeAllViews();

		defaultItemGap = dip2px(context, defaultItemGap);
		defaultItemWidth = dip2px(context, defaultItemWidth);
		this.feed = feed;
		if (feed == null || feed.getPlayCount() <= 0) {
			return;
		}
		// Tiles are square with side defaultItemWidth; each gap has the same height but
		// defaultItemGap width. The time row is a third of the tile side, for example 160 px gives
		// 160 * 1 / 3 = 53 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(defaultItemWidth, defaultItemWidth);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(defaultItemGap, defaultItemWidth);

		LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				defaultItemWidth * 1 / 3);
		Typeface face = Typeface.createFromAsset(context.getAssets(), "font/DS-DIGII.TTF");   // 字体设置 

		// For n plays this adds n tiles and n - 1 gap views, so no gap follows the last tile.
		for (int i = 0; i < feed.getPlayCount(); i++) {
			final Play play = feed.getPlay(i);
			View v = null;
			boolean isAvi = false;
			if ("1".equals(play.seatStatus) && StringUtils.isNotBlank(play.gewaprice)) {   //判断通兑 价格
				isAvi = true;
				v = inflater.inflate(R.layout.movie_cinema_scroll_item, null);
			} else { // 灰色
				isAvi = false;
				v = inflater.inflate(R.layout.movie_cinema_scroll_item_gray, null);
			}
			TextView timeView = (TextView) v.findViewById(R.id.cinema_movie_time);
			timeView.setLayoutParams(timeParams);
			TextView edition = (TextView) v.findViewById(R.id.cinema_movie_type);
			TextView priceView = (TextView) v.findViewById(R.id.cinema_movie_price);
			timeView.setTypeface(face);  // 字体设置
			timeView.setText(play.playtime);
			edition.setText(play.edittion);
			if (isAvi) {   //  通兑  价格
				priceView.setText("\uffe5" + play.price);
			}
			// The Play is stored as the tile's tag so that onClick can read it back without an
			// index lookup.
			v.setTag(play);
			v.setOnClickListener(this);
			container.addView(v, params);

			if (i != feed.getPlayCount() - 1) {
				// 添加 间隔
				View divider = new View(context);
				container.addView(divider, params2);
			}
		}
		// Showing the strip and hiding the loading view happen only after a non-empty feed, so the
		// loading view stays up after an early return.
		mask_layout.setVisibility(View.VISIBLE);
		mask_2.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		hasLoad = true;
	}

	// 滑动监听
	public IResetListener resetListener;

	public void setIResetListener(IResetListener listener) {
		this.resetListener = listener;
	}

	/**
	 * Host callbacks: reset is called before this row opens its strip, onFling asks for showtime
	 * data, and onClick(Play, String) reports a tapped tile together with its cinema id.
	 */
	public interface IResetListener {
		public void reset();

		public void onClick(int position);
		
		public void onFling(String cinemaId);

		public void onClick(Play play, String cinemaId);
	}

	private String cinemaId;

	public void reset() {
		// Hides the strip and clears hasMoved, so dispatchTouchEvent stops forwarding touches to
		// the strip and onInterceptTouchEvent works as normal again.
		if (mask_2 != null) {
			mask_layout.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			mask_2.setVisibility(View.GONE);
			hasTurned = false;
			System.out.println("CLOSE MASK NEW====");
			hasMoved = false;
		}
	}

	public final void showMove() {
		// Does nothing without a listener, because both the reset call and the data request depend
		// on it.
		if (resetListener != null) {
			resetListener.reset();
			mask_layout.setVisibility(View.VISIBLE);  // 显示 层
			mask_2.setVisibility(View.VISIBLE);
			currentIndex = id;   // 标识当前 位置
			hasMoved = true;
			if (!hasLoad) {
				loadingView.setVisibility(View.VISIBLE);
				resetListener.onFling(cinemaId);
			}
		}
	}

	/**
	 * The id lives only in the public field id, which showMove copies into currentIndex.
	 */
	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getId() {
		return id;
	}

	/**
	 * Copies made with MotionEvent.obtain; each is recycled before it is replaced, so the pool is
	 * not drained.
	 */
	private MotionEvent mCurrentDownEvent, mPreviousUpEvent;

	private int mMinimumFlingVelocity;  //最小速度
	private int mMaximumFlingVelocity; //最大速度 
	/**
	 * Squared so the tap-region test in onTouchEvent can compare dx*dx + dy*dy without a square
	 * root.
	 */
	private int mTouchSlopSquare;
	private int mBiggerTouchSlopSquare = 20 * 20;
	private float mLastMotionY;
	private float mLastMotionX;
	/**
	 * True from ACTION_DOWN until the finger first moves past the touch slop; it decides whether
	 * ACTION_UP counts as a tap or may count as a fling.
	 */
	private boolean mAlwaysInTapRegion;

	// 手势监听
	GestureDetector.OnGestureListener mListener = new FlingGestureListener(this);
	private VelocityTracker mVelocityTracker;

	/**
	 * Reads the slop and the fling speed limits for this screen density. The listener is checked
	 * first because onTouchEvent calls it without a null test.
	 */
	private void init(Context context, boolean isLongpressEnabled) {
		if (mListener == null) {
			throw new NullPointerException("OnGestureListener must not be null");
		}

		int touchSlop;
		if (context == null) {
			//noinspection deprecation
			touchSlop = ViewConfiguration.getTouchSlop();
			//noinspection deprecation
			mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
			mMaximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
		} else {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			touchSlop = configuration.getScaledTouchSlop();
			mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		}
		mTouchSlopSquare = touchSlop * touchSlop;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 展开时, 落在遮罩层内的事件交给遮罩层处理
		if (hasMoved) {
			float x = ev.getX();
			float y = ev.getY();
			
			// Adding the scroll offsets puts the point in the same coordinates as getHitRect,
			// which returns the child's frame in this view's content.
			x += getScrollX();
			y += getScrollY();
			
			Rect rect = new Rect();
			mask_layout.getHitRect(rect);
			if (rect.contains((int) x, (int) y)) {
				// Moves the event into mask_layout's own coordinates; a hit inside it is consumed
				// there and never reaches this row's gesture code.
				ev.setLocation(x - mask_layout.getLeft(), y - mask_layout.getTop());
				return mask_layout.dispatchTouchEvent(ev);
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the strip is open, child views keep their touch streams so the horizontal scroll
		// inside the strip keeps working.
		if (hasMoved) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public volatile boolean hasTurned = false;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float y = ev.getY();
		float x = ev.getX();
		boolean handled = false;

		// A tracker lives from the first event of a gesture until ACTION_UP, where it is recycled
		// and set to null.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			if (mCurrentDownEvent != null) {
				mCurrentDownEvent.recycle();
			}
			mCurrentDownEvent = MotionEvent.obtain(ev);
			mAlwaysInTapRegion = true;
			// 检测MotionEvent  down
			handled |= mListener.onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:

			// Deltas are previous minus current, so a finger moving left or up gives positive
			// values.
			float deltaX = mLastMotionX - x;
			float deltaY = mLastMotionY - y;
			if (mAlwaysInTapRegion) {
				int deltaX2 = (int) (x - mCurrentDownEvent.getX());
				int deltaY2 = (int) (y - mCurrentDownEvent.getY());
				// The first scroll is reported only once the drag leaves the slop circle. With a
				// slop of 8 px (square 64), a move of (6, 5) gives 61 and is ignored, while (7, 5)
				// gives 74 and starts scrolling.
				if (deltaX2 * deltaX2 + deltaY2 * deltaY2 > mTouchSlopSquare) {
					handled = mListener.onScroll(mCurrentDownEvent, ev, deltaX, deltaY);
					mLastMotionX = x;
					mLastMotionY = y;
					mAlwaysInTapRegion = false;

				}
			} else if (Math.abs(deltaX) >= 1 || Math.abs(deltaY) >= 1) {
				// After the slop is passed, moves of less than one pixel on both axes are dropped
				// and the last position is kept, so small deltas add up until they reach one
				// pixel.
				handled = mListener.onScroll(mCurrentDownEvent, ev, deltaX, deltaY);

				mLastMotionX = x;
				mLastMotionY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A copy is kept because listeners may change ev; it becomes mPreviousUpEvent below.
			MotionEvent currentUpEvent = MotionEvent.obtain(ev);
			if (mAlwaysInTapRegion) { //  点击小范围 
				handled = mListener.onSingleTapUp(ev);   //单 点击 
			} else {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocities are in pixels per second, capped at mMaximumFlingVelocity.
				velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
				final float velocityY = velocityTracker.getYVelocity();
				final float velocityX = velocityTracker.getXVelocity();

				// A fling needs only one axis above the minimum speed; a slow drag ends with no
				// callback at all.
				if ((Math.abs(velocityY) > mMinimumFlingVelocity) // 达到速度
						|| (Math.abs(velocityX) > mMinimumFlingVelocity)) {
					handled = mListener.onFling(mCurrentDownEvent, ev, velocityX, velocityY);
				}
			}
			if (mPreviousUpEvent != null) {
				mPreviousUpEvent.recycle();
			}
			// Hold the event we obtained above - listeners may have changed the original.
			mPreviousUpEvent = currentUpEvent;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}

		return handled;
	}

	Handler handler = new FlingActionHandler(this);
	private boolean loadSuccess = false;

	public void onIOError() {
	}

	/**
	 * Only the first non-empty result builds the tiles; later results are ignored.
	 */
	public void onSuccess(PlayFeed feed) {
		// The state check and the update are not synchronized, so this relies on being called on a
		// single thread, such as the UI thread.
		if (!loadSuccess) {
			if (feed != null && feed.getPlayCount() > 0) {
				initMovieContainer(feed);
				loadSuccess = true;
			} else {
				loadingView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the Play set in initMovieContainer.
		Play play = (Play) v.getTag();

		if (resetListener != null) {
			resetListener.onClick(play, this.cinemaId);
		}
	}

	// dip转px
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 6 dp at density
		// 2.75 gives 16.5 + 0.5 = 17 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 将px值转换为dip或dp值，保证尺寸大小不变
	 * 
	 */
	public static int px2dip(Context context, float pxValue) {
		// The reverse of dip2px with the same rounding: 17 px at density 2.75 gives 6.18 + 0.5,
		// which becomes 6 dp.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
