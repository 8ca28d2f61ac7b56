/*
 * Shows a list of pictures as a grid of square thumbnails sized so four fit across the screen, and
 * opens ShowImageActivity for a tapped picture. The pictures arrive as a serialized Object[] of
 * Picture under PICTURE_LIST, along with "parent_tag" and "relatedId" extras; a missing or empty
 * array closes the screen. onCreate measures the display before initViews, because the cell size
 * is derived from the screen width. onNewIntent refills the same list in place and notifies the
 * adapter, so it relies on initViews having built both. Tapping an item passes its position and
 * the two extras on.
 */
package com.calrevex.movie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.Constant;
import com.calrevex.xml.model.Picture;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;

/**
 * 电影详细信息-剧照-显示所有图片,点击某张图片显示大图
 */
public class GridImageActivity extends BaseActivity {

    /**
     * Intent extra key for the Object[] of Picture, read by both initViews and onNewIntent.
     */
    public static final String PICTURE_LIST = "picture_list";

	private TextView topTitle;
	private ImageView nextImg;
	private View nextLL;
	
	private GridView gridView;
    private ImageLoader imageLoader;// 图片Loader类
    private int deviceWidth; // 屏幕宽度
    private int deviceHeight;//屏幕高度
    /**
     * Stays 0 until initViews computes it; every grid cell is laid out at this size.
     */
    private int imageSize = 0;
    /**
     * Overwritten in initViews according to the screen class, so 20 is only the starting value.
     */
    private int imageMargin = 20;
    private PictureAdapter imageAdapter;

	private List<Picture> pictureList;
	
	/**
	 * Neither tag nor id is used here; both are passed on unchanged to ShowImageActivity.
	 */
	private String parentTag;//父级类型标签
	private String relatedId;//关联对象的id

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_image);
		// Shared loader obtained from the application context and used by the adapter to fill
		// thumbnails.
		imageLoader = ImageLoader.getInstance(getApplicationContext());

		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        deviceWidth = dm.widthPixels;
        deviceHeight = dm.heightPixels;
        findViews();//初始化控件
        initViews();

        //注册摇摇意见反馈
        enableShakeListener();
	}

    private void findViews() {
        topTitle = (TextView) findViewById(R.id.movie_top_title);
        nextImg = (ImageView) findViewById(R.id.movie_top_home);
        nextLL = findViewById(R.id.movie_top_home_layout);
        gridView = (GridView) findViewById(R.id.gridView);
    }

	private void initViews() {
		nextLL.setVisibility(View.VISIBLE);
		topTitle.setText(R.string.top_title_stills);
		nextImg.setImageResource(R.drawable.grid_image_btn2);
		nextLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//关闭
				finish();
			}
		});
		
        Intent intent = getIntent();
        // The extra must be an Object[] whose elements are Picture objects; each is cast as it is
        // copied into pictureList.
        Object[] picArray = (Object[]) getIntent().getSerializableExtra(PICTURE_LIST);
        parentTag = intent.getStringExtra("parent_tag");
        relatedId = intent.getStringExtra("relatedId");
        // With no pictures the activity closes before the grid adapter is created.
        if (picArray == null || picArray.length == 0){
            finish();
            return;
        }
        pictureList = new ArrayList<Picture>();
        for (int i = 0; i < picArray.length; i++){
            pictureList.add((Picture)picArray[i]);
        }
        
        //根据屏幕尺寸设置图片间距
        if(Constant.isXXLarge){//超大尺寸设备20
        	imageMargin = 20;
        }else if (Constant.isXLarge){//大尺寸设备 15
        	imageMargin = 15;
        }else if(Constant.largeScreen){ //大屏 10
        	imageMargin = 10;
        }else{//普通屏 8
        	imageMargin = 8;
        }
        
        //计算图片宽度
        int paddingLeft = gridView.getPaddingLeft();
        int paddingRight = gridView.getPaddingRight();
        // Four margins are subtracted for four cells per row, then the remainder is split; for
        // example width 720, paddings 10 and 10 and margin 8 give (720 - 20 - 32) / 4 = 167
        // pixels, with integer division dropping any remainder.
        imageSize = (deviceWidth - paddingLeft - paddingRight - imageMargin*4)/4;
        gridView.setHorizontalSpacing(imageMargin);
        gridView.setVerticalSpacing(imageMargin);
        imageAdapter = new PictureAdapter(this, pictureList);
        gridView.setAdapter(imageAdapter);
        //点击图片查看大图
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GridImageActivity.this, ShowImageActivity.class);
                // Only the tapped index is sent, not the list of pictures.
                intent.putExtra("picid", position);
                intent.putExtra("parent_tag", parentTag);
                intent.putExtra("relatedId", relatedId);
                startActivity(intent);
            }
        });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back finishes this screen directly and consumes the key.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // Reads the same extras as initViews; an empty array closes the screen instead of showing
        // an empty grid.
        Object[] picArray = (Object[]) intent.getSerializableExtra(PICTURE_LIST);
        parentTag = intent.getStringExtra("parent_tag");
        relatedId = intent.getStringExtra("relatedId");
        if (picArray == null || picArray.length == 0){
            finish();
            return;
        }
        // The list is cleared and refilled in place because the adapter holds this same list
        // instance, so notifyDataSetChanged shows the new pictures.
        pictureList.clear();
        for (int i = 0; i < picArray.length; i++){
        	pictureList.add((Picture)picArray[i]);
        }
        imageAdapter.notifyDataSetChanged();
	}

	
	
    class PictureAdapter extends BaseAdapter {

        private Context context;
        private List<Picture> pictures;

        public PictureAdapter(Context context, List<Picture> movies){
            this.context = context;
            this.pictures = movies;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Picture.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as-is; only new ImageViews get the transparent background.
            ImageView iv = (ImageView) convertView;
            if(iv == null) {
                // Create an ImageView.
                iv = new ImageView(context);
                iv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
            // Tag the view with its URL and load the thumbnail.
            iv.setTag(pictures.get(position).getSmallpic());
            imageLoader.display(pictures.get(position).getSmallpic(), (Activity)context,iv);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // Every cell is square, imageSize by imageSize, matching the spacing computed in
            // initViews.
            iv.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
            return iv;
        }
    }
}
