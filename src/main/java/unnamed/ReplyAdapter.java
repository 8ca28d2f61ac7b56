/*
 * Binds reply comments to rows with the author's avatar, nickname, formatted body, time and
 * source, and opens the author's profile when the avatar is tapped. Each avatar view carries its
 * list position under a keyed tag. The single click handler reads that tag back to find the
 * comment. The adapter itself listens for clicks on every avatar.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.wala.UserDetailActivity;
import com.calrevex.wala.WalaContentTool;
import com.calrevex.xml.model.ReComment;

import java.util.List;

public class ReplyAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Held by reference rather than copied, so edits by the owner appear once the list view asks
	 * for rows again.
	 */
	private List<ReComment> comments;
	private Activity activity;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private String source;
	public ReplyAdapter(List<ReComment> comments, Activity activity, String source) {
		this.comments = comments;
		this.inflater = LayoutInflater.from(activity);
		this.imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
		this.activity = activity;
		this.source = source;
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReComment recomment = comments.get(position);

		ReplyHolder holder;
		if (convertView != null) {
			holder = (ReplyHolder)convertView.getTag();
		} else {
			holder = new ReplyHolder();

			convertView = inflater.inflate(R.layout.wala_reply_item, null);
			holder.logoView = (ImageView)convertView.findViewById(R.id.wala_reply_item_logo);
			holder.nameView = (TextView)convertView.findViewById(R.id.wala_reply_item_name);
			holder.contentView = (TextView)convertView.findViewById(R.id.wala_reply_item_content);
			holder.dateView = (TextView)convertView.findViewById(R.id.wala_reply_item_date);
			holder.fromView = (TextView)convertView.findViewById(R.id.wala_reply_item_from);
			holder.buyView = (ImageView)convertView.findViewById(R.id.wala_reply_item_buy);

			// Registered only when a row is inflated, since one handler serves every row and finds
			// its comment through the position tag.
			holder.logoView.setOnClickListener(this);

			convertView.setTag(holder);
		}
		// The plain tag holds the logo; the keyed tag below holds the position, so the two don't
		// overwrite each other.
		holder.logoView.setTag(recomment.logo);
		// Refreshed on every bind so that a recycled row reports its current position, not the one
		// it was first built for.
		holder.logoView.setTag(R.id.wala_reply_item_logo, position);
		
		imageLoader.displayScaled(recomment.logo, activity, holder.logoView, 6);
		
		holder.nameView.setText(recomment.nickname);
		holder.contentView.setText(WalaContentTool.getSpanContent(activity, recomment.body));
		holder.dateView.setText(recomment.addtime);
		holder.fromView.setText("来自"+recomment.comefrom);
		// The purchase badge is hidden on every reply row.
		holder.buyView.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.wala_reply_item_logo:
			// The keyed position tag set in getView picks the comment whose member id, nickname
			// and logo go to the profile screen.
			int position  = (Integer)v.getTag(R.id.wala_reply_item_logo);
			ReComment recomment = comments.get(position);
			Intent intent = new Intent(activity, UserDetailActivity.class);
			intent.putExtra("memberid", recomment.memberid);
			intent.putExtra("nickname", recomment.nickname);
			intent.putExtra("logo", recomment.logo);
			activity.startActivity(intent);
			break;
		}
	}
	
	static class ReplyHolder {
		ImageView logoView;
		TextView nameView;
		TextView contentView;
		TextView dateView;
		TextView fromView;
		ImageView buyView;
	}
}
