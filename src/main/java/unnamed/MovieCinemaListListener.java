/*
 * Handles taps and flings on rows of a cinema list, where a row can be flung open to reveal plays.
 * The static FlingActionView.currentIndex, shared with the list view, holds the open row or -1.
 * The reset method closes that row through the activity's recycled views. onClick(Play, mpid)
 * copies the chosen play into the activity and then opens seat selection, login or a toast.
 * onClick(int) opens a detail screen or closes an open row. onFling stores the id it receives and
 * passes it to the activity's play execution.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.calrevex.a.BaseActivity;
import com.calrevex.cinema.CinemaIntroActivity;
import com.calrevex.movie.MovieCinemaListActivity;
import com.calrevex.movie.MoviePlayActivity;
import com.calrevex.movie.SeatWapActivity;
import com.calrevex.movie.SelectSeatActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;
import com.calrevex.util.TimeHelper;
import com.calrevex.util.Utils;
import com.calrevex.view.FlingActionView;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.Cinema;
import com.calrevex.xml.model.Play;
import com.calrevex.xml.model.PlayFeed;

public class MovieCinemaListListener implements FlingActionView.IResetListener {

	public MovieCinemaListListener(MovieCinemaListActivity activity) {
		this.activity = activity;
	}

	final MovieCinemaListActivity activity;
	@Override
	public void reset() {
		Utils.Log(((MovieCinemaListActivity) activity).TAG, "currentIndex.............." + FlingActionView.currentIndex);
		View convertView ;
		MovieCinemaListActivity.ViewHolder holder;
		if(FlingActionView.currentIndex >= 0){
			convertView = (View) MovieCinemaListActivity.getRecycle(activity).get(FlingActionView.currentIndex);
			if (convertView != null) {
				holder = (MovieCinemaListActivity.ViewHolder) convertView.getTag();
				holder.flingView.reset();
			}
		}
				
	}

	/* (non-Javadoc)
	 * @see com.calrevex.view.FlingActionView.IResetListener#onClick(com.calrevex.xml.model.Play, java.lang.String)
	 */
	@Override
	public void onClick(Play play,String mpid) {
		// Refills the play service with the whole cached feed for this mpid, dated with the
		// activity's play date. It also caches the feed on the app before the chosen play's own
		// fields are copied into the activity.
		MovieCinemaListActivity.getPlayService(activity).clear();
		PlayFeed feed = (PlayFeed) MovieCinemaListActivity.getPlayFeedCache(activity).get(mpid);
		MovieCinemaListActivity.getPlayService(activity).insertAll(feed.getPlayList(),
				MovieCinemaListActivity.getPlayDate(activity));
		BaseActivity.app.cacheGoodsFeeds(feed);
		
		MovieCinemaListActivity.setMpid(activity, play.id);
		MovieCinemaListActivity.setPlaytime(activity, play.playtime);
		MovieCinemaListActivity.setGewaPrice(activity, play.gewaprice);
		MovieCinemaListActivity.setPlayRoom(activity, play.playroom);
		MovieCinemaListActivity.setFromWD(activity, play.isFromWD());
		// The cinema comes from the adapter row at currentIndex, the row that was flung open, not
		// from the play.
		final Cinema cinema = (Cinema) MovieCinemaListActivity.getCinemaAdapter(activity)
				.getItem(FlingActionView.currentIndex);
		MovieCinemaListActivity.setAddress(activity, cinema.address);
		MovieCinemaListActivity.setCinemaName(activity, cinema.cinemaName);

		// The open date is the date-array entry at the checked date id. Full-width parentheses are
		// swapped for ASCII ones, so a label such as "Fri（12）" becomes "Fri(12)".
		String selectedOpenDate = MovieCinemaListActivity.getOpenDateArray(activity)[MovieCinemaListActivity.getDateCheckedId(activity)];
		selectedOpenDate = selectedOpenDate.replace("）", ")");
		selectedOpenDate = selectedOpenDate.replace("（", "(");
		MovieCinemaListActivity.setPlayOpendate(activity, selectedOpenDate);
		if ("1".equals(play.seatStatus)) {// 该场次已开放购票
			if (activity.isLogin()) {// 已经登陆
				// Plays from WD open a web seat page with only the mpid and the movie title. Other
				// plays open native seat selection with the full set of play, cinema and movie
				// extras.
				if(play.isFromWD()){
					Intent intentWap = new Intent(activity, SeatWapActivity.class);
					intentWap.putExtra("mpid", play.id);
					intentWap.putExtra("title",MovieCinemaListActivity.getMovieName(activity));
					activity.startActivity(intentWap);
				}else{
					Intent intent = new Intent(activity,SelectSeatActivity.class);
					intent.putExtra("mpid", MovieCinemaListActivity.getMpid(activity));
					intent.putExtra("playroom", MovieCinemaListActivity.getPlayRoom(activity));
					intent.putExtra("playtime", MovieCinemaListActivity.getPlaytime(activity));
					intent.putExtra("cinemaName", MovieCinemaListActivity.getCinemaName(activity));
					intent.putExtra("address", MovieCinemaListActivity.getAddress(activity));
					intent.putExtra("movieName", MovieCinemaListActivity.getMovieName(activity));
					intent.putExtra("movieLogo", MovieCinemaListActivity.getMovieLogo(activity));
					intent.putExtra("generalMark", MovieCinemaListActivity.getMovieScore(activity));
					intent.putExtra("movieId", MovieCinemaListActivity.getMovieId(activity));
					// The "opendate" extra is the open date passed through
					// TimeHelper.convertFormat. The "playOpendate" extra carries the unconverted
					// text.
					intent.putExtra("opendate", TimeHelper.convertFormat(new String[]{MovieCinemaListActivity.getPlayOpendate(activity)})[0]);
					intent.putExtra("playOpendate", MovieCinemaListActivity.getPlayOpendate(activity));
					intent.putExtra("gewaPrice", MovieCinemaListActivity.getGewaPrice(activity));
					intent.putExtra("length", MovieCinemaListActivity.getMovieLength(activity));
					activity.startActivity(intent);
				}
			} else {
				// Request code 2 returns the login result to this activity's onActivityResult
				// under that code.
				Intent loginIntent = new Intent(activity,LoginActivity.class);
				activity.startActivityForResult(loginIntent, 2);
			}
		} else {// 该场次未开放购票
			MovieCinemaListActivity.showToastFor(activity, R.string.no_buy);
		}
	}

	/* (non-Javadoc)
	 * @see com.calrevex.view.FlingActionView.IResetListener#onClick(int)
	 */
	@Override
	public void onClick(int position) {
		// A tap opens details only when it hits the open row or when no row is open. Tapping any
		// other row while one is open just closes it and clears currentIndex to -1.
		if (FlingActionView.currentIndex == position || FlingActionView.currentIndex == -1) {
			Cinema cinema = null;
			cinema = (Cinema) MovieCinemaListActivity.getCinemaAdapter(activity).getCinemas().get(position);
			Intent intent = new Intent();
			// With a movie id, the target is the movie's play list, carrying the selected date and
			// the movie's details. Any exception while building these extras, such as a date id
			// outside the array, ends the tap without navigating.
			if (StringUtils.isNotBlank(MovieCinemaListActivity.getMovieId(activity))) {// 是电影
				try {
					intent.setClass(activity, MoviePlayActivity.class);
					intent.putExtra("playDate", MovieCinemaListActivity.getOpenDateArray(activity)[MovieCinemaListActivity.getDateCheckedId(activity)]);
					intent.putExtra("length", MovieCinemaListActivity.getMovieLength(activity));
					intent.putExtra("movieName", MovieCinemaListActivity.getMovieName(activity));
					intent.putExtra("movieLogo", MovieCinemaListActivity.getMovieLogo(activity));
					intent.putExtra("generalMark", MovieCinemaListActivity.getMovieScore(activity));
				} catch(Exception e) {
					return;
				}
			} else {
				// Without a movie id, the cinema intro opens. The title bar text gets "影院"
				// appended unless it already contains it.
				intent = new Intent(activity, CinemaIntroActivity.class);
				String title = MovieCinemaListActivity.getTopTitle(activity).getText().toString();
				if (title.contains("影院"))
					intent.putExtra("topTitle", title);
				else
					intent.putExtra("topTitle", title + "影院");
			}
			// Both branches also pass the movie id, the movie name and the Cinema object itself,
			// which putExtra accepts as Serializable or Parcelable.
			intent.putExtra("movieId", MovieCinemaListActivity.getMovieId(activity));
			intent.putExtra("movieName", MovieCinemaListActivity.getMovieName(activity));				
			intent.putExtra("cinemaModel", cinema);
			activity.startActivity(intent);
		} else { // 点击其他需要fling的项先隐藏已经fling出来的项
			reset();
			FlingActionView.currentIndex = -1;
		}
		
	}

	/* (non-Javadoc)
	 * @see com.calrevex.view.FlingActionView.IResetListener#onFling(java.lang.String)
	 */
	@Override
	public void onFling(String mpid) {
		// The id received as mpid is stored as the cinema id and passed on to executeMoviePlayFor.
		MovieCinemaListActivity. setCinemaId(activity, mpid);
		MovieCinemaListActivity.executeMoviePlayFor(activity, mpid);
	}
}
