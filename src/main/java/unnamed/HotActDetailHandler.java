/*
 * Applies the results of a page load of wala items to HotActDetailActivity. Code 3 delivers a
 * list, code 2 shows retry and code 1 shows no more. The first-load flag is cleared only by code
 * 3, so on a first load codes 1 and 2 only make the title row visible.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calrevex.more.HotActDetailActivity;

import java.util.List;

public class HotActDetailHandler extends Handler{
			final HotActDetailActivity activity;
			
			public HotActDetailHandler(HotActDetailActivity context) {
				this.activity = context;
			}
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// On the first load the old items are cleared before appending. setCommentsFrom
				// then receives the running total, for example 20 after two pages of 10.
				case 3:
					if(HotActDetailActivity.isFirstWalaLoad(activity))
						HotActDetailActivity.getWalaAdapter(activity).clearItems();
					List infoList2 = (List) msg.obj;
					HotActDetailActivity.getWalaAdapter(activity).addItems(infoList2);
					if(HotActDetailActivity.getWalaAdapter(activity).getItems().isEmpty())
						HotActDetailActivity.getWalaTitleLL(activity).setVisibility(View.GONE);
					else
						HotActDetailActivity.getWalaTitleLL(activity).setVisibility(View.VISIBLE);
					HotActDetailActivity.getWalaAdapter(activity).notifyDataSetChanged();
					HotActDetailActivity.setCommentsFrom(activity, HotActDetailActivity.getWalaAdapter(activity).getItems().size());
					// A page of exactly 10 keeps the loading footer. A page of 7, or a null list,
					// shows no more.
					if(infoList2 == null || infoList2.size() != 10){
						activity.showNoMore();
					}else{
						activity.showLoading();
					}
					HotActDetailActivity.setFirstWalaLoad(activity, false);
					break;
				case 2:
					if(HotActDetailActivity.isFirstWalaLoad(activity))
					{
						if(HotActDetailActivity.getWalaTitleLL(activity).getVisibility() != View.VISIBLE)
							HotActDetailActivity.getWalaTitleLL(activity).setVisibility(View.VISIBLE);
					}
					else
						activity.showRetry();
					break;
				case 1:
					if(HotActDetailActivity.isFirstWalaLoad(activity))
					{
						if(HotActDetailActivity.getWalaTitleLL(activity).getVisibility() != View.VISIBLE)
							HotActDetailActivity.getWalaTitleLL(activity).setVisibility(View.VISIBLE);
					}
					else
						activity.showNoMore();
					break;
				default:
					break;
				}
			}
		};
