package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.calrevex.unicom.R;
import com.calrevex.view.MyListView;
import com.calrevex.wala.WalaDetailActivity;
import com.calrevex.xml.model.Comment;

import java.util.List;

/**
 * Newest walas of a movie, cinema or news item, one user_wala_item row each (rows are drawn by
 * CommentListAdapter). Tapping a row's reply/reship counts opens the wala for result 1001; the
 * screen then gets "WalaAdapter" through the tag callback and calls refresh... when it returns.
 */
public class WalaCommentAdapter extends CommentListAdapter implements MyListView.ListItemLoadListener {

	public static final String TAG = "WalaAdapter";
	public static final int REQUEST_WALA_DETAIL = 1001;

	/** The same list CommentListAdapter shows; it is kept so callers can read it. */
	private final List<Comment> comments;
	private final Activity activity;
	private final String relatedId;
	private final String relatedName;
	private StringCallback tagChangedCallback;

	/**
	 * @param comments the list shown, filled in place by addData/addComments
	 * @param relatedId id of the movie, cinema or news item the walas belong to
	 * @param relatedName its name, shown as the parent on the wala detail screen
	 * @param tag "movie", "cinema" or "news"
	 */
	public WalaCommentAdapter(List<Comment> comments, Activity activity, String relatedId,
			String relatedName, String tag) {
		super(comments, activity);
		this.comments = comments;
		this.activity = activity;
		this.relatedId = relatedId;
		this.relatedName = relatedName;
	}

	public void setTagChangedCallback(StringCallback callback) {
		this.tagChangedCallback = callback;
	}

	public void addData(List<Comment> list) {
		addComments(list);
	}

	public void clear() {
		clearComments();
	}

	public List<Comment> getList() {
		return comments;
	}

	public List<Comment> getComments() {
		return comments;
	}

	/**
	 * refresh, refreshComments and refreshReply only redraw rows from the current list.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	public void refreshComments() {
		notifyDataSetChanged();
	}

	public void refreshReply() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// A recycled row gets a fresh listener here, so a tap always uses the row's current
		// position.
		view.findViewById(R.id.user_wala_item_reply_transfer_times).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag goes out before the detail screen starts, so the screen knows
						// which adapter to refresh when result 1001 comes back.
						if (tagChangedCallback != null) {
							tagChangedCallback.onSelected(TAG);
						}
						Intent intent = new Intent(activity, WalaDetailActivity.class);
						intent.putExtra(WalaDetailActivity.COMMENT, comments.get(position));
						intent.putExtra(WalaDetailActivity.WALA_PARENT_NAME, relatedName);
						intent.putExtra(WalaDetailActivity.WALA_PARENT_ID, relatedId);
						// The screen's onActivityResult must check REQUEST_WALA_DETAIL to route
						// the return here.
						activity.startActivityForResult(intent, REQUEST_WALA_DETAIL);
					}
				});
		return view;
	}

	/**
	 * Rows are drawn again when the list comes to rest, so pictures that arrived while it moved
	 * are shown.
	 */
	@Override
	public void onScrollIdle(boolean idle) {
		if (idle) {
			notifyDataSetChanged();
		}
	}
}
