/*
 * On click, shows the list's loading state. When a history listener is set, it also raises
 * stopFrequentRequst and asks that listener to load more.
 */
package unnamed;

import android.view.View;

import com.calrevex.view.MyListView;

public class MyListViewLoadClickListener implements View.OnClickListener{
	
	final MyListView myListView;

	public MyListViewLoadClickListener(MyListView myListView) {
		super();
		this.myListView = myListView;
	}

	@Override
	public void onClick(View v) {
		myListView.onShowLoading();
		if(myListView.loadHistoryListener != null){
			myListView.stopFrequentRequst = true;
			myListView.loadHistoryListener.onLoad();
		}
	}
}
