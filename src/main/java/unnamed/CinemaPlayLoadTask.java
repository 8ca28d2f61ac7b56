/*
 * Runnable that asks CinemaIntroActivity to load showtimes for the movie and date that are current
 * when it runs, not when it was created.
 */
package unnamed;

import com.calrevex.cinema.CinemaIntroActivity;

public class CinemaPlayLoadTask
  implements Runnable
{
  final CinemaIntroActivity activity;

  public CinemaPlayLoadTask(CinemaIntroActivity activity)
  {
    this.activity = activity;
  }

  public void run() {
    CinemaIntroActivity.dispatchLoadPlays(this.activity, CinemaIntroActivity.getMovieId(this.activity), CinemaIntroActivity.getPlayDate(this.activity));
  }
}
