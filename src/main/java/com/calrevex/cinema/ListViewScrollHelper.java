/*
 * Detects a downward pull at the top of a ListView and reports it to an OnStateChanged listener.
 * It needs both listener roles: onScroll keeps firstVisibleItem current, and onTouch runs a state
 * machine over DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH using the vertical offset from startY.
 * Every touch event is then forwarded to the list so normal scrolling continues.
 * changeHeaderViewByState and onRefresh are empty hooks, so the only visible output is
 * onTopPaddingAdding calling showHeader or hideHeader.
 */
package com.calrevex.cinema;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewScrollHelper implements View.OnTouchListener, AbsListView.OnScrollListener {

	// 刷新头各种状态标记
	static final int			RELEASE_TO_REFRESH				= 0;
	static final int			PULL_TO_REFRESH					= 1;

	static final int			REFRESHING						= 2;
	static final int			DONE							= 3;
	static final int			LOADING							= 4;

	// 手指位移与刷新头位移的比例
	static final int			RATIO							= 3;

	/**
	 * This field is updated only through onScroll. Pull tracking may begin only while it is 0,
	 * that is, while the list shows its first row.
	 */
	private int					firstVisibleItem;

	// 当前处理状态
	private int					headerState						= DONE;

	// 如果第0个option在显示，但是刷新头尚未开始刷新时这个变量记录是否已经开始监听touch来处理刷新状态的改变
	private boolean				touchStarted;

	// 触发刷新状态所需要滚动的阀值
	private int					scrollThreshold					= 0;

	/**
	 * This is the y position where tracking began. Every offset is tmpY - startY, which is
	 * positive when the finger has moved down.
	 */
	private int					startY;

	private ListView			listView;

	private OnStateChanged		listener;



	public ListViewScrollHelper(ListView listView, OnStateChanged listener) {
		this.listener = listener;
		this.listView = listView;
		headerState = DONE;
	}


	public interface	OnStateChanged {

		public void showHeader();


		public void hideHeader();
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// This only logs the first child's visible rectangle and has no effect on state.
		View view = listView.getChildAt(0);
		if (view != null) {
			Rect r = new Rect();
			view.getLocalVisibleRect(r);
			Log.e("RECT", r.left + ":" + r.top + ":" + r.right + ":" + r.bottom);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tracking starts on the press only when the first row is showing and no gesture
				// is already being tracked.
				if (firstVisibleItem == 0 && !touchStarted) {
					touchStarted = true;
					startY = (int) event.getY();
					Log.v("ListViewScrollHelper", "在down时候记录当前位置‘");
				}
				break;

			case MotionEvent.ACTION_UP:
				// Releasing in either pull state returns to DONE, but only RELEASE_TO_REFRESH also
				// calls onRefresh. touchStarted is reset afterwards so the next gesture records a
				// fresh startY.
				if (headerState != REFRESHING && headerState != LOADING) {
					if (headerState == DONE) {
					}
					// 下拉刷新状态时松手，回到done状态
					if (headerState == PULL_TO_REFRESH) {
						headerState = DONE;
						changeHeaderViewByState();
						Log.v("ListViewScrollHelper", "由下拉刷新状态，到done状态");
					}
					// 松开刷新状态时松手，回到done状态并刷新
					if (headerState == RELEASE_TO_REFRESH) {
						headerState = DONE;
						changeHeaderViewByState();
						onRefresh();
						Log.v("ListViewScrollHelper", "由松开刷新状态，到done状态");
					}
				}
				touchStarted = false;
				break;

			case MotionEvent.ACTION_MOVE:
				// If the press happened while the list was scrolled down, tracking starts at the
				// first move that sees row 0, and offsets are measured from there.
				int tmpY = (int) event.getY();
				// 这里判断一下是否已经touchStarted，如果没有，就开始了，同时判断一下第0个是否在显示
				if (!touchStarted && firstVisibleItem == 0) {
					Log.v("ListViewScrollHelper", "在move时候记录下位置");
					touchStarted = true;
					startY = tmpY;
				}
				// 这一部分是滑动的处理
				if ((headerState != REFRESHING) && touchStarted && (headerState != LOADING)) {
					// 要是已经是松开刷新状态
					if (headerState == RELEASE_TO_REFRESH) {
						// Pins the list to its first row while the pull is in progress.
						listView.setSelection(0);
						// 位移回到起点时转为done状态
						if (((tmpY - startY) / RATIO < scrollThreshold && (tmpY - startY) > 0) || tmpY - startY <= 0) {
							headerState = DONE;
							changeHeaderViewByState();
							Log.v("ListViewScrollHelper", "由松开刷新状态转变到done状态");
						}
					}

					if (headerState == PULL_TO_REFRESH) {
						listView.setSelection(0);
						// With scrollThreshold 0, any offset from -2 upward yields a quotient of
						// at least 0, because integer division truncates toward zero. So
						// PULL_TO_REFRESH becomes RELEASE_TO_REFRESH on the next move, and the
						// else branch is reached only at offsets of -3 or less.
						if ((tmpY - startY) / RATIO >= scrollThreshold) {
							headerState = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
							Log.v("ListViewScrollHelper", "由done或者下拉刷新状态转变到松开刷新");
						} else if (tmpY - startY <= 0) {
							headerState = DONE;
							changeHeaderViewByState();
							Log.v("ListViewScrollHelper", "由DOne或者下拉刷新状态转变到done状态");
						}
					}

					// This check runs after the two blocks above, so a state they just set to DONE
					// is handled in the same event. A non-positive offset then goes to
					// onTopPaddingAdding undivided; for example, 30 px upward passes -30 and hides
					// the header.
					if (headerState == DONE) {
						if (tmpY - startY > 0) {
							headerState = PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else {
							onTopPaddingAdding(tmpY - startY);
						}
					}
					if (headerState == PULL_TO_REFRESH) {
					}

					if (headerState == RELEASE_TO_REFRESH) {
						// Here the offset is divided by RATIO, so the finger must be 60 px below
						// startY (60 / 3 = 20) before showHeader fires.
						onTopPaddingAdding((tmpY - startY) / RATIO);
					}
				}
				break;
		}

		// The return value is whatever the list reports for the event.
		return listView.onTouchEvent(event);
	}

	public void changeHeaderViewByState() {}


	public void onRefresh() {

	}


	/**
	 * Values from -19 to 19 do nothing, and so does a null listener. Repeated moves past either
	 * limit call the listener again on each event.
	 */
	public void onTopPaddingAdding(int i) {
		if (listener != null) {
			if (i >= 20) {
				listener.showHeader();
			} else if (i <= -20) {
				listener.hideHeader();
			}
		}
	}

}
