/*
 * Runs UI work for CitySettingActivity by message code. It refreshes the GPS city name, finishes
 * the activity (first starting the main activity for two caller tags), filters by search text,
 * shows or hides the letter overlay, jumps the expandable city list to a letter's group, and loads
 * city data. Code 3 messages come from CitySettingPointListener and carry the touched side-bar
 * index boxed in obj.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calrevex.main.CalrevexMainActivity;
import com.calrevex.more.CitySettingActivity;
import com.calrevex.more.MoreBookHelpActivity;
import com.calrevex.util.StringUtils;
import com.calrevex.view.LetterSideView;

public class CitySettingHandler extends Handler{
			final CitySettingActivity activity;
			
			public CitySettingHandler(CitySettingActivity context) {
				this.activity = context;
			}
			
			@Override
			public void handleMessage(Message msg) {
		        switch (msg.what) {
			        case 0:
			        	CitySettingActivity.refreshGpsCityName(activity);
			            break;
		        	case 1:	
		        		// The main activity is started only when the caller tag is non-empty and
		        		// equals MoreBookHelpActivity.TAG or "needtohotmovie". The activity
		        		// finishes in either case.
		        		if (StringUtils.isNotEmpty(CitySettingActivity.getFromWhere(activity)) &&
		        				(MoreBookHelpActivity.TAG.equals(CitySettingActivity.getFromWhere(activity))|| "needtohotmovie".equals(CitySettingActivity.getFromWhere(activity)))) {
		        			activity.startActivity(new Intent(activity, CalrevexMainActivity.class));
		        		}
		        		activity.finish();
		        		// falls through to case 6
		        	case 6:
			            // Codes 1 and 6 both reach this cast, so their obj must be a String or
			            // null.
			            String cityText = (String) msg.obj;
			            CitySettingActivity.onSearchTextChanged(activity, cityText);
			        	break;
		        	case 2:
		        		if(CitySettingActivity.getOverlayView(activity).isShown() ){
		                    CitySettingActivity.getOverlayView(activity).setVisibility(View.INVISIBLE);
		        		}
		        		break;
		        	case 3:
		        		int position = (Integer) msg.obj;		        		
		                // Only indices 0 to 26 are handled. An out-of-range value such as -1 or 27
		                // just hides the overlay.
		                if (position >= 0 && position < 27) {
		                    String shortLetter = LetterSideView.letters[position];		                    
		                    CitySettingActivity.getOverlayView(activity).setText(shortLetter);
		                    CitySettingActivity.getOverlayView(activity).setVisibility(View.VISIBLE);
		                    String letter = shortLetter;
		                    // A side-bar entry of two or more characters is looked up under the
		                    // group title 热门城市. A one-letter entry such as "A" is looked up as it
		                    // is.
		                    if (letter.length() >= 2)
		                    	letter = "热门城市";
		                    // Tries the adapter's group for that letter first. On -1 it falls back
		                    // to findPositionByLetter with the raw index, and it selects nothing
		                    // if both return -1.
		                    int index = CitySettingActivity.getExpandAdapter(activity).indexOfLetter(letter);
		                    if (index != -1) {
		                        CitySettingActivity.selectExpandListGroup(activity, index);
		                    } else {
		                    	index = CitySettingActivity.findPositionByLetter(activity, position);
		                    	if (index != -1) {
		                    		CitySettingActivity.selectExpandListGroup(activity, index);
		                    	}
		                    }
		                } else {
		                	CitySettingActivity.getOverlayView(activity).setVisibility(View.INVISIBLE);
		                }
		                break;
		        	// Unlike code 2, this hides the overlay without checking whether it is shown.
		        	case 4:
		        		CitySettingActivity.getOverlayView(activity).setVisibility(View.INVISIBLE);
		        		break;
		        	case 5:
		        		CitySettingActivity.loadCityDatas(activity);
		        		break;
		            // Unknown codes go to the base Handler.
		            default:
		                super.handleMessage(msg);
		        }
		    }
		};
