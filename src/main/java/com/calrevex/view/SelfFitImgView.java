/*
 * Lays out a single row of equally sized preview images, one per URL, and opens a video or an
 * image viewer when one is tapped. onMeasure sizes every child to a quarter of the content width
 * less three gaps, each gap equal to the left padding, and gives the container the item height
 * plus vertical padding. setPictureURLs inflates one item per URL, shows a placeholder while
 * ImageLoader fetches the image, and adds a gap after each item but the last. Video launching
 * needs setVideoIds to be called first with at least one id per picture.
 */
package com.calrevex.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrevex.movie.MovieVideoActivity;
import com.calrevex.movie.ShowImageActivity;
import com.calrevex.unicom.R;

import java.util.List;

import unnamed.ResourceIds;
import unnamed.ImageLoader;

/**
 * 一行四张等宽预览图，图与图之间以左内边距为间隔，高度随宽度设定（视频为 4：3）
 * @description 电影预告片 和 电影截图
 */
public class SelfFitImgView extends LinearLayout {
	
	private Context context;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private boolean isVideoContainer = false;
	
	public SelfFitImgView(Context context) {
		this(context, null);
	}
	
	public SelfFitImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray aT = context.obtainStyledAttributes(attrs, ResourceIds.AttrStyleables.SelfFitImgView);
		// Index 0 of the styleable is read as the video flag, false by default.
		isVideoContainer = aT.getBoolean(0, false);
		aT.recycle();
		
		this.context = context;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
	}
	
	private int mItemWidth;
	private int mItemHeight; 
	
	private List<String> videoIds;
	
	public void setVideoIds(List<String> videoIds) {
		this.videoIds = videoIds;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		final int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
		// For example, width 480 with left and right padding 10 gives (480 - 10 - 10 - 30) / 4 =
		// 115, and a video height of 86.
		mItemWidth = (totalWidth - this.getPaddingLeft() - this.getPaddingRight()  - this.getPaddingLeft()*3) / 4;
		mItemHeight = isVideoContainer ? (mItemWidth*3/4) : mItemWidth;
		
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		// The view must already have LayoutParams, since this writes their height.
		lp.height = mItemHeight + this.getPaddingTop() + this.getPaddingBottom();
		this.setLayoutParams(lp);
		
		// Children are measured at exactly the item size, overriding the FILL_PARENT params set on
		// each item.
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY);
		final int childHeightSpec = MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY);
		final int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
		}
	}

	/**
	 * 为每个图片地址添加一张预览图，并实现预览图点击的功能
	 * @param pictures
	 * @param parentTag
	 * @param relatedId
	 */
	public void setPictureURLs(final List<String> pictures, final String parentTag, final String relatedId) {
		final int size = pictures.size();
		for (int i = 0; i < size; i++) {
			RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.movie_play_item, null);
			ImageView imgView = (ImageView) layout.findViewById(R.id.imgScShot);
			// Video items keep the play icon and use default_img_head; other items hide it and use
			// the 4:3 placeholder.
			if(this.isVideoContainer){
				imgView.setImageResource(R.drawable.default_img_head);
			}else{
				imgView.setImageResource(R.drawable.default_img_head_4_3);
				ImageView imgPlView = (ImageView) layout.findViewById(R.id.imgPlay);
				imgPlView.setVisibility(GONE);
			}
			imgView.setTag(pictures.get(i));
			imageLoader.displayWithPlaceholder(pictures.get(i), context, 0, imgView);
			
			LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			layout.setLayoutParams(itemLp);
			
			// The gap between items equals the left padding, and no margin follows the last item.
			if ( i < size - 1) {
				itemLp.rightMargin = this.getPaddingLeft();
			}
			
			final int index = i;
			imgView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isVideoContainer){
						// Video items open only when videoIds holds at least as many ids as there
						// are pictures; otherwise the tap does nothing.
						if(null != videoIds && videoIds.size() >= size){
							Intent inScShot = new Intent(SelfFitImgView.this.context, MovieVideoActivity.class);
							inScShot.putExtra("videoid", videoIds.get(index));
					 		SelfFitImgView.this.context.startActivity(inScShot);
						}
					}else{
						Intent inScShot = new Intent(SelfFitImgView.this.context, ShowImageActivity.class);
						//IMG预览列表图与放大图共享索引
						inScShot.putExtra("picid", index);
						//IMG隶属标记和相关类别ID
						inScShot.putExtra("parent_tag", parentTag);
						inScShot.putExtra("relatedId", relatedId);
						// The picture count is passed under "from_index" next to the tapped index.
						inScShot.putExtra("from_index", size);
				 		SelfFitImgView.this.context.startActivity(inScShot);
					}
				}
			});
			
			addView(layout);
		}
	}

}
