/*
 * Shows a list of comments. The text for each Comment is worked out once in decorateComments,
 * which fills the opt* fields when the list is given to the constructor or appended with
 * addComments. getView then only copies those fields into recycled row views via
 * CommentViewHolder. The adapter keeps the caller's list object itself, so appends and clears
 * change that list. The two picture views share this adapter as their click listener, and each
 * carries its image path in its view tag.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calrevex.movie.ShowBigImageActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.DateUtil;
import com.calrevex.util.SpannableStringUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.view.ScoreView;
import com.calrevex.wala.WalaContentTool;
import com.calrevex.xml.model.Comment;

import java.util.List;

public class CommentListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * The list passed to the constructor is stored by reference, not copied.
	 */
	private List<Comment> comments;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private Activity activity;
	/**
	 * Used to build the "#tag#" prefix removed from comment bodies. It is never assigned in this
	 * class.
	 */
	private String topicTag;
	private boolean showPictures = true;
	
	public CommentListAdapter(List<Comment> list,Activity activity){
		// activity must be set before decorateComments, which needs it to load strings and build
		// spans.
		this.activity = activity;
		decorateComments(list);
		this.comments = list;
		this.inflater = LayoutInflater.from(activity);
		this.imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
		SpannableStringUtil.initDrawableSource(activity);
	}
	
	/**
	 * New items are decorated before joining the list. With no list held yet, the incoming list is
	 * adopted as is.
	 */
	public void addComments(List<Comment> list){
		decorateComments(list);
		if(comments==null){
			comments = list;
		}else{
			comments.addAll(list);
		}
	}
	
	/**
	 * Empties the held list in place instead of dropping it, so later addComments calls append to
	 * the same object.
	 */
	public void clearComments(){
		if(comments!=null){
			comments.clear();
		}
	}
	
	
	
	/**
	 * Fills optBody with the span-formatted body, minus a leading "#tag#" marker. optTimeAndFrom
	 * becomes the date description plus the address. optTransferBody is filled only for reposts,
	 * and optReplyAndReship holds the styled counts.
	 */
	private void decorateComments(List<Comment> list){
		if(list!=null){
			for(Comment item:list){
				String body = item.body;
				String flagStr = "#"+topicTag+"#";
				if(StringUtils.isNotBlank(body) && body.startsWith(flagStr)){
					body=body.replaceFirst(flagStr,"");
				}
				item.optBody = WalaContentTool.getSpanContent(activity,body);
				item.optTimeAndFrom = DateUtil.getDateDesc(item.addtime)+"     "+item.address;
				if(StringUtils.isNotBlank(item.transferid)){
					StringBuffer sb = new StringBuffer();
					// The repost text is marked up as a reship label, then "@nickname" wrapped in
					// a colored FONT tag, then the reposted body, and the whole string goes to
					// getSpanContent.
					sb.append(activity.getString(R.string.reship0)).append("<FONT COLOR=\"#cc6600\">@").append(item.transfernickname).append("</FONT>").append(item.transferbody);
					item.optTransferBody = WalaContentTool.getSpanContent(activity, sb.toString());
				}
				item.optReplyAndReship = formatReplyAndReship(item.replycount,item.transfercount);
			}
		}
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
		Comment item = comments.get(position);
		CommentViewHolder holder;
		// Rows are recycled. A reused view already holds its CommentViewHolder in its tag, so
		// findViewById runs only when a row is first inflated.
		if(convertView!=null){
			holder = (CommentViewHolder) convertView.getTag();
		}else{
			holder = new CommentViewHolder();
			convertView = inflater.inflate(R.layout.user_wala_item, null);
			holder.content = (TextView) convertView.findViewById(R.id.user_wala_item_content);
			holder.timeAndFrom = (TextView) convertView.findViewById(R.id.user_wala_item_time_and_from);
			holder.smallPic = (ImageView) convertView.findViewById(R.id.user_wala_item_pic);
			holder.replyTransferCount = (TextView) convertView.findViewById(R.id.user_wala_item_reply_transfer_times);
			holder.transferLayout = (LinearLayout) convertView.findViewById(R.id.user_wala_item_transfer);
			holder.transferBody = (TextView) convertView.findViewById(R.id.user_wala_item_transfer_body);
			holder.transferPic = (ImageView) convertView.findViewById(R.id.user_wala_item_transfer_pic);
			holder.rating = (RatingBar) convertView.findViewById(R.id.user_wala_item_mark);
			holder.score = (ScoreView) convertView.findViewById(R.id.user_wala_item_mark_score);
			holder.dingLayout = convertView.findViewById(R.id.user_wala_item_ding_layout);
			holder.ding = (ImageView) convertView.findViewById(R.id.user_wala_item_ding);
			holder.dingTimes = (TextView) convertView.findViewById(R.id.user_wala_item_ding_times);
			
			holder.smallPic.setOnClickListener(this);
			holder.transferPic.setOnClickListener(this);
			
			convertView.setTag(holder);
		}
		// The image path is stored on each picture view so onClick can open it without knowing the
		// row position.
		holder.smallPic.setTag(item.smallpicture);
		holder.transferPic.setTag(item.transferpicture);
		
		if(StringUtils.isNotBlank(item.generalmark)){
			// generalmark is on a 10-point scale and the rating bar is halved: "7" becomes 3.5
			// stars. A non-numeric value makes Float.valueOf throw.
			holder.rating.setRating(Float.valueOf(item.generalmark)/2);
			holder.score.setText(item.generalmark, 18, 12);
			// Visibility is set in both branches because a recycled row may still show the
			// previous comment's state.
			holder.rating.setVisibility(View.VISIBLE);
			holder.score.setVisibility(View.VISIBLE);
		}else{
			holder.rating.setVisibility(View.GONE);
			holder.score.setVisibility(View.GONE);
		}
		
		holder.content.setText(item.optBody);
		holder.timeAndFrom.setText(item.optTimeAndFrom);
		
		if(StringUtils.isBlank(item.smallpicture)){
			holder.smallPic.setVisibility(View.GONE);
		}else{
			holder.smallPic.setVisibility(View.VISIBLE);
			// Whether the picture is actually loaded is decided by ImageLoader using showPictures.
			imageLoader.displayOptional(showPictures, item.smallpicture, activity, holder.smallPic);
		}
		
		// Only reposts show the transfer block. The transfer picture inside it is shown only when
		// a transfer picture path exists.
		if(StringUtils.isNotBlank(item.transferid)){
			holder.transferLayout.setVisibility(View.VISIBLE);
			holder.transferBody.setText(item.optTransferBody);
			
			if(StringUtils.isBlank(item.transferpicture)){
				holder.transferPic.setVisibility(View.GONE);
			}else{
				imageLoader.displayOptional(showPictures, item.transferpicture, activity, holder.transferPic);
				holder.transferPic.setVisibility(View.VISIBLE);
			}
		}else{
			holder.transferLayout.setVisibility(View.GONE);
		}
		
		holder.dingTimes.setText(String.valueOf(item.flowernum));
		holder.replyTransferCount.setText(item.optReplyAndReship);
		return convertView;
	}

	/**
	 * Transfer count comes first, then reply count: ("3", "5") builds "RESHIP 5       REPLY 3"
	 * before SpannableStringUtil styles it.
	 */
	public static SpannableString formatReplyAndReship(String replyCount, String transferCount){
		StringBuffer sb = new StringBuffer();
		sb.append("RESHIP").append(" ");
		sb.append(transferCount);
		sb.append("       ");
		sb.append("REPLY").append(" ");
		sb.append(replyCount);
		return SpannableStringUtil.formatReplyAndReshipString(sb.toString());
	}
	
	/**
	 * Caches one row's child views so recycled rows skip repeated findViewById lookups.
	 */
	static class CommentViewHolder{
		TextView content;
		TextView timeAndFrom;
		RatingBar rating;
		ScoreView score;
		ImageView smallPic;
		TextView replyTransferCount;
		LinearLayout transferLayout;
		TextView transferBody;
		ImageView transferPic;
		View dingLayout;
		ImageView ding;
		TextView dingTimes;
	}

	/**
	 * Both picture views open ShowBigImageActivity with their tagged path as the "imgpath" extra.
	 * Clicks on other views do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.user_wala_item_pic:
		case R.id.user_wala_item_transfer_pic:
			String picPath = (String) v.getTag();
			Intent intent = new Intent(activity,ShowBigImageActivity.class);
			intent.putExtra("imgpath", picPath);
			activity.startActivity(intent);
			break;
		}
	}
}
