/*
 * Downloads the list of open cities from the server and replaces the locally stored city list with
 * it. A start request runs a CityListTask. fetchCityList builds a signed parameter map, sends it
 * to ApiUrls.usableCitysUrl and keeps the parsed CityFeed in the task. onPostExecute then clears
 * CityDao, saves the new cities and broadcasts "notice_updated_all_citys". Binding returns an
 * empty LocalBinder, so clients get no methods through it.
 */
package com.calrevex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.CityFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.CityDao;
import unnamed.FeedParser;

public class AppCityService extends Service {
	private final String logTag = AppCityService.class.getSimpleName();
	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LocalBinder extends Binder {

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Service.onStartCommand's default implementation calls onStart, so every startService
		// call starts a fresh fetch, including repeat starts of a running service.
		new CityListTask().execute(new String[0]);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/* AsyncTask to load city list from server */
	class CityListTask extends MyAsyncTask {

		/**
		 * Set by the response listener and read in onPostExecute. It stays null when no stream
		 * arrives or the parser yields nothing.
		 */
		private CityFeed cityFeed;

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchCityList((String[]) params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Integer fetchCityList(String... params) {
			// Result codes: 1 means a CityFeed was parsed, and -2 means the request failed or
			// produced no feed. onPostExecute saves only on 1.
			Integer result = 1;
			HashMap<String, String> jsonParams = new HashMap<String, String>();
			jsonParams.put("key", "YOUR_APP_KEY");
			jsonParams.put("showHot", "Y");
			// The signature is the md5 of the app key followed by the app secret, and the key
			// itself is sent alongside it.
			jsonParams.put("encryptCode",
					StringUtils.md5("YOUR_APP_KEYYOUR_APP_SECRET"));
			jsonParams.put("method",
					"com.calrevex.mobile.area.getOpenCitys");
			HashMap<String, String> apiParams = (HashMap<String, String>) CommHttpClientUtil
					.ParserParamsAPI2(jsonParams);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(
						ApiUrls.usableCitysUrl, apiParams,
						null, new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream stream,
									int statusCode) {
								if (stream != null) {
									FeedParser parser = new FeedParser();
									cityFeed = (CityFeed) parser.parseFeed(5,
											stream);
								}
							}

						}, 1);
				// A missing feed is treated like a network failure, so both end in the same -2
				// code.
				if (cityFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = -2;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != -2) {
				if (result == 1) {
					try {
						CityDao dao = CityDao.getInstance(getApplicationContext());
						// Old rows are removed before saving, so the table holds only the server's
						// latest list. The broadcast is sent only if clear and save both finish
						// without an exception.
						dao.clear();
						dao.saveCities(cityFeed.getCityListArray());
						sendBroadcast(new Intent(
								"notice_updated_all_citys"));
						
					} catch (Exception e) {
						// just write to log without popup to user
						Utils.Log(logTag, "CityService save date fail");
					}
				}
			}
		}

	}
}
