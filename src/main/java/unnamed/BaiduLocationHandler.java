/*
 * Receives location fixes from the Baidu location SDK and turns the first usable city into app
 * state. A fix with a non-blank city is stored in the session right away. A background thread then
 * resolves the city to a code once per run and saves the name and code in the session. It
 * broadcasts "notice_change" with the address and, if the session holds a different city name, may
 * also send a change-place alert. Location is stopped once a city is resolved and a stored city
 * name exists.
 */
package unnamed;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.calrevex.CalrevexApp;
import com.calrevex.main.HotMovieFragment;
import com.calrevex.util.AppUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;

public class BaiduLocationHandler implements BDLocationListener {
	final CalrevexApp app;
	
	public BaiduLocationHandler(CalrevexApp app) {
		this.app = app;
	}
	
	@Override
    public void onReceiveLocation(BDLocation location) {
    	final String city = location.getCity();
    	final String addr = location.getAddrStr();
        Utils.Log(CalrevexApp.getLogTag(), "city:::::::::::::::::::" + city);
        Utils.Log(CalrevexApp.getLogTag(), "addr:::::::::::::::::::" + addr);
        // Fixes with a blank city are not stored here, so the stored location is only replaced by
        // one that names a city.
        if(StringUtils.isNotBlank(city))
        	CalrevexApp.session.put("gps_cur_location", location);
        
        new Thread(new Runnable() {
			@Override
			public void run() {
				// Setting the flag before doing any work makes callbacks that arrive after this
				// point skip the lookup.
				if (StringUtils.isNotBlank(city) && !CalrevexApp.isLocationStopped(app)) {
		        	CalrevexApp.setLocationStopped(app, true);
		            String cityname = city;
		            // Cuts the name at the first "市" so it matches the lookup keys used by
		            // findCityCode.
		            if(city.indexOf("市") >= 0) {
		            	cityname = city.substring(0, city.indexOf("市"));
		            }
		            
		            String citycode = CalrevexApp.findCityCode(app, cityname);
		            CalrevexApp.session.put("gps_cityname", cityname);
		            CalrevexApp.session.put("gps_citycode", citycode);
		            // The session's current city name; it is compared below with the GPS city to
		            // decide on the alert.
		            String local = (String) CalrevexApp.getSession().get("city_name");

			        Intent nvIntent = new Intent("notice_change");
			        nvIntent.putExtra("gps_cityname", cityname);
			        nvIntent.putExtra("gps_citycode", citycode);
			        nvIntent.putExtra("gps_address", addr);
			        app.sendBroadcast(nvIntent);
			        
	        		// stopLocation is reached only when both names are non-blank, so with no
	        		// stored city the SDK keeps delivering fixes, though the stopped flag already
	        		// skips the lookup.
	        		if((!StringUtils.isBlank(local)) && (!StringUtils.isBlank(cityname))){
		        		if(!cityname.equals(local)) {
		        			// The alert needs a found code, the app in the foreground,
		        			// SELECTED_CHANGE_CITY unset and hotMovieCreated set; if any fails,
		        			// only the plain notice_change broadcast goes out.
		        			if(StringUtils.isNotEmpty(citycode) && AppUtil.isAppOnForeground(app.getApplicationContext(), app.getPackageName())
		        					&& !Constant.SELECTED_CHANGE_CITY
		        					&& HotMovieFragment.hotMovieCreated) {
		        				Intent intent = new Intent("notice_change_place_alert");
		        				app.sendBroadcast(intent);
		        			}
				        }
				        app.stopLocation();
	        		}
		        }
			}
        }).start();
    }

	@Override
	public void onReceivePoi(BDLocation location) {
		
	}
}
