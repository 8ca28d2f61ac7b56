package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.calrevex.wala.WalaDetailActivity;
import com.calrevex.xml.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot walas of a movie or cinema, drawn as rows straight into a LinearLayout of the detail
 * header (the header sits in a list, so it cannot hold a list of its own). Rows look like
 * CommentListAdapter's. Tapping a row tells the callbacks "CommentAdapter" and opens the wala
 * for result 2001.
 */
public class CommentAdapter {

	public static final String TAG = "CommentAdapter";
	public static final int REQUEST_WALA_DETAIL = 2001;

	private final Activity activity;
	private final LinearLayout container;
	/** The whole hot walas section, hidden when there is nothing to show; may be null. */
	private final View section;
	private final String relatedId;
	private final String relatedName;
	private final List<Comment> comments = new ArrayList<Comment>();
	private final CommentListAdapter rows;
	private StringCallback listener;
	private StringCallback tagHandler;

	/**
	 * Cinema detail form: rows go into container; cinemaName is the parent shown on the wala
	 * detail screen.
	 */
	public CommentAdapter(List<Comment> list, Activity activity, LinearLayout container,
			String cinemaId, String cinemaName, String tag) {
		// tag is not kept; the cinema form has no section, so its header is never hidden.
		this(activity, container, null, cinemaId, cinemaName, list);
	}

	/**
	 * Movie detail form: rows go into container; section is hidden when the list is empty.
	 */
	public CommentAdapter(List<Comment> list, Activity activity, LinearLayout container,
			View section, String movieId, String tag) {
		// relatedName stays null here, so the wala detail screen gets no parent name.
		this(activity, container, section, movieId, null, list);
	}

	private CommentAdapter(Activity activity, LinearLayout container, View section,
			String relatedId, String relatedName, List<Comment> list) {
		this.activity = activity;
		this.container = container;
		this.section = section;
		this.relatedId = relatedId;
		this.relatedName = relatedName;
		// refresh draws from comments, the list given to rows; setComments changes the walas only
		// through rows.
		this.rows = new CommentListAdapter(comments, activity);
		setComments(list);
		// Rows are drawn at once, so a new adapter shows its list without a separate refresh.
		refresh();
	}

	public void setListener(StringCallback listener) {
		this.listener = listener;
	}

	public void setTagHandler(StringCallback tagHandler) {
		this.tagHandler = tagHandler;
	}

	/** Replaces the walas; refresh shows them. */
	public void setComments(List<Comment> list) {
		// Replaces rather than appends; a null list leaves no walas.
		rows.clearComments();
		if (list != null) {
			// A copy is passed, so later changes to the caller's list do not reach the rows.
			rows.addComments(new ArrayList<Comment>(list));
		}
	}

	public void setWalas(List<Comment> list) {
		setComments(list);
	}

	/** Draws the rows again from the current walas. */
	public void refresh() {
		// Every refresh rebuilds all rows; getView gets no view to reuse.
		container.removeAllViews();
		for (int i = 0; i < comments.size(); i++) {
			// Captured per row so each click opens its own comment, whatever the loop does next.
			final Comment comment = comments.get(i);
			View row = rows.getView(i, null, container);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openWala(comment);
				}
			});
			container.addView(row);
		}
		if (section != null) {
			// With a null section, an empty list leaves an empty container still showing.
			section.setVisibility(comments.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	public void refreshReply() {
		refresh();
	}

	private void openWala(Comment comment) {
		if (listener != null) {
			// Both callbacks get "CommentAdapter" before the detail screen starts.
			listener.onResult(TAG);
		}
		if (tagHandler != null) {
			tagHandler.onSelected(TAG);
		}
		Intent intent = new Intent(activity, WalaDetailActivity.class);
		intent.putExtra(WalaDetailActivity.COMMENT, comment);
		intent.putExtra(WalaDetailActivity.WALA_PARENT_NAME, relatedName);
		intent.putExtra(WalaDetailActivity.WALA_PARENT_ID, relatedId);
		// The answer comes back to activity's onActivityResult with request code 2001.
		activity.startActivityForResult(intent, REQUEST_WALA_DETAIL);
	}
}
