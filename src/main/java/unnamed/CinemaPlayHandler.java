/*
 * Applies a loaded showtime result to CinemaIntroActivity on the handler's thread. Message 100
 * carries a PendingPlayRequest naming a movie and a date. The result is ignored unless both still
 * match the activity's current selection, which drops results for an earlier choice. The PlayFeed
 * is taken from the activity's cache, not from the message. An empty result shows the no-plays
 * view; otherwise the adapter is created once and afterwards only given a new list and arguments.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calrevex.adapter.MoviePlayAdapter;
import com.calrevex.cinema.CinemaIntroActivity;
import com.calrevex.xml.model.PlayFeed;

public class CinemaPlayHandler extends Handler
{
  final CinemaIntroActivity activity;

  public CinemaPlayHandler(CinemaIntroActivity activity)
  {
    this.activity = activity;
  }

  public void handleMessage(Message msg) {
    if (msg != null) {
      switch (msg.what) {
      case 100:
        // Runs before the staleness check, so even a dropped result leaves the line background
        // visible.
        if (CinemaIntroActivity.getPlayLineBg(this.activity).getVisibility() == View.GONE) {
          CinemaIntroActivity.getPlayLineBg(this.activity).setVisibility(View.VISIBLE);
        }
        CinemaIntroActivity.PendingPlayRequest pendingPlayRequest = (CinemaIntroActivity.PendingPlayRequest)msg.obj;
        String movieId = pendingPlayRequest.movieId;
        String date = pendingPlayRequest.date;

        // The movie id must match exactly, while the date is compared ignoring case.
        if ((CinemaIntroActivity.getMovieId(this.activity).equals(movieId)) && (CinemaIntroActivity.getPlayDate(this.activity).equalsIgnoreCase(date))) {
          // The cache key is the movie id, a hyphen, and the date, e.g. movie "42" and date "d"
          // give "42-d".
          CinemaIntroActivity.setPlayFeed(this.activity, (PlayFeed)CinemaIntroActivity.getPlayFeedCache(this.activity).get(movieId + "-" + date));
          // A missing feed, a null list and an empty list are all treated as no showtimes.
          if ((CinemaIntroActivity.getPlayFeed(this.activity) == null) || (CinemaIntroActivity.getPlayFeed(this.activity).getPlayList() == null) || (CinemaIntroActivity.getPlayFeed(this.activity).getPlayList().size() == 0)) {
            if (CinemaIntroActivity.getPlayLineBg(this.activity).getVisibility() == View.VISIBLE) {
              CinemaIntroActivity.getPlayLineBg(this.activity).setVisibility(View.GONE);
            }

            CinemaIntroActivity.getProgressView(this.activity).setVisibility(View.GONE);
            CinemaIntroActivity.getNoPlaysView(this.activity).setVisibility(View.VISIBLE);
            CinemaIntroActivity.getPlayListView(this.activity).setVisibility(View.GONE);
            // break skips the final block that hides progress and shows the list.
            break;
          } else if (CinemaIntroActivity.getPlayAdapter(this.activity) != null) {
            // The existing adapter is reused: its list and arguments are swapped before it is told
            // to redraw.
            CinemaIntroActivity.getPlayAdapter(this.activity).setmList(CinemaIntroActivity.getPlayFeed(this.activity).getPlayList());
            CinemaIntroActivity.getPlayAdapter(this.activity).setPlayArgs(CinemaIntroActivity.getMovieId(this.activity), CinemaIntroActivity.getPlayDate(this.activity));
            CinemaIntroActivity.getPlayAdapter(this.activity).notifyDataSetChanged();
            // Scrolls back to the first showtime whenever a new result is applied.
            if (CinemaIntroActivity.getPlayAdapter(this.activity).getCount() > 0) {
              CinemaIntroActivity.getPlayListView(this.activity).setSelection(0);
            }
          }
          else
          {
            // On the first result the adapter is built with the movie length, uses the activity as
            // its click listener and is attached to the list view.
            CinemaIntroActivity.setPlayAdapter(this.activity, new MoviePlayAdapter(this.activity, CinemaIntroActivity.getPlayFeed(this.activity).getPlayList(), CinemaIntroActivity.getMovieLength(this.activity)));

            CinemaIntroActivity.getPlayAdapter(this.activity).setClickListener(this.activity);
            CinemaIntroActivity.getPlayAdapter(this.activity).setPlayArgs(CinemaIntroActivity.getMovieId(this.activity), CinemaIntroActivity.getPlayDate(this.activity));

            CinemaIntroActivity.getPlayListView(this.activity).setAdapter(CinemaIntroActivity.getPlayAdapter(this.activity));
          }
          CinemaIntroActivity.getProgressView(this.activity).setVisibility(View.GONE);
          CinemaIntroActivity.getPlayListView(this.activity).setVisibility(View.VISIBLE);
        }
      }
    }
  }
}
