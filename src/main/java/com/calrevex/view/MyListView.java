package com.calrevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevex.unicom.R;

/**
 * ListView that loads more rows when scrolling stops at its end and refreshes when pulled down
 * from the top.
 * 
 * Footers: a loading, a retry and a "no more" view set by the screen; only one of them is shown
 * at a time. While stopFrequentRequst is true, reaching the end does not load again.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener, IListLoadStateListener {

	/** How far, in pixels, the list must be pulled down from the top to refresh. */
	private static final int PULL_DISTANCE = 120;

	/** Called when the end of the list is reached to load the next (older) page. */
	public OnLoadHistoryListener loadHistoryListener;
	/** When true, reaching the end does not ask for another page. */
	public boolean stopFrequentRequst = false;

	private OnRefreshListener refreshListener;
	private OnFloatDisplayStateListener floatDisplayStateListener;
	private ListItemLoadListener listItemLoadListener;

	private View loadingView;
	private View retryView;
	private View noMoreView;

	/** Header shown while pulling and refreshing; added only when a refresh listener is set. */
	private TextView refreshHeader;
	private boolean refreshing = false;
	private boolean pulling = false;
	private float pullStartY;

	public MyListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setOnLoadHistoryListener(OnLoadHistoryListener loadHistoryListener) {
		this.loadHistoryListener = loadHistoryListener;
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// The header is created and added only once, however often a listener is set.
		if (refreshHeader == null) {
			refreshHeader = new TextView(getContext());
			refreshHeader.setGravity(Gravity.CENTER);
			int padding = (int) (10 * getResources().getDisplayMetrics().density);
			refreshHeader.setPadding(0, padding, 0, padding);
			refreshHeader.setVisibility(View.GONE);
			// Not selectable. On older Android versions headers must be added before setAdapter,
			// so this setter has to run before it.
			addHeaderView(refreshHeader, null, false);
		}
	}

	public void setOnFloatDisplayStateListener(OnFloatDisplayStateListener listener) {
		this.floatDisplayStateListener = listener;
	}

	public void setListItemLoadListener(ListItemLoadListener listener) {
		this.listItemLoadListener = listener;
	}

	/**
	 * Ends a refresh started by pulling: the header is hidden again.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		if (refreshHeader != null) {
			refreshHeader.setVisibility(View.GONE);
		}
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	public void setRetryView(View retryView) {
		this.retryView = retryView;
		// A tap on the retry footer asks for the page again.
		retryView.setOnClickListener(new unnamed.MyListViewLoadClickListener(this));
	}

	public void setNoMoreView(View noMoreView) {
		this.noMoreView = noMoreView;
	}

	/**
	 * Keeps the given space below the last row, e.g. room for a floating bar over the list.
	 */
	public void setPaddingBottom(int paddingBottom) {
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), paddingBottom);
	}

	/**
	 * Removes the loading, retry and "no more" footers and stops loading at the end.
	 */
	public void removeAllFooter() {
		// Loading at the end stays off until onShowLoading re-arms it.
		stopFrequentRequst = true;
		removeFooter(loadingView);
		removeFooter(retryView);
		removeFooter(noMoreView);
	}

	private void removeFooter(View view) {
		if (view != null) {
			removeFooterView(view);
		}
	}

	/** Shows only the given footer (which may be null). */
	private void showOnlyFooter(View view) {
		// Removing a footer that is not attached does nothing. Removing all first keeps one from
		// being added twice.
		removeFooter(loadingView);
		removeFooter(retryView);
		removeFooter(noMoreView);
		if (view != null) {
			addFooterView(view, null, false);
		}
	}

	@Override
	public void onShowLoading() {
		// Showing the loading footer is what allows the next load at the end.
		stopFrequentRequst = false;
		showOnlyFooter(loadingView);
	}

	@Override
	public void onHideLoading() {
		stopFrequentRequst = true;
		removeFooter(loadingView);
	}

	@Override
	public void onShowRetry() {
		stopFrequentRequst = true;
		showOnlyFooter(retryView);
	}

	@Override
	public void onHideRetry() {
		// Leaves stopFrequentRequst as it is; only onShowLoading turns loading back on.
		removeFooter(retryView);
	}

	@Override
	public void onShowNoResult() {
		stopFrequentRequst = true;
		showOnlyFooter(noMoreView);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (floatDisplayStateListener != null) {
			// Runs on every scroll callback, so the listener must be cheap.
			floatDisplayStateListener.cal();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listItemLoadListener != null) {
			listItemLoadListener.onScrollIdle(scrollState == OnScrollListener.SCROLL_STATE_IDLE);
		}
		// Positions include headers and footers. An empty list with none of them has count 0 and
		// last position -1, so it also loads.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !stopFrequentRequst
				&& loadHistoryListener != null && getLastVisiblePosition() >= getCount() - 1) {
			// The flag is set until the screen shows the loading footer again, so one stop at the
			// end asks for one page.
			stopFrequentRequst = true;
			loadHistoryListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// During a refresh, touches pass straight to the list until onRefreshComplete.
		if (refreshListener != null && !refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull counts only from the top. If the top is reached during a move, the pull
				// starts from that point instead.
				pulling = getFirstVisiblePosition() == 0;
				pullStartY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!pulling && getFirstVisiblePosition() == 0) {
					pulling = true;
					pullStartY = ev.getY();
				}
				if (pulling && ev.getY() - pullStartY > 0) {
					refreshHeader.setVisibility(View.VISIBLE);
					refreshHeader.setText(ev.getY() - pullStartY > PULL_DISTANCE
							? R.string.list_release_to_refresh : R.string.list_pull_to_refresh);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Needs more than PULL_DISTANCE on a real release. CANCEL never refreshes.
				if (pulling && ev.getY() - pullStartY > PULL_DISTANCE
						&& ev.getAction() == MotionEvent.ACTION_UP) {
					refreshing = true;
					refreshHeader.setText(R.string.list_refreshing);
					refreshListener.onRefresh();
				} else {
					refreshHeader.setVisibility(View.GONE);
				}
				pulling = false;
				break;
			default:
				break;
			}
		}
		// Always handed on, so the list keeps scrolling normally while a pull is tracked.
		return super.onTouchEvent(ev);
	}

	/** Loads the next page of older rows. */
	public interface OnLoadHistoryListener {
		public void onLoad();
	}

	/** Reloads the list after a pull down from the top. */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Told on every scroll so a screen can place views that float over the list, e.g. a button
	 * that sticks below the title bar once its row scrolls away.
	 */
	public interface OnFloatDisplayStateListener {
		public void cal();
	}

	/**
	 * Told whether the list has come to rest, so an adapter can hold back loading row images
	 * while the list moves.
	 */
	public interface ListItemLoadListener {
		public void onScrollIdle(boolean idle);
	}
}
