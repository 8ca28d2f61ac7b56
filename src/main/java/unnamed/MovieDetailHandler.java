/*
 * Applies loaded wala data to the movie detail screen. What 1 carries one CommentFeed page; it is
 * appended to the wala adapter and drives paging through the comments-from offset and the
 * scroll-to-load flag. What 2 carries a list of hot walas, shown in a separate section built with
 * CommentAdapter. A null payload for what 1 changes nothing, including the first-load flag.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calrevex.movie.MovieDetailActivity;
import com.calrevex.xml.model.Comment;
import com.calrevex.xml.model.CommentFeed;

import java.util.List;

public class MovieDetailHandler extends Handler {

	public MovieDetailHandler(MovieDetailActivity activity) {
		this.activity = activity;
	}

	final MovieDetailActivity activity;

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			CommentFeed commentFeed = (CommentFeed) msg.obj;
			if (commentFeed != null) {
				// On the first load, stale rows are cleared before appending. Later pages add to
				// what is already there.
				if (MovieDetailActivity.isFirstLoadWala(activity)) {
					MovieDetailActivity.getWalaAdapter(activity).clear();
				}
				List<Comment> list = commentFeed.getCommentList();
				MovieDetailActivity.getWalaAdapter(activity).addData(list);
				// Empty is judged on the adapter's total rows after appending, not on this page
				// alone.
				if (MovieDetailActivity.getWalaAdapter(activity).getList().isEmpty()) {
					MovieDetailActivity.getWalaTitleLL(activity).setVisibility(View.GONE);
				} else {
					MovieDetailActivity.getWalaTitleLL(activity).setVisibility(View.VISIBLE);
				}
				MovieDetailActivity.getWalaAdapter(activity).notifyDataSetChanged();
				// The next request offset is the total row count. For example, after two pages of
				// 10 rows it is 20.
				MovieDetailActivity.setCommentsFrom(activity, MovieDetailActivity.getWalaAdapter(activity).getList().size());
				// Page size is taken as 10. A last page of exactly 10 rows leaves loading on until
				// a later page returns fewer.
				if (list.size() < 10) { // 小于一页说明没有更多了
					MovieDetailActivity.setScrollToLoad(activity, false);
					activity.showNoMore();
				} else { // 显示正在加载
					MovieDetailActivity.setScrollToLoad(activity, true);
					activity.showLoading();
				}
				// Cleared only after a non-null feed has been applied, so the next page appends.
				MovieDetailActivity.setFirstLoadWala(activity, false);
			}
			break;
		case 2:
			List hotWalas = (List) msg.obj;
			if (hotWalas != null && !hotWalas.isEmpty()) {
				MovieDetailActivity.getHotWalasSection(activity).setVisibility(View.VISIBLE);
				MovieDetailActivity.getHotWalasTitle(activity).setVisibility(View.VISIBLE);
				if (MovieDetailActivity.getHotWalaContaint(activity) == null) {// 第一次获取哇啦
					// Built once with the section's layouts, the movie id and type "movie", then
					// given the tag-change handler. Later lists replace its walas and refresh it
					// in place.
					MovieDetailActivity.setHotWalaContaint(activity,new CommentAdapter(hotWalas,
							activity, MovieDetailActivity.getHotWalasConentLayout(activity), MovieDetailActivity.getHotWalasLayout(activity),
							MovieDetailActivity.getMovieId(activity), "movie"));
					MovieDetailActivity.getHotWalaContaint(activity).setTagHandler(MovieDetailActivity.getWalaChangedTagHandler(activity));
				} else {
					MovieDetailActivity.getHotWalaContaint(activity).setWalas(hotWalas);
					MovieDetailActivity.getHotWalaContaint(activity).refresh();
				}
			} else {
				// A null or empty list hides the whole hot-wala section.
				MovieDetailActivity.getHotWalasSection(activity).setVisibility(View.GONE);
			}
			break;
		}
	}
}
