/*
 * Full-screen browser that steps through a list of pictures in an ImageSwitcher. Startup copies
 * the picture list from app.session "picturelistFeed" and takes the start index from the Intent.
 * When both a parent tag and a related id are given, it also asks PaymentService for more pictures
 * and appends them. Each showNextView flips the switcher, shows a loading gif, and downloads the
 * picture at index on a worker thread. It then posts message 3, or message 4 with an error text,
 * to mHandler, a ShowImageHandler. Flings and volume keys send messages 1 and -1 to that handler.
 * The public static accessors expose index, the list, the switcher, tempBitmap and navigation for
 * the handler's use.
 */
package com.calrevex.movie;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Picture;
import com.calrevex.xml.model.PictureListFeed;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiTask;
import unnamed.GifImageView;
import unnamed.ImageLoader;
import unnamed.PaymentService;
import unnamed.ShowImageHandler;

public class ShowImageActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, ViewSwitcher.ViewFactory{

	// 顶部tab
	private TextView topTitle;
	private View topview;
	private View nextLL;
	private ImageView nextImg;
	View gridButton;
	/**
	 * Intent extra keys. PIC_INDEX and FROM_INDEX are read as ints, PARENT_TAG and RELATED_ID as
	 * strings.
	 */
	public static final String PIC_INDEX = "picid";
	public final static String RELATED_ID = "relatedId";
	public final static String PARENT_TAG = "parent_tag";
	public final static String FROM_INDEX = "from_index";
	/**
	 * A fling counts when it travels more than 50 px horizontally. Because the check is velocity >
	 * 0, any nonzero horizontal speed passes.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 0;
	private GestureDetector myGesture;
	private List<Picture> pictureList;
	/**
	 * Sent as the last argument of every picture-list request, after fromIndex.
	 */
	private final int maxNum = 100;
	private String relatedId;
	private int fromIndex = 0;
	private String parentTag;
	/**
	 * Tracks whether the top bar is shown; onSingleTapUp flips it.
	 */
	private boolean isShowed = false;
	/**
	 * Static, so the tip toast appears once per process rather than once per activity instance.
	 */
	public static boolean bShowTip = false;
	/**
	 * 预载一张图片
	 */
	private Bitmap tempBitmap;
	/**
	 * 图片加载异步工具
	 */
	private ImageLoader imageLoader;

	/**
	 * Slide animations for the top bar, built in findViews.
	 */
	TranslateAnimation showInAnim;
	TranslateAnimation showOutAnim;

	private ImageSwitcher mSwitcher;

	// 供 ShowImageHandler 使用的访问方法
	public static int getIndex(ShowImageActivity activity) {
		return activity.index;
	}

	/**
	 * Returns the value it stored, so the caller can use the assignment inline.
	 */
	public static int setIndex(ShowImageActivity activity, int index) {
		activity.index = index;
		return index;
	}

	public static void showMessage(ShowImageActivity activity, String msg) {
		activity.showToast(msg);
	}

	/**
	 * Returns the live list, not a copy; the onSuccess callback appends to it through this method.
	 */
	public static List getPictureList(ShowImageActivity activity) {
		return activity.pictureList;
	}

	public static void switchAnim(ShowImageActivity activity, int dirction) {
		activity.setAnim(dirction);
	}

	public static void showNext(ShowImageActivity activity) {
		activity.showNextView();
	}

	public static ImageSwitcher getSwitcher(ShowImageActivity activity) {
		return activity.mSwitcher;
	}

	public static Bitmap getTempBitmap(ShowImageActivity activity) {
		return activity.tempBitmap;
	}

	/**
	 * 为ImageSwitcher提供要显示的View，在这里只是简单的显示一个ImageView
	 */
	@Override
	public View makeView() {
		// Every switcher child starts transparent, centered, filling its parent and playing the
		// loading gif until a bitmap is set.
		GifImageView i = new GifImageView(this);  
		i.setBackgroundColor(getResources().getColor(R.color.transparent));  
		i.setScaleType(ImageView.ScaleType.CENTER);  
		i.setLayoutParams(new FrameLayout.LayoutParams(  
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));  
		i.setGif(R.drawable.loading_gif);  
		return i;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader must exist before initViews, whose showNextView call downloads through it.
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		setContentView(R.layout.show_image2);
		// initData sets index and pictureList, which showNextView reads from initViews, so it must
		// run first.
		initData();
		findViews();
		initViews();
		enableShakeListener();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横向
		}
	}

	private void initData() {
		if (!bShowTip) {
			bShowTip = true;
			this.showToast(this.getString(R.string.clicktonextview));
		}
		Intent intent = this.getIntent();
		this.index = intent.getIntExtra(PIC_INDEX, 0);
		this.parentTag = intent.getStringExtra(PARENT_TAG);
		this.relatedId = intent.getStringExtra(RELATED_ID);
		this.fromIndex = intent.getIntExtra(FROM_INDEX, 0);
		List<Picture> tmpList = (List<Picture>) app.session
				.get("picturelistFeed");
		// Continues only when the session list exists and holds at least index entries. With 3
		// pictures, index 3 passes and index 4 finishes the activity.
		if (tmpList != null && tmpList.size() >= this.index) {
			// Copies id, picpath and smallpic into new Picture objects in a new list. Later
			// appends therefore never touch the list stored in the session.
			pictureList = new ArrayList<Picture>();
			for (Picture p : tmpList) {
				Picture newPicture = new Picture();
				newPicture.id = p.id;
				newPicture.picpath = p.picpath;
				newPicture.smallpic = p.smallpic;
				pictureList.add(newPicture);
			}
			if (StringUtils.isNotBlank(this.parentTag)
					&& StringUtils.isNotBlank(this.relatedId)) {
				// Asynchronous: results are appended later in onSuccess, after the first picture
				// may already be showing.
				this.getPictureListTask(this.parentTag, this.relatedId,
						this.fromIndex, this.maxNum);
			}
		} else {
			this.finish();
		}
	}

	private void findViews() {
		topTitle = (TextView) findViewById(R.id.movie_top_title);
		nextImg = (ImageView) findViewById(R.id.movie_top_home);
		nextLL = findViewById(R.id.movie_top_home_layout);
		// gridButton and topview are the same view (R.id.topView), so tapping the top bar opens
		// the grid screen.
		gridButton = this.findViewById(R.id.topView);
		nextImg.setImageResource(R.drawable.grid_image_btn);
		topview = this.findViewById(R.id.topView);
		
		mSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher1);  
        
        // setFactory makes the switcher call makeView to build its two children, which showNext
        // alternates between.
        mSwitcher.setFactory(this);
       // 实例化手势
       myGesture = new GestureDetector(this);
       // Starts with the positive-direction pair (slide in from left, out to the right).
       setAnim(1);
      
       // Y goes from -1.0 to 0 of the bar's own height, so the bar slides down into place;
       // showOutAnim reverses this over the same 300 ms.
       showInAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showInAnim.setDuration(300);
		
		showOutAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		showOutAnim.setDuration(300);
	}
	private void setAnim(int dirction) {
		// Any positive value picks the left-in/right-out pair; zero or negative picks the mirrored
		// pair.
		if(dirction > 0){
			mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
			mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
		} else {
			mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
			mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
		}
		
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {

       // Every touch goes to the gesture detector, whose onFling and onSingleTapUp callbacks drive
       // navigation and the top bar.
       return myGesture.onTouchEvent(event);
   }
	private void initViews() {
		nextLL.setVisibility(View.VISIBLE);
		topTitle.setText(R.string.top_title_stills);
		// This button passes the list as an Object array plus tag and id. gridButton below starts
		// the grid screen with no extras.
		nextLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ShowImageActivity.this,
						GridImageActivity.class);
				mIntent.putExtra("picture_list",
						ShowImageActivity.this.pictureList.toArray());
				mIntent.putExtra(PARENT_TAG, parentTag);
				mIntent.putExtra(RELATED_ID, relatedId);
				ShowImageActivity.this.startActivity(mIntent);
			}
		});

		gridButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ShowImageActivity.this,
						GridImageActivity.class);
				ShowImageActivity.this.startActivity(mIntent);
			}
		});

		// Shows the first picture once the switcher and its factory are in place.
		this.showNextView();

	}

	private void showNextView() {
        // After showNext, the current view is the child just brought forward, and that is the one
        // filled below.
        mSwitcher.showNext();
       final  GifImageView next = (GifImageView) mSwitcher.getCurrentView();
        // Start the animation
        next.startGif();
        // Clears the previous bitmap so the loading gif is visible while downloading.
        next.setImageBitmap(null);
        next.setScaleType(ImageView.ScaleType.CENTER);

		// 下载一张定图大小的图片
		new Thread() {
			@Override
			public void run() {
				try {
					// Snapshot of index. If a fling or key changes index during the download,
					// message 3 is not sent, so a stale picture is not reported.
					int temp = ShowImageActivity.this.index;
					// tempBitmap is shared with the handler through getTempBitmap and is written
					// from this worker thread.
					ShowImageActivity.this.tempBitmap = null;
					tempBitmap = imageLoader.downloadForSwitcher(
							ShowImageActivity.this.pictureList
									.get(ShowImageActivity.this.index).getPicpath(),mSwitcher);
					
					if (ShowImageActivity.this.tempBitmap != null
							&& temp == ShowImageActivity.this.index) {
						ShowImageActivity.this.mHandler
								.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = ShowImageActivity.this.mHandler
							.obtainMessage(4);
					msg.obj = "载入图片出错,请重试";
					ShowImageActivity.this.mHandler.sendMessage(msg);
				}
			}
		}.start();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled keys return true, which consumes them, so volume keys page through pictures
		// instead of changing the volume. Volume down matches a left fling (1) and volume up a
		// right fling (-1).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			this.mHandler.sendEmptyMessage(1);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			this.mHandler.sendEmptyMessage(-1);
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}
	/**
	 * Created at construction, before onCreate, so it exists before any message can be sent.
	 */
	protected Handler mHandler = new ShowImageHandler(this);
	/**
	 * 当前显示图片的索引值
	 */
	private int index = 0;

	@Override
	public boolean onDown(MotionEvent arg0) {
		
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: finger down at x=300, up at x=200 gives 100 > 50, which sends 1. From 200 to
		// 300 sends -1. The method returns false either way.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling left
			this.mHandler.sendEmptyMessage(1);
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling right
			this.mHandler.sendEmptyMessage(-1);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (this.isShowed) {
			this.isShowed = false;
			this.topview.startAnimation(showOutAnim);
			this.topview.setVisibility(View.INVISIBLE);
		} else {
			this.isShowed = true;
			this.topview.startAnimation(showInAnim);
			this.topview.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Example: picid 4 leaves index at 3, then message 1 is sent, the same message a left
		// fling sends.
		this.index = intent.getIntExtra(PIC_INDEX, 0) ;
		this.index = this.index - 1;
		this.parentTag = intent.getStringExtra(PARENT_TAG);
		String tempRelatedId = intent.getStringExtra(RELATED_ID);
		// relatedId comes from the first intent and can be null, in which case it counts as different.
		if (this.relatedId != null && this.relatedId.equals(tempRelatedId)) {
			this.mHandler.sendEmptyMessage(1);
		} else {
			// Restores the requested index before the size check.
			this.index = this.index + 1;
			List<Picture> tmpList = (List<Picture>) app.session
					.get("picturelistFeed");
			// Here index is restored to the requested value, and the same size check as in
			// initData is reused.
			if (tmpList == null || tmpList.size() < this.index) {
				this.finish();
				return;
			}
			// Rebuilds the working copy exactly as initData does.
			this.pictureList = new ArrayList<Picture>();
			for (Picture p : tmpList) {
				Picture newPicture = new Picture();
				newPicture.id = p.id;
				newPicture.picpath = p.picpath;
				newPicture.smallpic = p.smallpic;
				pictureList.add(newPicture);
			}
			if (StringUtils.isNotBlank(this.parentTag)
					&& StringUtils.isNotBlank(this.relatedId)) {
				// fromIndex is not re-read here, so it still holds the value from the first
				// Intent.
				this.getPictureListTask(this.parentTag, this.relatedId,
						this.fromIndex, this.maxNum);
			}
			// Displays the picture at the restored index directly, with no handler message.
			this.showNextView();
		}

	}

	private void getPictureListTask(String parentTag, String relatedId,
			int fromIndex, int maxNum) {
		// Only onSuccess acts. Errors and failures are ignored, so the list keeps just the session
		// copy.
		PaymentService.getPictureList(new ApiTask.TaskListener() {
			@Override
			public void onError(String errorMsg) {

			}

			@Override
			public void onFailure() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Feed feed) {
				PictureListFeed pictureFeed = (PictureListFeed) feed;
				// A non-empty result is appended to the end of the live pictureList, after the
				// pictures copied from the session.
				if (pictureFeed.getPicList() != null
						&& !pictureFeed.getPicList().isEmpty()) {
					getPictureList(ShowImageActivity.this).addAll(pictureFeed.getPicList());
				}
			}

			@Override
			public void onFinish() {
			}
			
		}, parentTag, relatedId, fromIndex, maxNum);
	}
}
