/*
 * Backs an adapter view with a list of cities. Each row shows a city's name and a check icon that
 * marks the city whose code matches the selected code. The adapter keeps its own copy of the
 * cities, so changes to the caller's list appear only after replaceCities or clearCities runs.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.xml.model.City;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
	private List<City> cities = new ArrayList<City>();
	private Context context;
	private LayoutInflater inflater;
	private String selectedCode;

	public CityAdapter(Context context, List<City> cities) {
		this.context = context;
		this.cities.addAll(cities);
		inflater = LayoutInflater.from(context);
	}

	public void setSelectedCode(String selectedCode) {
		this.selectedCode = selectedCode;
	}

	/**
	 * Swaps in the new cities without notifying observers, so the view shows them only after
	 * notifyDataSetChanged is called.
	 */
	public void replaceCities(List<City> cities) {
		this.cities.clear();
		this.cities.addAll(cities);
	}

	public void clearCities() {
		this.cities.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.cities.size();
	}

	@Override
	public Object getItem(int position) {
		return this.cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final City city = this.cities.get(position);
		// Rows are recycled: a row is inflated only when none is offered, and its two views are
		// kept in a holder tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_item, null);
			TextView cityText = (TextView) convertView
					.findViewById(R.id.cityText);
			ImageView checkView = (ImageView) convertView
					.findViewById(R.id.city_check);
			holder = new ViewHolder();
			holder.nameText = cityText;
			holder.checkIcon = checkView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(city.cityname);
		// Until a selected code is set, the icon's visibility is left unchanged. Once it is set,
		// only the row whose city code equals it shows the check.
		if (this.selectedCode != null) {
			if (city.citycode.equals(selectedCode)) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkIcon.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		ImageView checkIcon;
	}

}
