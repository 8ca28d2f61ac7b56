/*
 * Shows full-size pictures in a horizontally swiped Gallery, opening at the index given by the
 * "picid" extra. The picture list comes from the application session under "picturelistFeed"
 * rather than from the intent. onCreate binds the views, wires the title buttons, obtains the
 * shared ImageLoader and then calls initData, which builds the adapter and selects the starting
 * picture. The next button opens GridImageActivity, and the back key finishes the screen.
 */
package com.calrevex.movie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.view.ProgressView;
import com.calrevex.xml.model.Picture;

import java.util.List;

import unnamed.ImageLoader;

/**
 * 电影详细信息-剧照-显示所有图片,点击某张图片显示大图,左右滑动显示其他图片
 */
@SuppressWarnings("unused")
public class ImageGalleryActivity extends BaseActivity {

	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;
	private Gallery imgGallery;
    private ProgressView progressBar;

	private ImageLoader imageLoader;// 图片Loader类
    private Bitmap image;
	private List<Picture> pictureList;
	/**
	 * Index of the picture to show first, taken from "picid" in initData.
	 */
	private int id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_gallery);
		findViews();//初始化控件
        initViews();
		// The loader is set before initData installs the adapter whose getView uses it.
		imageLoader = ImageLoader.getInstance(getApplicationContext());
        initData();

        //注册摇摇意见反馈
        enableShakeListener();
	}

    private void findViews() {
        backBtn = (Button) findViewById(R.id.btn_back);
        topTitle = (TextView) findViewById(R.id.top_title);
        nextBtn = (Button) findViewById(R.id.btn_next);
        imgGallery = (Gallery) findViewById(R.id.img_gallery);
    }

	private void initViews() {
		// The back button is hidden, although a close listener is still attached below.
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.top_title_stills);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//关闭
				finish();
			}
		});
		//剧照改成列表显示
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//列表显示
				// GridImageActivity is started with no extras from this screen.
				Intent intent = new Intent(ImageGalleryActivity.this, GridImageActivity.class);
				ImageGalleryActivity.this.startActivity(intent);
			}
		});

	}

    private void initData() {
        // Defaults to 0, the first picture, when "picid" is absent.
        id = getIntent().getIntExtra("picid", 0);
        // Unchecked cast of the session entry; the list must already have been stored under
        // "picturelistFeed" for getCount to work.
        pictureList = (List<Picture>) CalrevexApp.session.get("picturelistFeed");
        imgGallery.setAdapter(new PictureGalleryAdapter(this, pictureList));
        // Opens on the chosen picture; "picid" 3 shows the fourth entry of the session list.
        imgGallery.setSelection(id);
    }

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}


	
    class PictureGalleryAdapter extends BaseAdapter {

        Activity activity;
        List<Picture> pictures;
        PictureGalleryAdapter(Activity activity,List<Picture> pictures){
            this.pictures = pictures;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            // Unlike the grid adapter, this returns the Picture itself.
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = (ImageView) convertView;
            if(iv == null) {
                iv = new ImageView(activity);
            }
            Picture picture = pictures.get(position);
            
            // Tags the view with the full-size path that the loader is then asked to display, not
            // the thumbnail.
            iv.setTag(picture.getPicpath());
            // WRAP_CONTENT lets each Gallery item take the size of the loaded image, which FIT_XY
            // then fills.
            iv.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.display(picture.getPicpath(), activity,iv);
            return iv;
        }
    }
}
