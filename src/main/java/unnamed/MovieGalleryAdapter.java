/*
 * Feeds a gallery of movie posters from a list of hot and future movies. Each cell shows the
 * poster, an edition icon and the name, plus the score for hot movies only. The given list is used
 * in place. Entries that are futuremoviemonth instances are removed from it when the adapter is
 * built, so the caller's list changes too.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.util.Constant;
import com.calrevex.util.MovieAppUtil;
import com.calrevex.view.ScoreView;
import com.calrevex.view.futuremoviemonth;
import com.calrevex.xml.model.FutureMovie;
import com.calrevex.xml.model.HotMovie;

import java.util.List;

public class MovieGalleryAdapter<T> extends BaseAdapter{
	public ImageLoader imageLoader;
	private Activity activity;
	private Context context;
	private List<T> items;

	public MovieGalleryAdapter(Activity act, List<T> items) {
		activity = act;
		this.items = items;
		removeFutureMovies();
		this.context = act;
		imageLoader = ImageLoader.getInstance(act.getApplicationContext());
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	public void removeFutureMovies(){
		List<T> mv = items;
		// After a removal k steps back, so the element shifted into slot k is tested next. In [A,
		// X, B] with X removed at k=1, k returns to 1 and B is checked.
		for(int k = 0; k < mv.size(); k++){
			if(mv.get(k) instanceof futuremoviemonth){
				this.items.remove(k);
				k--;
			}
		}
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Positions at or past the end return null instead of throwing.
		if(this.items != null && arg0 < getCount()){
			return this.items.get(arg0);
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A cell is inflated only when no recycled view is given; its four views are kept in a
		// holder tag for later binds.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.hot_movie_poster_item, null);
			holder = new ViewHolder();
			holder.poster = (ImageView) convertView.findViewById(R.id.imgMoviePoster);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.imgMovieType);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvMovieName);
			holder.scoreView = (ScoreView) convertView.findViewById(R.id.tvMovieScore);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(items.get(position) instanceof HotMovie){
			HotMovie hotMovie = (HotMovie) items.get(position);
			holder.poster.setTag(hotMovie.logo);
			int index = MovieAppUtil.GetMoiveEdition(hotMovie.edition);
			holder.typeIcon.setBackgroundResource(MovieAppUtil.IMG_MOVIE_EDITION[index]);
			if(hotMovie.movieName.length()>7){
				holder.nameText.setTextSize(15f);
			}
			holder.nameText.setText(hotMovie.movieName);
			holder.scoreView.setText(hotMovie.generalMark);	
			holder.scoreView.setVisibility(View.VISIBLE);
			imageLoader.displayWithPlaceholder(hotMovie.logo, this.activity, R.drawable.default_imgx2, holder.poster);
		}else if(items.get(position) instanceof FutureMovie){
			FutureMovie futureMove = (FutureMovie) items.get(position);
			holder.poster.setTag(futureMove.logo);
			int index = MovieAppUtil.GetMoiveEdition(futureMove.edition);
			holder.typeIcon.setBackgroundResource(MovieAppUtil.IMG_MOVIE_EDITION[index]);
			if(futureMove.movieName.length()>7){
				holder.nameText.setTextSize(15f);
			}
			holder.nameText.setText(futureMove.movieName);
			// Future movies hide the score view, so a recycled cell that showed a hot movie does
			// not keep its score.
			holder.scoreView.setVisibility(View.GONE);
			imageLoader.displayWithPlaceholder(futureMove.logo, this.activity, R.drawable.default_imgx2, holder.poster);
		}	
		// Every branch keeps a 3:4 width-to-height cell. Above 900 px of screen height the size
		// scales with it: 1280 gives 1280*9/20 = 576 by 1280*3/5 = 768. Otherwise large screens
		// get 360x480 and others 210x280.
		if(Constant.screenHeight>900){
			convertView.setLayoutParams(new Gallery.LayoutParams(Constant.screenHeight*9/20, Constant.screenHeight*3/5));
		}else if(Constant.largeScreen)
			convertView.setLayoutParams(new Gallery.LayoutParams(360, 480));
		else
			convertView.setLayoutParams(new Gallery.LayoutParams(210, 280));
		
		return convertView;
	}
	
	 class ViewHolder {	 
		  ImageView poster;
		  ImageView typeIcon;
		  TextView nameText;
		  ScoreView scoreView;
	}
}
