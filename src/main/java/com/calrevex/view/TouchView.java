/*
 * An ImageView that the user drags with one finger and pinch-zooms with two by changing its own
 * layout frame. On release it snaps back toward the screen bounds given by the constructor or by
 * the display. It grows back to at least the picture size recorded by setPicArgs or by loading an
 * image, and it animates from the old position to the new one. Loading an image through
 * setImageResource or setImageBitmap sizes the view to screen width at the picture's aspect ratio
 * and then calls the load listener.
 */
package com.calrevex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class TouchView extends ImageView {
	static final int NONE=0;
	static final int DRAG=1;
	static final int ZOOM=2;
	static final int BIGGER=3;
	static final int SMALLER=4;
	private int start_x;
	private int start_y;
	private int stop_x;
	private int stop_y;
	private int mode=NONE;
	//缩放设置
	private float scale=0.04f;
	private float beforeLenght;
	private float afterLenght;
	private ILoadCompleteListener listener;
	private Context context;
	
	public TouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	public TouchView(Context context) {
		this(context, null, 0);
	}

	public TouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchView(Context context, int width, int height) {
		this(context);
		this.setPadding(0, 0, 0, 0);
		screenW=width;
		screenH=height;
	}
	private TranslateAnimation trans;
	private int screenW=0,screenH=0,picWidth=0,picHeight=0;
	
	public void setPicArgs(int width,int height){
		picHeight=height;
		picWidth=width;
	}

	// distance between the first two pointers
	private float spacing(MotionEvent event) {  
	       float x = event.getX(0) - event.getX(1);  
	       float y = event.getY(0) - event.getY(1);  
	      return FloatMath.sqrt(x * x + y * y);  
	}  
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without recorded picture dimensions, the current view size becomes the minimum size that
		// a release restores.
		if(picHeight==0){
			picHeight=this.getHeight();
		}
		if(picWidth==0){
			picWidth=this.getWidth();
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			    mode= DRAG;  
				stop_x=(int) event.getRawX();
				stop_y=(int) event.getRawY();
				// start_x/start_y hold the finger's offset from the view's top-left corner, so
				// dragging keeps that offset.
				start_x=stop_x - this.getLeft();
				start_y=stop_y -  this.getTop();
				if(event.getPointerCount()==2)  
	                beforeLenght = spacing(event);  
				break;
			
			case MotionEvent.ACTION_MOVE:
				if (mode==DRAG) {  //拖动
					// The layout uses the raw point stored by the previous event, then stores the
					// new one, so the view trails the finger by one event.
					this.setPosition(stop_x - start_x, stop_y - start_y,stop_x + getWidth() - start_x,stop_y - start_y+getHeight());
		        	stop_x=(int) event.getRawX();
   		        	stop_y=(int) event.getRawY();
		            break;
				}else if(mode==ZOOM) {
                    if(spacing(event)>10f){//向里 zoom in ，向外 zoom out  
                        afterLenght = spacing(event);  
                        float gapLenght = afterLenght - beforeLenght;
                        if(gapLenght == 0) {  
                            break;  
                        }  
                        // A zoom step needs more than 5px of change in pinch distance and a view
                        // wider than 70px; 4% of the size is added to or removed from each side.
                        if(Math.abs(gapLenght)>5f && (this.getWidth()>70)) {
                        	if(gapLenght>0){
                        		setScale(scale, BIGGER);
                        	}else{
                        		setScale(scale, SMALLER);
                        	}
                            // The baseline resets only after a step, so smaller movements add up
                            // until they pass 5px.
                            beforeLenght = afterLenght; 
                        }
                    } 
				}
				break;
			case MotionEvent.ACTION_POINTER_UP : 
				// Lifting one pointer ends both zoom and drag until the next ACTION_DOWN.
				mode=NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN :
                if(spacing(event)>10f) {  
                    mode= ZOOM;  
                    beforeLenght = spacing(event);  
                }
				break;
			case MotionEvent.ACTION_UP :
				int offSetX=0,offSetY=0;
				if(this.getHeight()<=screenH){//居中应用
					if(this.getTop()<0){
						// offSetY is the old top minus the centred top, used later as the
						// animation's start; with screen 800, height 400 and top -50 it is -250.
						offSetY=(this.getTop()-(screenH-this.getHeight())/2);
						this.layout(this.getLeft(), ((screenH-this.getHeight())/2), this.getRight(), ((screenH-this.getHeight())/2)+this.getHeight());
					}else if(this.getBottom()>=screenH){
						offSetY=this.getHeight()-screenH+this.getTop()+(screenH-this.getHeight())/2;
						this.layout(this.getLeft(), ((screenH-this.getHeight())/2), this.getRight(), ((screenH-this.getHeight())/2)+this.getHeight());
					}else if(this.getTop()!=(screenH-this.getHeight())/2){
						offSetY=this.getTop()-(screenH-this.getHeight())/2;
						this.layout(this.getLeft(), ((screenH-this.getHeight())/2), this.getRight(), ((screenH-this.getHeight())/2)+this.getHeight());
					}
				}else{//边界回弹
					offSetY=this.getTop();
					// For a view taller than the screen, bottomMax below zero means a gap under
					// the view; with height 1000, screen 800 and top -300 it is -100, and the view
					// is pinned to the screen bottom.
					int bottomMax=this.getHeight()-screenH+this.getTop();
					if(offSetY>0){
						layout(this.getLeft(), 0, this.getRight(), 0+this.getHeight());
					}else if(bottomMax<0){
						offSetY=bottomMax;
						layout(this.getLeft(), screenH-this.getHeight(), this.getRight(), screenH);
					}else{
						offSetY=0;
					}
				}
				if(this.getWidth()<=screenW){//居中应用
					if(this.getLeft()<0){
						offSetX=(this.getLeft()-(screenW-this.getWidth())/2);
						this.layout(((screenW-this.getWidth())/2), this.getTop(), ((screenW-this.getWidth())/2)+this.getWidth(), this.getBottom());
					}else if(this.getRight()>screenW){
						offSetX=this.getWidth()-screenW+this.getLeft()+(screenW-this.getWidth())/2;
						this.layout(((screenW-this.getWidth())/2), this.getTop(), ((screenW-this.getWidth())/2)+this.getWidth(), this.getBottom());
					}else if(this.getLeft()!=(screenW-this.getWidth())/2){
						offSetX=(this.getLeft()-(screenW-this.getWidth())/2);
						this.layout(((screenW-this.getWidth())/2), this.getTop(), ((screenW-this.getWidth())/2)+this.getWidth(), this.getBottom());
					}
				}else{//边界回弹
					offSetX=this.getLeft();
					int right=this.getWidth()-screenW+this.getLeft();
					if(offSetX>0){
						layout(0, this.getTop(), this.getWidth()+0, this.getBottom());
					}else if(right<0){
						offSetX=right;
						layout(screenW-this.getWidth(), this.getTop(), screenW, this.getBottom());
					}else{
						offSetX=0;
					}
				}
				// Grows the view, while it still can grow, until it is at least the picture size,
				// so the image cannot be left smaller after zooming out.
				while(this.getHeight()<picHeight||this.getWidth()<picWidth){
					int oldH=this.getHeight(),oldW=this.getWidth();
					setScale(scale, BIGGER);
					if((this.getHeight()==oldH&&oldH<picHeight)||(this.getWidth()==oldW&&oldW<picWidth)){
						break;
					}
				}
				//如果要动画
				if(offSetX!=0||offSetY!=0){
					trans=new TranslateAnimation(offSetX, 0, offSetY, 0);
					trans.setDuration(500);
					this.startAnimation(trans);
				}
				mode=NONE;
		        break;
		    default:
		 	   break;
	    }
		return true;
	}

	/**
	 * 拉伸setFrame来实现 inOrout 为BIGGER 增大 为smaller 减小
	 * @param scaleRate
	 */
	private void setScale(float scaleRate,int inOrout){
        // Each side moves by the truncated product of size and rate, so a dimension under 25px
        // moves by 0 at 0.04, which is why the release loop stops when a step changes nothing.
        if(inOrout==BIGGER){
        	this.setFrame(this.getLeft()-(int)(this.getWidth()*scaleRate), this.getTop()-(int)(this.getHeight()*scaleRate), this.getRight()+(int)(this.getWidth()*scaleRate), this.getBottom()+(int)(this.getHeight()*scaleRate));
        }else if(inOrout==SMALLER){
        	this.setFrame(this.getLeft()+(int)(this.getWidth()*scaleRate), this.getTop()+(int)(this.getHeight()*scaleRate), this.getRight()-(int)(this.getWidth()*scaleRate), this.getBottom()-(int)(this.getHeight()*scaleRate));
        }
	}

	private void setPosition(int left,int top,int right,int bottom){
		layout(left, top, right, bottom);
	}
	
	private void setDefaultImageDisplay(Bitmap b){
		int radioH=1,radioW=1;
        // The context must be an Activity or the cast throws ClassCastException.
        WindowManager windowManager = ((Activity)context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();//获取屏幕参数
        int defScreenW=display.getWidth();     
        int defScreenH=display.getHeight();
        picWidth=b.getWidth();
        picHeight=b.getHeight();
        if(picWidth>defScreenW){//转换图片到整个屏幕宽
       	 	radioW=defScreenW;
        }else{
        	radioW=picWidth;
        }
        if(picHeight>defScreenH){
        	radioH=defScreenH;
        }else{
        	radioH=picHeight;
        }
        if(picWidth>=picHeight){//根据长宽比例设置大小
        	if(radioW==defScreenW){
        		radioH=(int)(picHeight*((float)defScreenW/picWidth));
        	}
        }else{
        	if(radioH==defScreenH){
        		radioW=(int)(picWidth*((float)defScreenH/picHeight));
        	}
        }
        // Height is the picture height scaled by screen width over picture width; a 540x300
        // picture on a 1080px-wide screen gives 600.
        radioH=(int)(((float)defScreenW/picWidth)*picHeight);//根据长宽比例设置图片大小
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(defScreenW,radioH,Gravity.CENTER);//设置居中显示
        this.setLayoutParams(lp);
        // The displayed size becomes the minimum that a release restores, and the display size
        // becomes the snap bounds.
        picWidth=defScreenW;
        picHeight=radioH;
        screenH=defScreenH;
        screenW=defScreenW;
        if(listener!=null){listener.onLoad(this);}
	}
	
	@Override
	public void setImageResource(int resId) {
        super.setImageResource(resId);
        setDefaultImageDisplay(BitmapFactory.decodeResource(context.getResources(), resId));
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setDefaultImageDisplay(bitmap);
		super.setImageBitmap(bitmap);
	}
	
	public void setILoadCompleteListener(ILoadCompleteListener listener){
		this.listener=listener;
	}
	
	public interface ILoadCompleteListener{
		public void onLoad(ImageView view);
	}
}
