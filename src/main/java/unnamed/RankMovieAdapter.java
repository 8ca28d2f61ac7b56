/*
 * Shows a ranked list of movies. Each row has its rank number, a crown for first place, a
 * rank-change icon, poster, score, star rating and time since release. Whenever a list is given,
 * computeShowDates writes each movie's date text and star rating into the Movie objects, and
 * getView only reads those fields. A null list is replaced by an empty one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;
import com.calrevex.view.ScoreView;
import com.calrevex.xml.model.Movie;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RankMovieAdapter extends BaseAdapter {
	private Context context;
	private List<Movie> movies;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public RankMovieAdapter (Context context) {
		this(context, null);
	}
	
	public RankMovieAdapter (Context context, List<Movie> movies) {
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(context);
		this.context = context;
		if(movies == null){
			this.movies = new ArrayList<Movie>();
		}else{
			this.movies=movies;
		}
		computeShowDates();
	}
	
	public void setMovies(List<Movie> movies) {
		if(movies == null){
			this.movies = new ArrayList<Movie>();
		}else{
			this.movies = movies;
		}
		computeShowDates();
	}
	
	private void computeShowDates(){
		for (int index = 0; index < movies.size(); ++index) {
			Movie md = movies.get(index);
			long releaseMilis = md.releasedate;
			md.onShowDate = formatShowDate(releaseMilis);
			if(StringUtils.isNotBlank(md.generalMark)){
				// The mark is halved onto the rating bar's scale, so "8.6" gives 4.3. A mark that
				// is not a number makes Float.valueOf throw NumberFormatException.
				md.rating = Float.valueOf(md.generalMark) / 2;
			}
		}
	}
	
	@Override
	public int getCount() {
		if(movies == null){
			return 0;
		}
		return movies.size();
	}

	@Override
	public Object getItem(int position) {
		if(movies == null) return null;
		return movies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 计算上映时间
	 */
	private String formatShowDate(long showDate){
		String returnDate = "";
		try {
			// Zero means no release date and yields an empty string. A release in the future gives
			// a fixed label. Otherwise the elapsed days are wrapped in a colored font tag that
			// Html.fromHtml renders in getView.
			if(showDate != 0l) {
				Date now = new Date();
				long time = now.getTime()-showDate;
				if(time<0)
					returnDate = "即将上映";
				else {
					// Whole days show as they are, and any remainder adds one day. 36 hours
					// elapsed is 1 day plus 12 hours, so 2 is shown; exactly 48 hours also shows
					// 2. A release at this very millisecond shows 0.
					if(time % (1000L*60*60*24) == 0)
						returnDate = "已上映<font color='#DE6226'>"+(time/(1000*60*60*24))+"</font>"+"天";
					else
						returnDate = "已上映<font color='#DE6226'>"+((time/(1000*60*60*24))+1)+"</font>"+"天";					
				}
			} else {
				returnDate = "";
			}
		} catch (Exception e) {
		}
		return returnDate;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.calrevex_rank_item, null);
			holder = new ViewHolder();
			
			holder.titleText = (TextView) convertView.findViewById(R.id.movie_rank_title);
			holder.rankNum = (TextView) convertView.findViewById(R.id.movie_rank_num);
			holder.posterView = (ImageView) convertView.findViewById(R.id.movie_rank_pic);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.movie_rank_rating);
			holder.scoreView = (ScoreView) convertView.findViewById(R.id.movie_rank_grade);
			holder.stateIcon = (ImageView) convertView.findViewById(R.id.movie_rank_state);
			holder.kingIcon = (ImageView) convertView.findViewById(R.id.movie_rank_king);
			holder.showDateText = (TextView) convertView.findViewById(R.id.movie_rank_info);
			convertView.setTag(holder);
		} else {  
			holder = (ViewHolder) convertView.getTag();  
		}
		
		// The listener consumes every touch on the score view, so those touches go no further. A
		// new listener is set on each bind.
		holder.scoreView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		Movie md = (Movie) getItem(position);
		
		//设置排名变化（上升、下降、不变）
		if(StringUtils.isNotBlank(md.rank)){
			if("1".equals(md.rank)){
				holder.stateIcon.setImageResource(R.drawable.ranking_up);
			}else if("-1".equals(md.rank)){
				holder.stateIcon.setImageResource(R.drawable.ranking_down);
			}else{
				holder.stateIcon.setImageResource(R.drawable.ranking_nochange);
			}
		}

		// The first three places get orange numbers at size 24, and only the first shows the
		// crown. From the fourth on, the number is position + 1 in black at size 16. Every case
		// sets visibility, text, color and size, so recycled rows are fully reset.
		switch (position) {
		case 0:
			holder.kingIcon.setVisibility(View.VISIBLE);
			holder.rankNum.setText("1");
			holder.rankNum.setTextColor(0xffde6226);
			holder.rankNum.setTextSize(24);
			break;
		case 1:
			holder.kingIcon.setVisibility(View.GONE);
			holder.rankNum.setText("2");
			holder.rankNum.setTextColor(0xffde6226);
			holder.rankNum.setTextSize(24);
			break;
		case 2:
			holder.kingIcon.setVisibility(View.GONE);
			holder.rankNum.setText("3");
			holder.rankNum.setTextColor(0xffde6226);
			holder.rankNum.setTextSize(24);
			break;
		default:
			holder.kingIcon.setVisibility(View.GONE);
			holder.rankNum.setText(String.valueOf(position + 1));
			holder.rankNum.setTextColor(Color.BLACK);
			holder.rankNum.setTextSize(16);
		}
		holder.titleText.setText(md.movieName);
		holder.titleText.setMaxEms(20);
		holder.showDateText.setText(Html.fromHtml(md.onShowDate));
		holder.scoreView.setText(md.generalMark);
		holder.ratingBar.setRating(md.rating);	
		
		holder.posterView.setTag(md.logo);
		// The context given to the constructor must be an Activity for this cast. The logo URL was
		// stored as the poster's tag just before this call.
		imageLoader.display(md.logo, (Activity)context, holder.posterView);
		
		return convertView;
	}

	class ViewHolder {
		TextView rankNum;
		ImageView kingIcon;
		TextView titleText;
		ScoreView scoreView;
		RatingBar ratingBar;
		TextView showDateText;
		ImageView posterView;
		ImageView stateIcon;//上升、持平、下降
	}
}
