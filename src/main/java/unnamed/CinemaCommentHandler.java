/*
 * Applies comment results to CinemaDetailActivity through its static accessors, on the handler's
 * thread. Message 1 carries one page of a CommentFeed. The first page clears the adapter, then
 * comments are appended and the title shows only if any are loaded. The page index is set to the
 * running total, and a page of fewer than 10 items shows the "no more" footer. Message 2 carries
 * hot comments for a separate layout. Its CommentAdapter is created once and only refreshed after
 * that.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calrevex.cinema.CinemaDetailActivity;
import com.calrevex.xml.model.Comment;
import com.calrevex.xml.model.CommentFeed;

import java.util.List;

public class CinemaCommentHandler extends Handler {
	final CinemaDetailActivity activity;

	public CinemaCommentHandler(CinemaDetailActivity cda) {
		this.activity = cda;
	}

	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			CommentFeed commentFeed = (CommentFeed) msg.obj;
			if (commentFeed != null) {
				// Clearing only on the first page lets later pages append to what is already
				// shown.
				if (CinemaDetailActivity.isFirstPage(this.activity)) {
					CinemaDetailActivity.getWalaAdapter(this.activity).clear();
				}
				List<Comment> list = commentFeed.getCommentList();
				CinemaDetailActivity.getWalaAdapter(this.activity).addComments(list);

				// The title hides only when no comment has been loaded across all pages so far.
				if (CinemaDetailActivity.getWalaAdapter(this.activity).getComments().isEmpty())
					CinemaDetailActivity.getWalaTitle(this.activity).setVisibility(View.GONE);
				else {
					CinemaDetailActivity.getWalaTitle(this.activity).setVisibility(View.VISIBLE);
				}

				CinemaDetailActivity.getWalaAdapter(this.activity).notifyDataSetChanged();

				// The page index becomes the total number of comments loaded, e.g. pages of 10 and
				// 7 give 17.
				CinemaDetailActivity.setPageIndex(this.activity, CinemaDetailActivity.getWalaAdapter(this.activity).getComments().size());

				// A full page is taken to hold 10 items, so a shorter page means the last one was
				// reached.
				if (list.size() < 10)
					this.activity.showNoMore();
				else {
					this.activity.showLoading();
				}

				// Cleared after the first page is applied, so later results append instead of
				// replacing.
				CinemaDetailActivity.setFirstPage(this.activity, false);
			}
			break;
		case 2:
			List commentList = (List) msg.obj;
			if ((commentList != null) && (!(commentList.isEmpty()))) {
				CinemaDetailActivity.getHotWalasLayout(this.activity).setVisibility(View.VISIBLE);
				// The adapter and its listener are set up on the first non-empty list; later lists
				// reuse it with setComments and refresh.
				if (CinemaDetailActivity.getWalaCallback(this.activity) == null) {
					CinemaDetailActivity.setWalaCallback(this.activity, new CommentAdapter(commentList, this.activity, CinemaDetailActivity.getHotWalasContent(this.activity),
                            CinemaDetailActivity.getCinemaId(this.activity), CinemaDetailActivity.getCinemaName(this.activity),"cinema"));
					CinemaDetailActivity.getWalaCallback(this.activity).setListener(CinemaDetailActivity.getWalaListener(this.activity));
				} else {
					CinemaDetailActivity.getWalaCallback(this.activity).setComments(commentList);
					CinemaDetailActivity.getWalaCallback(this.activity).refresh();
				}
			} else
				CinemaDetailActivity.getHotWalasLayout(this.activity).setVisibility(View.GONE);
		}
	}
}
