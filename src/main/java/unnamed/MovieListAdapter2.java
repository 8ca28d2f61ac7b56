/*
 * Binds a list of mixed movie items into one shared row layout, hot_movie_item, for a list view.
 * Each getView call either reuses a row through the MovieViewHolder kept in its tag or inflates a
 * new one, then picks a branch by the item's runtime type and turns the row's sections on or off
 * for it. Poster images go through the shared ImageLoader, which shows a cached bitmap or a
 * placeholder at once and fills the view later from its loader thread. Because rows are recycled,
 * the hot, future and month branches each set the visibility of the sections they touch.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.movie.MovieVideoActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.MovieAppUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.view.ScoreView;
import com.calrevex.view.futuremoviemonth;
import com.calrevex.xml.model.FutureMovie;
import com.calrevex.xml.model.HotMovie;
import com.calrevex.xml.model.Movie;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义MovieListAdapter ,用于包装／装饰数据集和实体视图之间的数据
 * 同时提供对数据集中相关数据的访问
 */
public class MovieListAdapter2<T>  extends BaseAdapter {
	private List<T> items;	
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Width in pixels of the default display, read once in the constructor; getView uses it to
	 * choose 10 or 15 ems for the movie name.
	 */
	private int screenWidth;
    /**
     * Shared across calls and reassigned on every getView, so it only holds the current row's
     * holder while that call runs.
     */
    private MovieViewHolder holder;
	
    public MovieListAdapter2(Context context, List<T> list)
	{
		this.context = context;
		this.setItems(list);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Singleton; the first call anywhere picks the image cache directory, and later contexts
		// passed in are ignored.
		imageLoader = ImageLoader.getInstance(context);
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		this.screenWidth = metric.widthPixels;
	}
	
	@SuppressWarnings("rawtypes")
	private void setItems(List items) {		
		// A null or empty list is replaced by a new empty ArrayList, so items is never null and
		// getCount returns 0; a non-empty list is kept by reference, not copied.
		if(items==null||items.size()==0)
			this.items=new ArrayList<T>();
		else
			this.items=items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		// Positions at or past the item count get a bare ImageView instead of a bound row.
		if (position<getCount()) {
			//重用view，充分发挥效用
			if(convertView!=null){
                // A recycled row carries the holder stored in its tag at the end of an earlier
                // getView, so the findViewById lookups are not repeated.
                holder = (MovieViewHolder)convertView.getTag();
            }else{
            	holder = new MovieViewHolder();
            	convertView = inflater.inflate(R.layout.hot_movie_item, null);                
            	holder.logoLayout = (RelativeLayout)convertView.findViewById(R.id.rlItemLogo);
            	holder.logoImage = (ImageView)convertView.findViewById(R.id.hot_item_logo);
            	holder.nameText = (TextView)convertView.findViewById(R.id.hot_item_name);
            	holder.scoreView = (ScoreView)convertView.findViewById(R.id.tvMovieGeneralMark);            	
                holder.highlightText = (TextView)convertView.findViewById(R.id.tvMoviehHighLight); 
                holder.showInfoText = (TextView)convertView.findViewById(R.id.tvShowInfo);
                holder.timeText = (TextView)convertView.findViewById(R.id.hot_item_time);
                holder.editionText = (TextView)convertView.findViewById(R.id.hot_item_edition);                                
                holder.directorActorText = (TextView)convertView.findViewById(R.id.hot_item_director_and_actor);
                holder.icon0Image = (ImageView)convertView.findViewById(R.id.imgMovieIcon0);
                holder.icon1Image = (ImageView)convertView.findViewById(R.id.imgMovieIcon1);                              
                holder.careCountText = (TextView)convertView.findViewById(R.id.tvcarecount);
                holder.hotInfoLayout = (LinearLayout)convertView.findViewById(R.id.layout_hotmovie_info);
                holder.futureInfoLayout = (LinearLayout)convertView.findViewById(R.id.layout_futruemovie_info);
                holder.careLayout =  (LinearLayout)convertView.findViewById(R.id.layout_care);                
                holder.monthCountLayout =  (LinearLayout)convertView.findViewById(R.id.layout_monthcount);
                holder.futureDateText =  (TextView)convertView.findViewById(R.id.tvfuturedatecount);
                // Looks up the same id as logoImage, so both fields point to one ImageView and
                // hiding either one hides the poster.
                holder.logo2Image = (ImageView)convertView.findViewById(R.id.hot_item_logo);
                holder.allRightLayout = (LinearLayout) convertView.findViewById(R.id.layout_ALLRight);
                holder.allLayout = (RelativeLayout)convertView.findViewById(R.id.llALL);
                holder.videoIcon = (ImageView)convertView.findViewById(R.id.movie_detail_video);
            }  
			// Reset on every bind because the month branch replaces the background with a flat
			// colour, which a recycled row would otherwise keep.
			holder.allLayout.setBackgroundResource(R.drawable.listview_bg);
			if (items.get(position) instanceof  HotMovie)
			{
				holder.allRightLayout.setVisibility(View.VISIBLE);
				holder.logo2Image.setVisibility(View.VISIBLE);
				holder.logoLayout.setVisibility(View.VISIBLE);				
				holder.monthCountLayout.setVisibility(View.GONE);
				holder.icon0Image.setVisibility(View.VISIBLE);
				holder.icon1Image.setVisibility(View.VISIBLE);
				holder.futureInfoLayout.setVisibility(View.GONE);
				holder.hotInfoLayout.setVisibility(View.VISIBLE);
				holder.careLayout.setVisibility(View.GONE);
				holder.scoreView.setVisibility(View.VISIBLE);
				HotMovie tempHotMovie;
				tempHotMovie = (HotMovie)items.get(position);
				//加入新闻稿logo图
				holder.logoImage.setTag(tempHotMovie.logo2list);
				// The tag must be set before display: the loader thread hands the bitmap to the UI
				// thread only if the view's tag still equals the task url, so a row recycled for
				// another movie keeps its own poster. display strips scheme and host to form the
				// cache key, shows a cached bitmap if one is alive, otherwise drops any pending
				// task for this view, queues a new one and shows the placeholder.
				imageLoader.display(tempHotMovie.logo2list, (Activity) context, holder.logoImage);
				holder.nameText.setText(tempHotMovie.movieName);
				holder.scoreView.setText(tempHotMovie.generalMark);
			
				holder.highlightText.setText("\""+tempHotMovie.highlight+"\"");
				//如没有热点，则显示导演和主演
				if (StringUtils.isEmpty(tempHotMovie.highlight)){
					// Only runs when there is no highlight. The newline and the actor line are
					// added only after a director line exists, so director "A" and actor "B" give
					// two lines, while a blank director leaves the text empty.
					String strDirectActor = "";
					if (StringUtils.isNotBlank(tempHotMovie.director))
						strDirectActor = "导演："+tempHotMovie.director;
					if (StringUtils.isNotBlank(strDirectActor))
						strDirectActor += "\n";
					if (StringUtils.isNotBlank(strDirectActor))
						strDirectActor += "主演："+tempHotMovie.actor;
					holder.highlightText.setText(strDirectActor);
				}
				if (StringUtils.isNotBlank(tempHotMovie.countdes)){					
					holder.showInfoText.setText(tempHotMovie.countdes);
					holder.showInfoText.setVisibility(View.VISIBLE);
				}
				else
					holder.showInfoText.setVisibility(View.GONE);
				int showflag = 0;
				// The edition flag indexes IMG_MOVIE_EDITION_SMALL below; 0 hides the edition
				// icon.
				showflag = MovieAppUtil.GetMoiveEdition(tempHotMovie.edition);
				// Counts the ems taken by icons beside the name: 3 for the edition icon and 2 more
				// for the new-film icon, while the presale icon adds nothing. Example: a
				// 720px-wide screen with both icons leaves 15 - 5 = 10 ems for the name; a
				// narrower screen with only the edition icon leaves 10 - 3 = 7.
				int ncol = 0; //算出需要向右汇让出的字数				
				if (showflag==0){
					holder.icon0Image.setVisibility(View.GONE);
				}
				else{
					ncol = 3;
					holder.icon0Image.setVisibility(View.VISIBLE);
				}
				holder.icon0Image.setImageResource(MovieAppUtil.IMG_MOVIE_EDITION_SMALL[showflag]);				
				boolean isNewFilm = MovieAppUtil.isNewFilm(tempHotMovie.diffRelease,tempHotMovie.releasedate);
				// The new-film image is set first; the presale branch swaps it and keeps the
				// VISIBLE set at the top of this branch, and the last branch hides the icon.
				holder.icon1Image.setImageResource(R.drawable.newicon);			
				if (isNewFilm)
				{
					holder.icon1Image.setVisibility(View.VISIBLE);
					ncol += 2;
				}
				else if (StringUtils.isNotBlank(tempHotMovie.presell) && "1".equalsIgnoreCase(tempHotMovie.presell)){
					holder.icon1Image.setImageResource(R.drawable.presale);		
				}
				else {
					holder.icon1Image.setVisibility(View.GONE);
				}
				//视频显示
				if (StringUtils.isNotBlank(tempHotMovie.videoid)){
					holder.videoIcon.setVisibility(View.VISIBLE);
					holder.logoImage.setClickable(true);
					// The listener captures this row's movie and is replaced on every bind that
					// has a video, so a recycled row opens the video of the movie it now shows.
					holder.logoImage.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,MovieVideoActivity.class);
							intent.putExtra("videoid", tempHotMovie.videoid);
							context.startActivity(intent);							
						}
					});
				}
				else{
					holder.videoIcon.setVisibility(View.GONE);
					holder.logoImage.setClickable(false);
				}
				int enums = 10;
				if (screenWidth>=720)
					enums = 15;
				holder.nameText.setMaxEms(enums-ncol);				
			}
			else if (items.get(position) instanceof  FutureMovie)
			{
				holder.logoLayout.setVisibility(View.VISIBLE);				
				holder.allRightLayout.setVisibility(View.VISIBLE);
				holder.logo2Image.setVisibility(View.VISIBLE);
				holder.monthCountLayout.setVisibility(View.GONE);
				holder.icon0Image.setVisibility(View.GONE);
				holder.icon1Image.setVisibility(View.GONE);
				holder.futureInfoLayout.setVisibility(View.VISIBLE);
				holder.hotInfoLayout.setVisibility(View.GONE);
				holder.careLayout.setVisibility(View.VISIBLE);
				holder.scoreView.setVisibility(View.GONE);
				final FutureMovie tempFutureMovie;
				tempFutureMovie = (FutureMovie) items.get(position);
				//加入新闻稿logo图
				holder.logoImage.setTag(tempFutureMovie.logo2list);
				imageLoader.display(tempFutureMovie.logo2list, (Activity) context, holder.logoImage);
				holder.nameText.setText(tempFutureMovie.movieName);
				//是否预售
				if (MovieAppUtil.isPresell(tempFutureMovie.presell)){
					// icon0 was hidden at the top of this branch, so it only shows for presell
					// items; its image is set to the presale drawable either way.
					holder.icon0Image.setVisibility(View.VISIBLE);
				}
				holder.icon0Image.setImageResource(R.drawable.presale);
				// Here the future item's own showFlag picks the edition icon and indexes
				// IMG_MOVIE_EDITION_SMALL just below; 0 hides the icon.
				int showflag = tempFutureMovie.showFlag;
				if (showflag==0){
					holder.icon1Image.setVisibility(View.GONE);
				}
				else{
					holder.icon1Image.setVisibility(View.VISIBLE);
				}
				holder.icon1Image.setImageResource(MovieAppUtil.IMG_MOVIE_EDITION_SMALL[showflag]);				
				holder.timeText.setText(tempFutureMovie.showDate);
				if (StringUtils.isNotBlank(tempFutureMovie.showEdition)){				
					holder.editionText.setText(tempFutureMovie.showEdition);
					holder.editionText.setVisibility(View.VISIBLE);
				}
				else{
					holder.editionText.setVisibility(View.GONE);
				}
				if (StringUtils.isNotBlank(tempFutureMovie.showActors)){
					holder.directorActorText.setText(tempFutureMovie.showActors);
					holder.directorActorText.setVisibility(View.VISIBLE);
				}
				else{
					holder.directorActorText.setVisibility(View.GONE);
				}				
				holder.careCountText.setText(tempFutureMovie.clicktimes);
				if (StringUtils.isNotBlank(tempFutureMovie.videoid)){
					holder.videoIcon.setVisibility(View.VISIBLE);
					holder.logoImage.setClickable(true);
					holder.logoImage.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,MovieVideoActivity.class);
							intent.putExtra("videoid", tempFutureMovie.videoid);
							context.startActivity(intent);							
						}
					});
				}
				else{
					holder.videoIcon.setVisibility(View.GONE);
					holder.logoImage.setClickable(false);
				}
			}
			else if (items.get(position) instanceof Movie){
				
			}		
			else if (items.get(position) instanceof futuremoviemonth){
				// Month rows act as section headers: the poster, right-hand details and care count
				// are hidden and only the month count line shows.
				holder.logoLayout.setVisibility(View.GONE);				
				holder.allRightLayout.setVisibility(View.GONE);
				holder.logo2Image.setVisibility(View.GONE);
				holder.careLayout.setVisibility(View.GONE);
				holder.monthCountLayout.setVisibility(View.VISIBLE);
				// Clears the background drawable before setting a flat colour; the reset at the
				// top of getView restores the list background when the row is reused for a movie.
				holder.allLayout.setBackgroundDrawable(null);
				holder.allLayout.setBackgroundColor(0xFFE6E5E1);
				holder.videoIcon.setVisibility(View.GONE);
				futuremoviemonth tempFutureMovie;
				tempFutureMovie = (futuremoviemonth) items.get(position);				
				holder.futureDateText.setText(tempFutureMovie.getStringMonthCount(tempFutureMovie.getMonth(), tempFutureMovie.getMonthcount()));				
			}
			// Stores the holder so a later getView that receives this row as convertView can reuse
			// it.
			convertView.setTag(holder);
		}
		else {
			convertView = new ImageView(context);
		}		
		return convertView;
	}	
	/**
	 * Holds the child views of one hot_movie_item row, looked up once when the row is inflated.
	 */
	class MovieViewHolder {	
		/**
		 * 影片logo
		 */
		RelativeLayout logoLayout;
		ImageView logoImage;	
		/**
		 * 影片名称
		 */
		TextView nameText; 		
		/**
		 * 左边影片编号或IMAX标识 3D等
		 */
		ImageView icon0Image;
		ImageView icon1Image;
		/**
		 * 综合评分
		 */
		ScoreView scoreView;
		
		/**
		 * 热点，或者在future界面中显示影片些标签字样
		 */
		TextView highlightText;
		/**
		 * 是否首播，今天上映等显示信息
		 */
		TextView showInfoText;
		
		/**
		 * 放映星期
		 */
		TextView timeText;
		/**
		 * 影片版本
		 */
		TextView editionText;
		/**
		 * 主演、导演
		 */
		TextView directorActorText;
		
		/**
		 * 未来影片关注度
		 */
		TextView careCountText;
				
		//hotmovie  和 futurumovie的包含layout
		LinearLayout hotInfoLayout;
		LinearLayout futureInfoLayout;
		//careshow
		LinearLayout careLayout;
		//月份
		LinearLayout monthCountLayout;
		TextView futureDateText;
		ImageView logo2Image; //复用同一个图片
		LinearLayout allRightLayout;
		RelativeLayout allLayout;
		
		ImageView videoIcon;
	}	
}
