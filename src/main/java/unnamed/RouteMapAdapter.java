/*
 * Shows route map entries as rows with an icon and a name. getView inflates a simple icon-list row
 * only when no recycled view is available, and caches its two child views in a RouteMapViewHolder
 * stored in the row's tag.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.util.MapUtils;

import java.util.List;

public class RouteMapAdapter extends BaseAdapter {
	private List<MapUtils.RouteMapInfo> routes;
	private LayoutInflater inflater;
	
	public RouteMapAdapter(Activity activity,List<MapUtils.RouteMapInfo> list){
		// The list is kept by reference. A null list is allowed and shows zero rows.
		this.routes = list;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// Reporting 0 for a null list means the list view never asks getView or getItem for a row.
		return routes == null? 0:routes.size();
	}

	@Override
	public Object getItem(int position) {
		return routes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem returns the list element directly, and the cast restores its RouteMapInfo type.
		MapUtils.RouteMapInfo item = (MapUtils.RouteMapInfo) getItem(position);
		
		RouteMapViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.simple_icon_list_item, null);
			holder = new RouteMapViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.simple_icon);
			holder.name = (TextView) convertView.findViewById(R.id.simple_text);
			convertView.setTag(holder);
		}else{
			holder = (RouteMapViewHolder) convertView.getTag();
		}
		// Both fields are set on every call, so a recycled row never keeps the previous entry's
		// icon or name.
		holder.icon.setImageDrawable(item.icon);
		holder.name.setText(item.name);
		return convertView;
	}
	
	class RouteMapViewHolder{
		TextView name;
		ImageView icon;

		private RouteMapViewHolder(){
		}
	}

}
