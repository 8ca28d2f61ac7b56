/*
 * Feeds an expandable list of cities grouped by the key each City returns from getFirstCode. The
 * "热门城市" group is pinned first and the other keys are sorted. setCities copies the input and
 * rebuilds two shared structures: letters holds the group order and cityMap holds the cities of
 * each key. Group and child lookups go from a position to a key through letters, then to a list
 * through cityMap. The adapter also answers the floating-header callbacks of
 * FlowExpandableListView and keeps a click status per group.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.view.FlowExpandableListView;
import com.calrevex.xml.model.City;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CityListAdapter extends BaseExpandableListAdapter implements FlowExpandableListView.FlowHeaderAdapter{
	/**
	 * City code whose row shows the check mark; while null, getChildView leaves the check view's
	 * visibility as it is.
	 */
	private String selectedCode;
	/**
	 * Group keys in display order; the index of a key is its group position.
	 */
	private Vector<String> letters = new Vector<String>();
	private Map<String, List<City>> cityMap = new HashMap<String, List<City>>();
	/**
	 * Group position to click status; positions never set read as 0.
	 */
	private Map<Integer, Integer> clickStatus=new HashMap<Integer, Integer>();
	private List<City> cities = new ArrayList<City>();
	private Context context;
	private LayoutInflater inflater;
	private ExpandableListView listView;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getCity(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getLetter(groupPosition);
	}
	
	public CityListAdapter(Context context, ExpandableListView listView) {
		this.context = context;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
	}
	
	public void setSelectedCode(String selectedCode) {
		this.selectedCode = selectedCode;
	}
	
	/**
	 * Gathers every group except the hot-city one, in HashMap iteration order, which need not
	 * match the display order.
	 */
	public List<City> getAllCities() {
		List<City> list = new ArrayList<City>();
		for(Map.Entry<String, List<City>> entry : cityMap.entrySet()) {
			if(!"热门城市".equals(entry.getKey()))
				list.addAll(entry.getValue());
		}
		return list;
	}
	
	/**
	 * Copies the given list, so later edits to the caller's list don't change the groups; null
	 * leaves the adapter empty. It does not call notifyDataSetChanged itself.
	 */
	public void setCities(List<City> cities) {
		this.cities.clear();
		if(cities!=null){
			this.cities.addAll(cities);
		}
        generateLetterGroup();
	}

    /**
     * Within a group, cities keep their input order. Example: keys B, S, 热门城市 sort to [B, S,
     * 热门城市], because Chinese characters have higher code points than Latin letters. The block
     * below then moves the hot key to the front, giving [热门城市, B, S].
     */
    private void generateLetterGroup() {
        letters.clear();
        cityMap.clear();
        for (City city : this.cities) {
            String letter = city.getFirstCode();
            List<City> list = cityMap.get(letter);
            if(list==null){
                list = new ArrayList<City>();
                cityMap.put(letter, list);
            }
            list.add(city);
            if(!letters.contains(letter)){
                letters.add(letter);
            }
        }
        Collections.sort(letters);

        if(letters.contains("热门城市")) {
            letters.remove("热门城市");
            letters.add(0, "热门城市");
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

	/**
	 * Returns null for a group outside letters (including -1), a child of -1, or a child at or
	 * beyond the group's size.
	 */
	public City getCity(int position, int positionChild) {
		City city = null;
		String letter = getLetter(position);
		if(letter==null)
		{
			return null;
		}
		List<City> list = cityMap.get(letter);
		
		if ((list != null) && (positionChild != -1) &&  (positionChild < list.size())) {
			city = (City)list.get(positionChild);
		}
		return city;
	}

	@Override
	public long getChildId(int position, int positionChild) {
		return positionChild;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CityChildHolder holder;
		// A new row stores its views in a holder tag so that recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_item, null);
			TextView nameView = (TextView)convertView.findViewById(R.id.cityText);
			ImageView checkView = (ImageView)convertView.findViewById(R.id.city_check);
			holder = new CityChildHolder();
			holder.nameView = nameView;
			holder.checkView = checkView;
			convertView.setTag(holder);
		} else {
			holder = (CityChildHolder)convertView.getTag();
		}
		String letter = getLetter(groupPosition);
		if(letter==null)
		{
			return convertView;
		}
		List<City> cityList = cityMap.get(letter);
		if (cityList != null) {
			if (cityList.size() > childPosition) {
				City city = cityList.get(childPosition);
				if (city != null) {
					holder.nameView.setText(city.cityname);
					// The check mark shows only beside the city whose citycode equals selectedCode
					// and is hidden on every other bound row.
					if (selectedCode != null) {
						if (city.citycode.equals(selectedCode)) {
							holder.checkView.setVisibility(View.VISIBLE);
						} else {
							holder.checkView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int position) {
		int count = 0;
		// An out-of-range group position has no key and reports zero children.
		String letter = getLetter(position);
		if(letter==null)
		{
			return count;
		}
		List<City> list = cityMap.get(letter);
		count = (list == null) ? 0 : list.size();
		return count;
	}

	public String getLetter(int position) {
		if((position == -1) || (position >= this.letters.size())) {
			return null;
		}
		return (String) letters.get(position);
	}
	
	public int indexOfLetter(String lett) {
		if(lett != null)
		{
		  for (int i = 0; i < this.letters.size(); ++i) {
			  if (lett.equals(this.letters.get(i))) {
				  return i;
			  }
		  }
		}
		return -1;
	}

	@Override
	public int getGroupCount() {
		return letters.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		CityGroupHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_letter_item, null);
			TextView letterView = (TextView)convertView.findViewById(R.id.city_letter_text);
			holder = new CityGroupHolder();
			holder.letterView = letterView;
			convertView.setTag(holder);
		} else {
			holder = (CityGroupHolder)convertView.getTag();
		}
		String letter = (String)letters.get(groupPosition);
		holder.letterView.setText(letter);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns 0 with no groups or for the header row of a collapsed group, 2 for the last child
	 * and 1 otherwise. Example: with 3 children, child 2 gives 2 and child 0 gives 1. With no
	 * children, childCount is -1, so the header row (-1) matches it and gives 2 even while
	 * collapsed.
	 */
	@Override
	public int getFlowHeaderState(int groupPosition, int childPosition) {
		int state =0;
		int childCount=getChildrenCount(groupPosition)-1;
		if (letters == null || letters.size() == 0) {
			state = 0;
		} else if (childPosition == childCount) {// 最后一个子节点位置
			state = 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition))// 关闭了的节点
		{
			state = 0;
		} else {
			state =1;
		}
		return state;
	}

	@Override
	public void configureFlowHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		// An out-of-range group leaves the header as it is; alpha is not used.
		if((groupPosition == -1) || (groupPosition >= this.letters.size())) {
			return;
		}
		String letter = letters.get(groupPosition);
		TextView letterView = (TextView)header.findViewById(R.id.city_letter_text);
		Log.e("configureFlowHeader",letter);
		letterView.setText(letter);
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		clickStatus.put(groupPosition, status);
		
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		 // Groups that were never set report 0.
		 if (clickStatus.containsKey(groupPosition)) {
	            return clickStatus.get(groupPosition);
	          } else {
	            return 0;
	          }
	}
	
	public class CityChildHolder {
		TextView nameView;
		ImageView checkView;
	}

	public class CityGroupHolder {
		TextView letterView;
	}

}
