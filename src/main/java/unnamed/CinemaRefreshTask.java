/*
 * Runnable that makes CinemaIntroActivity reload its play dates when it runs.
 */
package unnamed;

import com.calrevex.cinema.CinemaIntroActivity;

public class CinemaRefreshTask
  implements Runnable
{
  final CinemaIntroActivity activity;

  public CinemaRefreshTask(CinemaIntroActivity activity)
  {
    this.activity = activity;
  }
  public void run() {
    CinemaIntroActivity.reloadPlayDates(this.activity);
  }
}
