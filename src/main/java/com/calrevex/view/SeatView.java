/*
 * Draws a cinema seat map on the TileView grid, lets the user pick seats by tapping, and rescales
 * the map with a two-finger pinch. The grids are filled in order: setRowsAndColumns allocates
 * them, setRowids maps row ids to indexes, and setColumnData stores seat labels and marks lover
 * seats. The first onDraw then runs loadSeatData, which turns labels into state codes, loads
 * bitmaps and restores cached picks. Taps reach onSingleTapUp through the GestureDetector, which
 * keeps coordinates, mColumns, the seat text and the price in step. Only the three-argument
 * constructor sets activity, rowView and dash, and most methods read size, state, scroll views and
 * price fields from that SelectSeatActivity.
 */
package com.calrevex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrevex.movie.SelectSeatActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.SeatInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选座图
 */
public class SeatView extends TileView implements GestureDetector.OnGestureListener, View.OnTouchListener{
	
	
	
	/** PUBLIC INTERFACE */
	
	/**
	 * 可供界面实现的获取控制“确认”“取消”按钮状态的监听能力
	 * 1.public void selected() 当用户选择座位后执行的动作
	 * 2.public void setOn() 当用户选择一个座位后，执行的动作
	 * 3.public void setOff() 当所有的座位被取消选择后，执行的动作
	 */
	public interface IBtnStateListener {
		/**
		 * Receives every picked seat as one text, each as "row排seat座", joined by "、" in the order
		 * of selection.
		 */
		public void selected(String selected);
		public void setOn();
		public void setOff();
	}
	
	/**
	 * 座位坐标信息
	 */
	public static class Coordinate {
		
		/**
		 * Column index; y is the row index, so a seat is read as mColumns[y][x].
		 */
		public int x;
		
		public int y;
		
		public Coordinate(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
		/**
		 * This overloads Object.equals rather than overriding it, so ArrayList.remove(Object) and
		 * similar calls still compare by identity.
		 */
		public boolean equals(Coordinate rhs) {
			return (x == rhs.x && y == rhs.y);
		}
	}
	
	/** INSTANCE FIELDS */
	
	//seat state
	/**
	 * 可选
	 * */
	public static final int SEAT_AVAIL  = 1;
	
	/**
	 * 已选
	 * */
	public static final int SEAT_SELECT  = 2;
	
	/**
	 * 不可选
	 * */
	public static final int SEAT_UNAVAIL  = 3;
	
	/**
	 * Unselected lover seat; loadSeatData gives this code to cells labelled "lover".
	 */
	public static final int SEAT_LOVER = 4;
	/**
	 * 情侣座 已选
	 */
	public static final int LOVER_SEAT_SELECT = 5;

	/** the listener that will update the UI */
	private IBtnStateListener mListener;

	/**
	 * When set, this takes the seat text in place of mListener.selected.
	 */
	private EditText seatNumView;
	
	/**
	 * select Seat info
	 */
	public ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
	
	/**
	 * Finger distance at the second pointer-down; each pinch step is scaled against it, not
	 * against the previous move.
	 */
	private float oldDist = 0;  
    private float newDist = 0;//两点的距离 
	/**
	 * Cell size seen on the previous touch event; multiTouch compares it with size to decide
	 * whether to re-layout.
	 */
	private float lastSize = 0;
	
	/**
	 * Pixel size of one seat cell, copied from activity.size; Constant.SEAT_THUMB_NUM marks the
	 * thumbnail map.
	 */
	private int size;//用于多点触摸图的手势

    private RowView rowView;
    
    /**
     * 座位点击手势
     */
    private GestureDetector mGestureDetector;
    
	private boolean selectable = true;
    private DashLineView dash;
    /**
     * Cached picks as "x-y" pairs joined by "@@", parsed by initCacheSeat.
     */
    private String selectedArgs;
    private HashMap<String, Integer> rowIdIndexMap;
    /**
     * Row index to the seat numbers of that row's lover seats.
     */
    private HashMap<Integer, List<String>> loverSeatMap;
    private SelectSeatActivity activity;
    
    Activity context;
    
    public SeatView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setFocusable(true);
		
		this.context = (Activity) ctx;
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(true);
		
		setOnTouchListener(this);
	}
    
    /**
     * The context must be a SelectSeatActivity; this constructor does not assign the context
     * field.
     */
    public SeatView(Context context, RowView rowView,DashLineView dash) {
		super(context);
		setFocusable(true);
		mGestureDetector = new GestureDetector(this);
		setOnTouchListener(this);
		setLongClickable(false);
		this.rowView = rowView;
		activity = (SelectSeatActivity)context;
		size = activity.size;
		this.dash = dash;
	}

	
    /**
     * 设置座位是否可以选择
     * @param selectable
     */
    public void setSelectable(boolean selectable) {
		this.selectable = selectable;
		
	}
    /**
     * 设置选择座位的参数
     * @param selectedArgs
     */
    public void setSelectedCache(String selectedArgs) {
		this.selectedArgs = selectedArgs;
	}
    /**
     * Set up the tile and seat images
     */
    public void init() {
    	Resources res = getResources();
    	
    	// Bitmaps are stored under the seat state constants, which are the values written into
    	// mColumns.
    	super.setBitmapsSize(5);
		super.loadBitmaps(res, R.drawable.seat_avail, SEAT_AVAIL);
		super.loadBitmaps(res, R.drawable.seat_select, SEAT_SELECT);
    	super.loadBitmaps(res, R.drawable.seat_unavail, SEAT_UNAVAIL);
		super.loadBitmaps(res, R.drawable.seat_lover, SEAT_LOVER);
	}
    
	public void setRowsAndColumns(int row, int column){
		// mRows and mCols are static, so the last call sets them for every SeatView; the three
		// grids are [row][column] and must exist before setColumnData.
		SeatView.mRows = row;
		SeatView.mCols = column;
		mColumns = new int[SeatView.mRows][SeatView.mCols];
		mStrColumns = new String[SeatView.mRows][SeatView.mCols];
		mSeatNo = new String[SeatView.mRows][SeatView.mCols];
	}
	
	public void setRowids(List<SeatInfo> rows){
		// If a row id repeats, rowIdIndexMap keeps the later index.
		mRowids = new String[rows.size()];
		rowIdIndexMap = new HashMap<String, Integer>();
		for(int i = 0; i < rows.size(); i++){
			mRowids[i] = rows.get(i).rowId;
			rowIdIndexMap.put(rows.get(i).rowId, i);
		}
	}
	
	/**
	 * Each row's columns text is split on ",", so datas may hold at most mRows rows of at most
	 * mCols labels each. loveSeat.seat lists "rowId:seatNo" pairs; for example, "5:3,5:4", with
	 * row id "5" at index 4, gives loverSeatMap {4: [3, 4]}.
	 */
	public void setColumnData(List<SeatInfo> datas){
		
		//读情侣座位
		if(activity.feed.loveSeat != null && StringUtils.isNotBlank(activity.feed.loveSeat.seat)){
			String[] loveData = activity.feed.loveSeat.seat.split(",");
			loverSeatMap = new HashMap<Integer, List<String>>();
			for (int i = 0; i < loveData.length; i++) {
				String[] seatArr = loveData[i].split(":");
				Integer order = rowIdIndexMap.get(seatArr[0]);
				// 每一排单独记录情侣座座号
				List<String> seatNoArr = loverSeatMap.get(order);
				if(seatNoArr == null){
					seatNoArr = new ArrayList<String>();
					loverSeatMap.put(order, seatNoArr);
				}
				seatNoArr.add(seatArr[1]);
			}
		}
		
		for(int i = 0; i < datas.size(); i++){
			
			String[] column = datas.get(i).columns.split(",");
			for(int j = 0; j < column.length; j++){
				// A label that matches a lover seat number becomes "lover" in mStrColumns, while
				// mSeatNo keeps the number for the seat text.
				if(loverSeatMap != null && loverSeatMap.containsKey(i) && column[j] != "LK"){
					boolean isLoverSeat = false;
					for (String seatno : loverSeatMap.get(i)) {
						if(column[j].equals(seatno)){
							isLoverSeat = true;
							break;
						}
					}
					if(isLoverSeat){
						mStrColumns[i][j] = "lover";
					}else{
						mStrColumns[i][j] = column[j];
					}
				}else{
					mStrColumns[i][j] = column[j];
				}
				mSeatNo[i][j] = column[j];
			}
			
			
			
		}
	}
	
	
	
	public void setSeatNumView(EditText seatNumView) {
		this.seatNumView = seatNumView;
	}

	/**
	 * "ZL" gives 0, "LK" gives SEAT_UNAVAIL, "lover" gives SEAT_LOVER, and any other label, or a
	 * null cell never filled, gives SEAT_AVAIL. The flag is set before initCacheSeat so a redraw
	 * does not reload.
	 */
	public void loadSeatData(){
		for (int i = 0; i < mStrColumns.length; i++) {
			for (int j = 0; j < mStrColumns[i].length; j++) {
				if("ZL".equals(mStrColumns[i][j])){
					mColumns[i][j] = 0;
				}else if("LK".equals(mStrColumns[i][j])){
					mColumns[i][j] = 3;
				}else if("lover".equals(mStrColumns[i][j])){
					mColumns[i][j] = 4;
				}else{
					mColumns[i][j] = 1;
				}
			}
		}
		calSize(width,height);
		init();
		isLoadData = true;
		initCacheSeat();
	}
	
	private boolean isLoadData = false;
	
	@Override
    protected void onDraw(Canvas canvas) {  
		// Data loads once, on the first draw, so setters must run before the view is first drawn.
		if(!isLoadData){
			loadSeatData();
		}
    	super.onDraw(canvas);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The OnTouchListener, which runs multiTouch, sees each event first and returns false, so
		// every event also reaches this detector.
		return mGestureDetector.onTouchEvent(event);
	}
    
    @Override
    public boolean onDown(MotionEvent e) {
    	// Returning true on down makes onTouchEvent claim the gesture, so later events arrive and
    	// onSingleTapUp can fire.
    	return true;
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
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
		float pointX = e.getX();
		float pointY = e.getY();
		// A tap on the thumbnail map only enlarges it to 40-pixel cells and scrolls toward the
		// tap; for example, 10 rows by 20 columns become an 800 by 400 view.
		if(size == Constant.SEAT_THUMB_NUM||activity.size == Constant.SEAT_THUMB_NUM){
			size = 40;
			activity.size = 40;
			this.setLayoutParams(new RelativeLayout.LayoutParams(mCols*size,mRows*size));
			
			this.calSize(mCols*size, mRows*size);
			this.init();
			// Row labels are 20 pixels wide; the 10-pixel dash line is centred at mCols*size/2 and
			// placed just below the seat grid.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, mRows*size);
			rowView.rowHeight = size;
			rowView.setLayoutParams(lp);
			this.invalidate();
			rowView.invalidate();
			RelativeLayout.LayoutParams lpd = new RelativeLayout.LayoutParams(10, mRows*size);
			lpd.leftMargin = mCols*size/2;
			dash.setLayoutParams(lpd);
			dash.setY(mRows*size);
			dash.invalidate();
			activity.state = "缩小";
			
			// Scrolling is posted to run after the current event, once the new layout params have
			// been requested.
			activity.seatScroll.post(new Runnable() {
				
				@Override
				public void run() {
					activity.seatScroll.scrollTo(((int)pointX),((int)pointY));
				}
			});
			activity.hScroll.post(new Runnable() {
				
				@Override
				public void run() {
					activity.hScroll.scrollTo(((int)pointX),((int)pointY));
				}
			});
		}else{
			// The inner checks stop a sixth seat; taps are ignored while selectable is false.
			if(coordinates.size()<=5) {//最多允许选5个座位
				if(!selectable){
					return false;
				}
				
				// The tap pixel minus the offset, divided by the tile size, gives the cell; for
				// example, x 95, xOffset 10 and xTileSize 40 give column 2.
				int tx = (int)(e.getX() - xOffset) / xTileSize;
				int ty = (int)(e.getY() - yOffset) / yTileSize;
				
				if(tx < mCols && ty < mRows){//超出座位范围时不处理，避免数组越界
					if(mColumns[ty][tx] == SEAT_AVAIL){
						
						// With five seats chosen, a single seat is refused with the limit dialog.
						if(coordinates.size()==5){
							buildAlertDialog();
							return false;
						}
						mColumns[ty][tx] = SEAT_SELECT;
						invalidate();
						coordinates.add(new Coordinate(tx, ty));
						
						// The text is rebuilt from the whole list on each change.
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i < coordinates.size(); i++) {
							Coordinate coor = coordinates.get(i);
							if(i != 0){
								buffer.append("、");
							}
							buffer.append(mRowids[coor.y]).append("排").append(mSeatNo[coor.y][coor.x]).append("座");
						}
						
						if(this.seatNumView != null){
							this.seatNumView.setText(buffer.toString());
						}else if(mListener != null) {
							mListener.selected(buffer.toString());
						}
												
						setPriceText();
					}else if(mColumns[ty][tx] == SEAT_SELECT){
						mColumns[ty][tx] = SEAT_AVAIL;
						invalidate();
						for (int i = 0; i < coordinates.size(); i++) {
							Coordinate coord = coordinates.get(i);
							if(coord.x == tx && coord.y == ty){
								coordinates.remove(coord);
							}
						}
						
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i < coordinates.size(); i++) {
							Coordinate coor = coordinates.get(i);
							if(i != 0){
								buffer.append("、");
							}
							buffer.append(mRowids[coor.y]).append("排").append(mSeatNo[coor.y][coor.x]).append("座");
						}
						
						if(this.seatNumView != null){
							this.seatNumView.setText(buffer.toString());
						}else if(mListener != null) {
							mListener.selected(buffer.toString());
						}
					
						setPriceText();
					}else if(mColumns[ty][tx]==SEAT_LOVER){//选择情侣座的成对座位
						
						// A lover pair adds two seats, so it is refused once four are already
						// chosen.
						if(coordinates.size()>=4){//最多允许选5个座位
							buildAlertDialog();
							return false;
						}
						mColumns[ty][tx] = LOVER_SEAT_SELECT;
						
						// With grids from loadSeatData, a tapped lover cell means its row holds a
						// "lover" label, so tx2 is a column here.
						int tx2 = getTheOtherLoverSeat(ty, tx);
						if(tx2==-1){
							return false;
						}
						this.mColumns[ty][tx2] = LOVER_SEAT_SELECT;
						invalidate();
						
						coordinates.add(new Coordinate(tx, ty));
						coordinates.add(new Coordinate(tx2, ty));
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i < coordinates.size(); i++) {
							Coordinate coor = coordinates.get(i);
							if(i != 0){
								buffer.append("、");
							}
							buffer.append(mRowids[coor.y]).append("排").append(mSeatNo[coor.y][coor.x]).append("座");
						}
						
						if(this.seatNumView != null){
							this.seatNumView.setText(buffer.toString());
						}else if(mListener != null) {
							mListener.selected(buffer.toString());
						}
						setPriceText();
					}else if(mColumns[ty][tx] == LOVER_SEAT_SELECT){
						// Both halves of the pair are cleared and removed from coordinates.
						mColumns[ty][tx] = SEAT_LOVER;
						
						for (int i = 0; i < coordinates.size(); i++) {
							Coordinate coord = coordinates.get(i);
							if(coord.x == tx && coord.y == ty){
								coordinates.remove(coord);
							}
						}
						
						int tx2 = getTheOtherLoverSeat(ty, tx);
						if(tx2==-1){
							return false;
						}
						this.mColumns[ty][tx2] = SEAT_LOVER;
						invalidate();
						
						for (int i = 0; i < coordinates.size(); i++) {
							Coordinate coord = coordinates.get(i);
							if(coord.x == tx2 && coord.y == ty){
								coordinates.remove(coord);
							}
						}
						
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i < coordinates.size(); i++) {
							Coordinate coor = coordinates.get(i);
							if(i != 0){
								buffer.append("、");
							}
							buffer.append(mRowids[coor.y]).append("排").append(mSeatNo[coor.y][coor.x]).append("座");
						}
						
						if(this.seatNumView != null){
							this.seatNumView.setText(buffer.toString());
						}else if(mListener != null) {
							mListener.selected(buffer.toString());
						}
						setPriceText();
					}
					
					// After any tap inside the grid, setOff follows when nothing is chosen and
					// setOn otherwise.
					if(mListener != null) {
						if(coordinates.size() == 0){
							mListener.setOff();
						} else {
							mListener.setOn();
						}
					}
					
				}
			}
		}
		return false;
			
	}
	
    /**
	 * 双指缩放座位图
	 * @param event
	 */
    public void multiTouch(MotionEvent event) {
        // Only two-pointer events count. Once the distance differs from oldDist by more than 10
        // pixels, size moves by scale*5, truncated to int; for example, distances 100 then 150
        // turn 40 into 47, and 100 then 50 turn 40 into 37. The result is clamped to
        // SEAT_THUMB_NUM..ZOOM_MAX_NUM.
        if (event.getPointerCount() == 2) { 
           switch (event.getAction() & MotionEvent.ACTION_MASK) {  
		   case MotionEvent.ACTION_POINTER_DOWN:  
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				oldDist = FloatMath.sqrt(x*x + y*y);
               break;  
           case MotionEvent.ACTION_MOVE:  
        	   x = event.getX(0);  
        	   y = event.getY(0);  
        	   x = event.getX(1);  
        	   y = event.getY(1);
                //计算手指移动后的距离
        	   newDist = spacing(event);
        	   if (Math.abs(newDist - oldDist) > 10) { 
        		   float scale = newDist / oldDist;  
        		   if(scale < 1){  
        			   size -= (scale*5);
        		   }else if(scale == 1){
        			   size +=0;
        		  }else{  
        			  size += (scale*5);
        		  }  
        		  if(size >= Constant.ZOOM_MAX_NUM){
        			  size = Constant.ZOOM_MAX_NUM;
        		  }else if(size <= Constant.SEAT_THUMB_NUM){
        			  size = Constant.SEAT_THUMB_NUM;
        		  }
        		  // The layout is rebuilt whenever size differs from the previous event's size,
        		  // so every step reaches the layout and the activity; an event that leaves size
        		  // unchanged, e.g. clamped at the maximum, causes no re-layout.
        		  if(lastSize != size) {
    				  this.setLayoutParams(new RelativeLayout.LayoutParams(mCols*size,mRows*size));
    				  
    				  this.calSize(mCols*size, mRows*size);//图片变大的时候 底图变大
    				  this.init();
  					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, mRows*size);
					rowView.rowHeight = size;
					rowView.setLayoutParams(lp);
					this.invalidate();
					rowView.invalidate();
					RelativeLayout.LayoutParams lpd = new RelativeLayout.LayoutParams(10, mRows*size);
					lpd.leftMargin = mCols*size/2;
					dash.setLayoutParams(lpd);
					dash.setY(mRows*size);
					dash.invalidate();
					activity.size = size;
					// Since size is clamped to at least SEAT_THUMB_NUM, the second test holds
					// whenever state is "缩小".
					if(activity.state.equals("放大") && size >= Constant.ZOOM_MAX_NUM){
						activity.state = "缩小";
					}else if(activity.state.equals("缩小") && size >= Constant.SEAT_THUMB_NUM){
						activity.state = "放大";
					}
    			  }
        	   }
        	   
           }  
       }  
       lastSize = size;
    }
    
    /** 
     * 两点的距离 
     */  
    public float spacing(MotionEvent event) {
       // Euclidean distance between pointers 0 and 1, so the event needs two pointers.
       float x = event.getX(0) - event.getX(1);  
       float y = event.getY(0) - event.getY(1);  
       return FloatMath.sqrt(x * x + y * y);  
    }  

    /** 
     * 两点的中点 
     */  
    public void midPoint(PointF point, MotionEvent event) {    
       float x = event.getX(0) + event.getX(1);  
       float y = event.getY(0) + event.getY(1);  
       point.set(x / 2, y / 2);  
    }
    
    public void setIBtnStateListener(IBtnStateListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false passes the event on to onTouchEvent and the tap detector.
		multiTouch(event);//多点触屏
		return false;
	}
	
	 /**
	  * Returns the partner column of a tapped lover seat, or -1 if the row has no "lover" label.
	  * The first and last columns pair inward; otherwise an even count of lover cells to the left
	  * pairs rightward. For example, with lover cells in columns 1 to 4, a tap on 3 (two to the
	  * left) gives 4, and a tap on 2 gives 1.
	  */
	 private int getTheOtherLoverSeat(int row,int tx){
    	int tx2 = -1;
    	for(int i = 0; i< mCols; i++){
    		if(mStrColumns[row][i].equalsIgnoreCase("lover")){
    			if(tx ==0){
    				tx2 = 1;
    				break;
    			} else if(tx == mCols-1){
    				tx2 = mCols-2;
    				break;
    			}else{
    				if(hasLoverSeatNumsBeforeTapIndex(row,tx)%2==0){//在所选情侣座位置之前 情侣座的个数 为偶数
    					tx2 = tx+1;
    				}else{
    					tx2 = tx-1;
    				}
    				break;
    			}
    		}
    	}
    	return tx2;
    }
    
    /**
     * Every cell left of tapIndex must be non-null, since each one is compared with equals.
     */
    private int hasLoverSeatNumsBeforeTapIndex(int row, int tapIndex) {
		int loverSeatNums = 0;
		for(int i = 0; i<tapIndex; i++){
			if(mStrColumns[row][i].equals("lover")){
				loverSeatNums++;
			}
		}
		return loverSeatNums;
	}

	
    public void initCacheSeat(){
    	if(mListener != null){
    		List<Coordinate> lastSelected = new ArrayList<Coordinate>();
    		if(StringUtils.isNotBlank(selectedArgs)){
    			String[] selectedArr = selectedArgs.split("@@");
    			for (int i = 0; i < selectedArr.length; i++) {
					String[] seat = selectedArr[i].split("-");
					int sx = Integer.parseInt(seat[0]);
					int sy = Integer.parseInt(seat[1]);
					if(mColumns[sy][sx] == SEAT_UNAVAIL){
						continue;
					}
					if(sx < mColumns[0].length && sy < mColumns.length){
						mColumns[sy][sx] = SEAT_SELECT;
					}
					Coordinate co = new Coordinate(sx, sy);
					lastSelected.add(co);
					coordinates.add(co);
				}
    		}
    		StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < lastSelected.size(); i++) {
				Coordinate coor = lastSelected.get(i);
				if(i != 0){
					buffer.append("、");
				}
				if(StringUtils.isBlank(mRowids[coor.y]))
					return;
				buffer.append(mRowids[coor.y]).append("排").append(mSeatNo[coor.y][coor.x]).append("座");
			}
			if(StringUtils.isNotBlank(buffer.toString()))
				mListener.selected(buffer.toString());
			
			setPriceText();

    	}
    }

	/**
	 * The price is the seat count times gewaPrice; with goods, the rate for that count times
	 * goodsPrice is added. For example, 2 seats at 40 with rate "1" and goodsPrice 15 give 95. Any
	 * exception, such as a missing rate, leaves the text unchanged.
	 */
	private void setPriceText(){
    	if(coordinates.size() == 0){
    		activity.gewaPriceText.setText("0");
    	}else{
    		try
    		{
	    		if(activity.hasGoods){
	    			int baseAllPrice = coordinates.size() * activity.feed.gewaPrice.intValue();
	    			int goodsCount = activity.goodsPrice;
					String allPrice = ""+(baseAllPrice +  Integer.parseInt(activity.rate.get(""+coordinates.size()))*goodsCount);
					activity.gewaPriceText.setText(Utils.milePrice(allPrice, context, coordinates.size()));
	    		}else{
	    			String allPrice = ""+(coordinates.size() * activity.feed.gewaPrice.intValue());
					activity.gewaPriceText.setText(Utils.milePrice(allPrice, context, coordinates.size()));
	    		}
    		}catch(Exception e){
    		}
    	}
    }
    
    /**
     * Info dialog for the seat limit; its only button dismisses it.
     */
    private void buildAlertDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    	builder.setTitle(R.string.seat_title);
    	builder.setMessage(R.string.seat_message).setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								dialog.cancel();
							}
				});
    	builder.create().show();
    }
    

}
