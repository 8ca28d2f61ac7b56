// Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout (handmark Android-PullToRefresh, not served by any registry).
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	/** Shows a "last updated" line under the header's label. */
	void setLastUpdatedLabel(CharSequence label);
}
