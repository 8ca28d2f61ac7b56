/*
 * Shows movies in rows. When a list is passed to the constructor or to addMovies, each movie's
 * release-date text is prepared first. getView fills recycled rows through MovieViewHolder. It
 * shows either the highlight or a director/actors block, toggles the edition and new-film icons,
 * and caps the title width by screen size minus the space those icons take. The constructor reads
 * screen width through an Activity, so context must be an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.util.MovieAppUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.view.ScoreView;
import com.calrevex.xml.model.Movie;

import java.text.SimpleDateFormat;
import java.util.List;

public class MovieListAdapter extends BaseAdapter {

	private List<Movie> movies;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Formats release dates as year, month, day with Chinese unit characters. SimpleDateFormat is
	 * not thread-safe, so this instance is only used from this adapter's methods.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	private Context context;
	private int screenWidth;
	
	public MovieListAdapter(Context context,List<Movie> list){
		this.context = context;
		// Dates are formatted before the list is stored, so getView can copy onShowDate directly.
		formatReleaseDates(list);
		this.movies = list;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(context);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}
	
	/**
	 * Appends into the list held since construction, which is the caller's own list object.
	 */
	public void addMovies(List<Movie> list){
		formatReleaseDates(list);
		this.movies.addAll(list);
	}
	
	private void formatReleaseDates(List<Movie> list){
		if(list!=null && !list.isEmpty()){
			for(Movie item:list){
				// A releasedate of 0 means no date: it gets a fixed "no release date information"
				// text instead of a formatted date.
				if(item.releasedate!=0){
					// The long timestamp is formatted as a date, and a "released" suffix is added.
					item.onShowDate = dateFormat.format(item.releasedate)+"上映";
				}else{
					item.onShowDate = "暂无上映日期信息";
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return movies.size();
	}

	@Override
	public Object getItem(int position) {
		return movies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Movie item = movies.get(position);
		MovieViewHolder holder;
		if(convertView!=null){
			holder = (MovieViewHolder) convertView.getTag();
		}else{
			holder = new MovieViewHolder();
			convertView = inflater.inflate(R.layout.movies_by_user_item, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.usermoive_item_logo);
			holder.name = (TextView) convertView.findViewById(R.id.usermoive_item_name);
			holder.editionIcon = (ImageView) convertView.findViewById(R.id.imgMovieIcon0);
			holder.newIcon = (ImageView) convertView.findViewById(R.id.imgMovieIcon1);
			holder.score = (ScoreView) convertView.findViewById(R.id.tvMovieGeneralMark);
			holder.highlight = (TextView) convertView.findViewById(R.id.usermoive_high_light);
			holder.staff = (TextView) convertView.findViewById(R.id.usermoive_item_director_and_actor);
			holder.showDate = (TextView) convertView.findViewById(R.id.usermoive_item_showdate);
			convertView.setTag(holder);
		}
		holder.logo.setTag(item.logo);
		imageLoader.display(item.logo, (Activity)context, holder.logo);
		holder.name.setText(item.movieName);
		holder.score.setText(item.generalMark);
		holder.showDate.setText(item.onShowDate);
		// The highlight and the staff block share the same space: exactly one is visible, set in
		// both branches because rows are recycled.
		if(StringUtils.isNotBlank(item.highlight)){
			holder.highlight.setText(item.highlight);
			holder.highlight.setVisibility(View.VISIBLE);
			holder.staff.setVisibility(View.GONE);
		}else{
			StringBuffer sb = new StringBuffer();
			// Shows the director and the lead actors on two labelled lines.
			sb.append("导演：").append(item.director).append("\n主演：").append(item.actors);
			holder.staff.setText(sb.toString());
			holder.highlight.setVisibility(View.GONE);
			holder.staff.setVisibility(View.VISIBLE);
		}
		
		// ems taken by the edition and new-film icons
		int iconEms = 0;
		// An edition id of 0 hides the edition icon. Any other id reserves 3 ems of the title
		// width.
		int editionId = MovieAppUtil.GetMoiveEdition(item.gcedition);
		if(editionId==0){
			holder.editionIcon.setVisibility(View.GONE);
		}else{
			iconEms += 3;
			holder.editionIcon.setVisibility(View.VISIBLE);
		}
		// The background is set even when the icon is hidden. Id 0 indexes the first entry of
		// IMG_MOVIE_EDITION_SMALL.
		holder.editionIcon.setBackgroundResource(MovieAppUtil.IMG_MOVIE_EDITION_SMALL[editionId]);
		// A new film reserves 2 more ems for its icon.
		if(MovieAppUtil.isNewFilm(item.diffRelease,item.releasedate)){
			iconEms += 2;
			holder.newIcon.setVisibility(View.VISIBLE);
		}else{
			holder.newIcon.setVisibility(View.GONE);
		}
		holder.newIcon.setBackgroundResource(R.drawable.newicon);
		
		int maxEms;
		// Screens at least 720 pixels wide allow 15 ems, and narrower ones allow 10. Example: 720
		// px with both icons gives 15 - 3 - 2 = 10 ems for the title.
		if(screenWidth>=720)
			maxEms=15;
		else
			maxEms=10;
		holder.name.setMaxEms(maxEms-iconEms);
		return convertView;
	}
	
	/**
	 * Holds one row's child views, stored in the row's tag so recycled rows skip findViewById.
	 */
	class MovieViewHolder{
		ImageView logo;
		TextView name;
		ImageView editionIcon;
		ImageView newIcon;
		ScoreView score;
		TextView highlight;
		TextView staff;
		TextView showDate;
	}
}
