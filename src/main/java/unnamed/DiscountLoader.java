/*
 * Fetches a member discount value in the background and stores it under "memberunicomdiscount" in
 * both the session map and preferences. run() starts a DiscountRequestTask whose request callback
 * fills the outer statisticFeed field, and the post-execute handler reads that field on the UI
 * thread. When the reply cannot be used, the last stored preference value is copied into the
 * session instead, or an empty string if none was ever saved.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.calrevex.CalrevexApp;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.StatisticFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DiscountLoader implements Runnable{
	private Activity activity;
	
	public DiscountLoader(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		loadDiscount();
	}
	
	private void loadDiscount() {
		new DiscountRequestTask().execute(new String[]{});
	}
	
	class DiscountRequestTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String[] params) {
			return requestDiscount(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleDiscountResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
        protected Integer requestDiscount(String... args) {
        		Map<String, String> paras = new HashMap<String, String>();
			paras.put("key", "YOUR_APP_KEY");
			paras.put("version", "1.0");
			// memberEncode is sent only when a login has put it in the session; an anonymous
			// request omits it.
			if(CalrevexApp.session.get("memberEncode")!=null)
				paras.put("memberEncode", CalrevexApp.session.get("memberEncode").toString());
			paras.put("appVersion", (String) CalrevexApp.session.get("version"));
			paras.put("method","com.calrevex.mobile.member.unicomvac.memberDiscount");
			
			Map<String, String> nvParams = CommHttpClientUtil.ParserParamsAPI2(paras);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest("", nvParams, null,
					new CommHttpClientUtil.OnResponseReceivedListener() {
						@Override
						public void onResponseReceived(InputStream is,int responseCode) {	
							if (is != null) {
								FeedParser loginCardParser = new FeedParser();
								statisticFeed = (StatisticFeed) loginCardParser.parseFeed(4, is);
							}
						}
					}, 1);
				// No parsed feed is treated like a transport error, giving -2.
				if (statisticFeed == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
    	}

        /**
         * On -2 the session gets the stored value. On 1, a feed with both a code and a statistic
         * also falls back to it. Any other feed has its result read, and an exception while
         * reading it, such as a null statistic, falls back too.
         */
        protected void handleDiscountResult(Integer result) {
			super.onPostExecute(result);
			 SharedPreferences settings = activity.getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
			if (result == -2) {
				CalrevexApp.session.put("memberunicomdiscount", settings.getString("memberunicomdiscount", ""));
			} else if (result == 1) {
				if (StringUtils.isNotBlank(statisticFeed.code) && statisticFeed.getStatistic()!= null) {
					CalrevexApp.session.put("memberunicomdiscount", settings.getString("memberunicomdiscount", ""));
				} else {
					try {
						System.out.println("TEST DISCOUNT="+statisticFeed.getStatistic().result);
						CalrevexApp.session.put("memberunicomdiscount", statisticFeed.getStatistic().result);
				    	// The fresh result is also saved so later failures have something to fall
				    	// back to.
				    	SharedPreferences.Editor editor = settings.edit();
				    	editor.putString("memberunicomdiscount", statisticFeed.getStatistic().result);
				    	editor.commit();
					}catch (Exception e) {
						CalrevexApp.session.put("memberunicomdiscount", settings.getString("memberunicomdiscount", ""));
					}
				}
			}
		}
	}

	/**
	 * Written by the request callback on the background thread and read by handleDiscountResult
	 * after the task finishes.
	 */
	private StatisticFeed statisticFeed;
}
