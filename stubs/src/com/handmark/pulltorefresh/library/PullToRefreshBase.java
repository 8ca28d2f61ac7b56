// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (handmark Android-PullToRefresh, not served by any registry).
// A small working replacement: a vertical layout holding a hidden header above the refreshable
// view. Pulling down while the view is at its top opens the header; letting go past the threshold
// keeps it open and calls the OnRefreshListener; onRefreshComplete() hides it again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sizes the header at half the finger's travel below its down point; pulling starts only after a
 * downward move past the touch slop while isReadyForPullStart() holds, and nothing is intercepted
 * while refreshing or in Mode.DISABLED. At density 2 the threshold is 120 px, so a 240 px pull
 * refreshes on release; the header changes height at once, without animation.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only two modes here, while the library's Mode also has PULL_FROM_END, BOTH and
	 * MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final String PULL_LABEL = "下拉刷新";
	private static final String RELEASE_LABEL = "松开刷新";
	private static final String REFRESHING_LABEL = "正在刷新...";

	private final LinearLayout header;
	private final TextView headerLabel;
	private final TextView lastUpdatedLabel;
	private final T refreshableView;
	private final int threshold;
	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing = false;
	private boolean pulling = false;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		header = new LinearLayout(context);
		header.setOrientation(VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerLabel = new TextView(context);
		headerLabel.setText(PULL_LABEL);
		lastUpdatedLabel = new TextView(context);
		lastUpdatedLabel.setVisibility(GONE);
		header.addView(headerLabel);
		header.addView(lastUpdatedLabel);
		addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Makes the wrapped view (not from attrs, so it does not take this layout's id). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the wrapped view shows its very top, so a pull may start. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdatedLabel.setText(label);
				lastUpdatedLabel.setVisibility(label == null ? GONE : VISIBLE);
			}
		};
	}

	public final void onRefreshComplete() {
		refreshing = false;
		headerLabel.setText(PULL_LABEL);
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() - downY > touchSlop && isReadyForPullStart()) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return false;
		}
		int height = Math.max(0, (int) ((event.getY() - downY) / 2));
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			headerLabel.setText(height >= threshold ? RELEASE_LABEL : PULL_LABEL);
			setHeaderHeight(height);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (height >= threshold && event.getAction() == MotionEvent.ACTION_UP) {
				refreshing = true;
				headerLabel.setText(REFRESHING_LABEL);
				setHeaderHeight(threshold);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}
}
