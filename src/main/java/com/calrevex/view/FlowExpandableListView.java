/*
 * Extends ExpandableListView with three additions: a pinned group header drawn over the list, a
 * trigger that loads the next page at the bottom, and callbacks for scrolling and touch. On each
 * scroll or layout, the first visible flat position is unpacked into a group and a child. The
 * adapter, which must implement FlowHeaderAdapter, returns a header state for that pair, and
 * configureHeaderView uses it to place and fade the header; dispatchDraw then paints the header
 * over the rows. A tap inside the header's measured rectangle is consumed, and when group clicking
 * is on it toggles that group through the status the adapter stores. When scrolling stops with the
 * last item visible, one page load is requested. A flag then blocks further requests until
 * onShowFootLoading or onShowFootRetry clears it.
 */
package com.calrevex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import unnamed.ResourceIds;

/**
 * 带悬浮组头的ExpandableListView，支持滚动到底部时加载下一页
 * 
 *  如想要处理上拉或者下拉，请设置:FlowScrollHandler， 此时需要处理拉伸方向和当前数据的变化
 *  @see FlowScrollHandler
 * 
 * */
public class FlowExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener,
		ExpandableListView.OnGroupClickListener {
	
	/**向下拉动*/
	public static final int ACTION_MOVE_DOWN = 1;
	/**向上拉动*/
	public static final int ACTION_MOVE_UP = 2;
	
	/**滑行end*/
	public static final int SCROOL_END = 2;
	/**滑行中*/
	public static final int SCROOL_FLING = 1;
	/**滑行start*/
	public static final int SCROOL_START = 0;
	
	/** 悬浮头 */
    private View mHeaderView;

    // 当前属于FlowView中的所属的Adapter
    private FlowHeaderAdapter mAdapter;

    /** The width of the header view. */
    private int mHeaderViewWidth;

    /** The height of the header view. */
    private int mHeaderViewHeight;

    /** 悬浮头是否可见 */
    private boolean mHeaderViewVisible;

    /**
     * Group last reported to groupChanged. It starts at -1 so the first pinned group is always
     * reported, and it only changes while a handler is set.
     */
    private int lastInvisibleGroupPosition=-1; //记住上一次不可见的头
    /**  动作触发监听器 */
    private FlowScrollHandler flowScrollHandler;
    
    /** 当前顶部组的位置和child的位置 */
    private int mGroupPosition = -1;
    /**
     * Both positions are written only in onScroll and stay -1 until the first scroll callback.
     * pointerMove and scrollStateChanged pass on these last stored values.
     */
    private int mChildPosition = -1;
    
    /** 测量TouchMove */
    private float mLastMotionY = 0;
    /**
     * Minimum vertical travel in pixels, scaled for the device, before a move in onTouchEvent
     * counts as a pull.
     */
    private int mTouchSlop;
    
    private boolean isTouch = false;
    
    /**
     * Full opacity passed to configureFlowHeader. The pushed-up state scales it down in proportion
     * to how much of the header is still on screen.
     */
    private static final int MAX_ALPHA = 255;
	
	/**
	 * 为true时不再触发加载下一页
	 */
	private Boolean stopFrequentRequst= false;
	
	/**加载下一页的监听器*/
    private OnLoadNextPageListener onLoadNextPageListener;
    /**加载动画view*/
    private View mLoadingView;
    /**加载失败重试view*/
    private View mRetryView;
    
    /**
     * 设置可以进行组的点击，仅有group可以点击
     * 进行展开和关闭
     */
    private boolean groupClickEnable= false;
    
    /**
     * A null listener turns paging off. onScrollStateChanged calls it when the list comes to rest
     * at its end.
     */
    public void setOnLoadNextPageListener(OnLoadNextPageListener onLoadNextPageListener) {
		this.onLoadNextPageListener = onLoadNextPageListener;
	}
    
    /**
     * 滑行触发器，处理滑行的操作状态
     * 
     * @param flowScrollHandler
     */
    public void setFlowScrollHandler(FlowScrollHandler flowScrollHandler) {
		this.flowScrollHandler = flowScrollHandler;
	}

    /**
     * @param context
     * @param attrs
     */
    public FlowExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        // The view registers itself as its own scroll and group-click listener. Replacing either
        // listener elsewhere stops header updates or the group toggling.
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }
    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public FlowExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    /**初始化*/
    private void init(Context context,AttributeSet attrs){
    	this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    	TypedArray a= context.obtainStyledAttributes(attrs,
				ResourceIds.AttrStyleables.FlowExpandableListView);
    	// Index 0 of the styleable array is the group-click switch. It defaults to false, and then
    	// group clicks are consumed without toggling anything.
    	this.groupClickEnable= a.getBoolean(0,false);
    }
    
    
    /**
     * Set PinnedHeaderView.
     * 
     * @param view
     * 			The PinnedHeaderView will be shown when scrolling the
     * 			ListView.
     */
    public void setHeaderView(View view) {
    	
        mHeaderView = view;

        //ListView和GridView默认会有FadingEdgeLength(边角上会有半透明黑色)，
        mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        // The new layout pass runs onMeasure, which measures the header and caches its width and
        // height for layout and hit testing.
        requestLayout();
    }

    /**
     * 整个悬浮头，点击事件
     *  */
    private void headerViewClick(){
    	
    	// The header always shows the group of the first visible row, so that group is the one
    	// toggled.
    	int firstPos = getFirstVisiblePosition();
    	long elp = getExpandableListPosition(firstPos);
        int groupPos = ExpandableListView.getPackedPositionGroup(elp);
        // Status 1 means expanded. Any other value counts as collapsed, so the click expands the
        // group.
        int status= mAdapter.getGroupClickStatus(groupPos);
        if(status== 1){//如果是展开状态，点击后关闭
        	collapseGroup(groupPos);
        	mAdapter.setGroupClickStatus(groupPos, 0);
        }else{
        	expandGroup(groupPos);
        	mAdapter.setGroupClickStatus(groupPos, 1);
        }
        // Puts the toggled group's row at the top, so the header stays on the same group after the
        // list changes height.
        setSelectedGroup(groupPos);
    }
    
    private float mDownX;
	private float mDownY;
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// While the header is hidden, every event goes straight to the list.
    	if(!mHeaderViewVisible){
    		return super.onTouchEvent(event);
    	}
    	switch (event.getAction()) {
	    	case MotionEvent.ACTION_DOWN: {
	    		this.isTouch= true;
	    		this.mLastMotionY = event.getY();
	    		mDownX= event.getX();
				mDownY= event.getY();
				// Coordinates are relative to the view, so the header rectangle runs from the
				// top-left corner to the measured size. Consuming the press stops the row
				// underneath from reacting to it.
				if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
					return true;
				}
	    		break;
	    	}
	    	case MotionEvent.ACTION_MOVE:{
	    		this.isTouch= true;
	    		final float y = event.getY();
				// 若移动的纵坐标大于getScaledTouchSlop()表示移动了 
				boolean yMoved = (int) Math.abs(y - mLastMotionY) > mTouchSlop; 
				if (yMoved) {

					// A finger moving down the screen gives a larger y and is reported as
					// ACTION_MOVE_DOWN.
					if (y > mLastMotionY) {
						//向下拉
						if (flowScrollHandler!= null) {
							flowScrollHandler.pointerMove(ACTION_MOVE_DOWN, mGroupPosition, mChildPosition);
						}
					}
					else if (y < mLastMotionY) {
						//向上拉
						if (flowScrollHandler!=null) {
							flowScrollHandler.pointerMove(ACTION_MOVE_UP, mGroupPosition, mChildPosition);
						}
					}

					// The reference y only advances once the slop is passed, so small moves add
					// up. With a slop of 8, two moves of 5 px give a single report at 10 px.
					mLastMotionY = y; 

				}
	    	}
	    	break;
	    	case MotionEvent.ACTION_UP:{
	    		this.isTouch= false;
	    		float upX = event.getX();
	            float upY = event.getY();
	            float deltaX = Math.abs(upX - mDownX);
	            float deltaY = Math.abs(upY - mDownY);
	            // 在悬浮头范围内抬起时消费该事件
	            if (upX <= mHeaderViewWidth && upY <= mHeaderViewHeight) {
		            // A release inside the header counts as a header tap only if the press was
		            // also inside it. A press elsewhere falls through to the list.
		            if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight
		            		&& deltaX <= mHeaderViewWidth && deltaY <= mHeaderViewHeight) {
		            	if(mHeaderView!= null){
		            		// With group clicking off, the tap is still consumed, so the header
		            		// takes taps without toggling.
		            		if(groupClickEnable) headerViewClick();
	            			 return true;
		            	}
	                    return true;
	                }
	            }
	    	}
	    	break;
	    	default:break;
    	}
    	return super.onTouchEvent(event);
    }
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
    	super.setAdapter(adapter);
    	// Every adapter given to this view must implement FlowHeaderAdapter. The header state and
    	// the group-click status both come from it.
    	mAdapter= (FlowHeaderAdapter)adapter;
    }
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
    		int groupPosition, long id) {

    	// Returning true always stops ExpandableListView's own toggling. Groups therefore open or
    	// close only here, only when groupClickEnable is set, and only for stored status 0 or 1.
    	if(this.groupClickEnable){
    		 if(mAdapter.getGroupClickStatus(groupPosition)== 0){
   	      		mAdapter.setGroupClickStatus(groupPosition, 1);
   	      		parent.expandGroup(groupPosition);
   	      	}else if(mAdapter.getGroupClickStatus(groupPosition)== 1){
   	      		mAdapter.setGroupClickStatus(groupPosition, 0);
   	      		parent.collapseGroup(groupPosition);
   	      	}
    	}
      /**方法返回true，则点击事件被消费*/
      return true;
     }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is not a child of the list, so it is measured here with the list's own
            // specs. onLayout, configureHeaderView and the touch hit tests reuse its size.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }
    /**
     * Header state from the previous layout. The header is laid out at the top again only when
     * this state changes.
     */
    private int mOldState = -1;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	// The header is matched to the content after every layout, even without a scroll callback,
    	// for example after a group expands.
    	long pos = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = getPackedPositionGroup(pos);
        int childPosition = getPackedPositionChild(pos);
    	// Without an adapter the old state is kept, so the block below is skipped.
    	int state = mAdapter != null ? mAdapter.getFlowHeaderState(groupPosition, childPosition) : mOldState;
    	 if (mHeaderView != null && mAdapter != null && state != mOldState) {
    		 mOldState = state;
    		 mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
    	 }
        configureHeaderView(groupPosition, childPosition);
    }

    /**
     * 根据第一个可见的item状态配置悬浮头：
     * 不可见时隐藏；稳定状态时放在顶部；被推上去时移动位置并调整透明度。
     * 尺寸采用<em>onMeasure</em>中测量的高度宽度
     * 
     * @param firstVisibleGroupPosition
     * 			第一个可见item所在的组
     * @param firstVisibleChildPosition
     * 			第一个可见item在组里面的位置
     */
    public void configureHeaderView(int firstVisibleGroupPosition, int firstVisibleChildPosition) {
        // Nothing changes without a header, an adapter or at least one group. The header keeps its
        // previous visibility.
        if (mHeaderView == null || mAdapter == null
                || ((ExpandableListAdapter)mAdapter).getGroupCount() == 0) {
            return;
        }

        int state = mAdapter.getFlowHeaderState(firstVisibleGroupPosition, firstVisibleChildPosition);

        /**悬浮头展示*/
        switch (state) {

        /**不展示悬浮头*/
        case FlowHeaderAdapter.PINNED_HEADER_GONE: {
        	// Hiding only stops dispatchDraw from painting the header, and onTouchEvent then
        	// passes every touch to the list.
        	mHeaderViewVisible= false;
            break;
        }

        /**展示悬浮头在顶部*/
        case FlowHeaderAdapter.PINNED_HEADER_VISIBLE: {
        	// The adapter fills the header with the first visible group's content at full opacity.
        	mAdapter.configureFlowHeader(mHeaderView, firstVisibleGroupPosition, firstVisibleChildPosition, MAX_ALPHA);

            // groupChanged fires once each time the pinned group changes, not on every scroll
            // step.
            if (lastInvisibleGroupPosition != firstVisibleGroupPosition) {
            	if(flowScrollHandler!=null){
            		lastInvisibleGroupPosition = firstVisibleGroupPosition;
            		flowScrollHandler.groupChanged(firstVisibleGroupPosition);
            	}
            }
            // The header is laid out again only if an earlier push left it off the top, which
            // avoids a layout on every scroll.
            if (mHeaderView.getTop() != 0) {
                mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            }
            mHeaderViewVisible = true;	//可见
            break;
        }

        /**顶部悬浮头上下过渡*/
        case FlowHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
        	//当前第一个可见的位置的view
        	View firstView = getChildAt(0);
        	// The first visible row's bottom edge decides how far the header slides up.
        	int bottom = firstView.getBottom();
        	int headerHeight = mHeaderView.getHeight();
        	int y;
        	int alpha;
        	//第一个可见项的底部小于头的高度时
        	if (bottom < headerHeight) {
        		// Example: for a 100 px header and a row bottom at 40, y is -60, so the header
        		// sits 60 px above the top, and alpha is 255 * 40 / 100 = 102.
        		y = (bottom - headerHeight);
        		alpha = MAX_ALPHA
        				* (headerHeight + y) / headerHeight; 	//头需要调整下透明度，增加动画效果
        	} else {
        		y = 0;
        		alpha = MAX_ALPHA;
        	}
        	mAdapter.configureFlowHeader(mHeaderView, firstVisibleGroupPosition, firstVisibleChildPosition, alpha);
        	//当前变化的item发生改变，需要重新调整
        	if (lastInvisibleGroupPosition != firstVisibleGroupPosition) {
        		if(flowScrollHandler!=null){
        			lastInvisibleGroupPosition = firstVisibleGroupPosition;
        			flowScrollHandler.groupChanged(firstVisibleGroupPosition);
        		}
            }
        	//位置不一样，更换位置
        	if (mHeaderView.getTop() != y) {
        		// Moves the top to y while keeping the measured height.
        		mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
        	}
            mHeaderViewVisible = true;	//可见
            break;
        }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows, so it covers them, at the position set in
        // configureHeaderView.
        super.dispatchDraw(canvas);
        if(mHeaderViewVisible){
        	drawChild(canvas, mHeaderView, getDrawingTime());	
        }
    }
    
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    	// firstVisibleItem is a flat position that includes group rows. Unpacking gives the group
    	// and the child, and the child is -1 when the row is a group.
    	if (firstVisibleItem >= 0) {
            // 更新悬浮头
    		long pos = getExpandableListPosition(firstVisibleItem);
    		int groupPosition = getPackedPositionGroup(pos);
    		int childPosition = getPackedPositionChild(pos);
    		mGroupPosition= groupPosition;
    		mChildPosition= childPosition;
    		configureHeaderView(groupPosition, childPosition);
        	if(flowScrollHandler!=null){
        		flowScrollHandler.scroll(mGroupPosition, mChildPosition);
        	}
        }
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only IDLE and TOUCH_SCROLL reach the handler, as SCROOL_END and SCROOL_START. Flinging
		// is not reported.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if(flowScrollHandler!= null){
    			flowScrollHandler.scrollStateChanged(SCROOL_END, mGroupPosition, mChildPosition);
    		}
			// 当不滚动时
			synchronized (stopFrequentRequst) {
				if(stopFrequentRequst){
					break;
				}
				if(onLoadNextPageListener!= null){
					// A load is requested only when scrolling stops with the last item, footer
					// included, on screen. The flag is then set, so further idle stops at the bottom
					// ask for nothing until onShowFootLoading or onShowFootRetry clears it.
					if(this.getLastVisiblePosition()>= this.getCount()-1){
						stopFrequentRequst= true;
						onLoadNextPageListener.onLoad();
					}
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    		if(flowScrollHandler!=null){
    			flowScrollHandler.scrollStateChanged(SCROOL_START, mGroupPosition, mChildPosition);
    		}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 当无数据后
	 * 必须要调整
	 */
	public void onAllFootView() {
		
		// Sets the flag and removes both footers, so no page is requested until onShowFootLoading
		// or onShowFootRetry clears the flag.
		this.stopFrequentRequst= true;
		
		if(mLoadingView != null){
			this.removeFooterView(mLoadingView);			
		}
		if(mRetryView!= null){
			this.removeFooterView(mRetryView);
		}
		
	}
	
	/**
	 * 隐藏等待view
	 */
    public void onHideFootLoading(){
    	// Also blocks further loads. Showing a footer again is what turns paging back on.
    	this.stopFrequentRequst= true;
    	
    	if(mLoadingView!= null){
    		this.removeFooterView(mLoadingView);
    	}
    }
    
	/**
	 * 显示等待view
	 */
    public void onShowFootLoading(){
    	// Clearing the flag lets the next idle stop at the bottom request another page.
    	this.stopFrequentRequst= false;
    	if(mLoadingView!=null){
    		// Existing footers are removed first, so the loading footer is neither added twice nor
    		// shown next to the retry footer.
    		if(this.getFooterViewsCount()> 0){
    			this.removeFooterView(mLoadingView);
    			this.removeFooterView(mRetryView);
    		}
    		this.addFooterView(mLoadingView);
    	}
    }

	/**
     * 隐藏重试View，并停止加载下一页
	 */
    public void onHideFootRetry(){
    	this.stopFrequentRequst= true;
    	
    	if(mRetryView!= null){
    		this.removeFooterView(mRetryView);
    	}
    }
    
    /**
	 * 显示重试view
	 */
    public void onShowFootRetry(){
    	// Turns paging back on and leaves the retry footer as the only one of the pair shown.
    	this.stopFrequentRequst= false;
    	
    	if(mRetryView!=null){
    		if(this.getFooterViewsCount()> 0){
    			this.removeFooterView(mLoadingView);
    			this.removeFooterView(mRetryView);
    		}
    		this.addFooterView(mRetryView);
    	}
    }
    
    /**
     * 等待view
     * 
     * @param footview
     */
    public void addFootLoadingView(View footview){
    	// Unlike the retry view, the loading view is added to the list at once and kept for later
    	// removal.
    	this.addFooterView(footview);
    	this.mLoadingView= footview;
    }
    
    /**
     * 等待失败view<em>重试</em>
     * 
     * @param footview
     */
    public void addFootRetryView(View footview){
    	// The retry view is only stored here. It appears when onShowFootRetry adds it.
    	this.mRetryView= footview;
    }
    
	/**
	 * Positions come from onScroll as group and child indexes, with -1 for a group row. Direction
	 * values are ACTION_MOVE_DOWN or ACTION_MOVE_UP, and status values are SCROOL_START or
	 * SCROOL_END.
	 */
	public interface FlowScrollHandler {
		
		/**
		 * 滑动
		 * 
		 * @param firstVisibleGroupPosition
		 * 			当前itemChild在那个group的第一个item展示
		 * @param firstVisibleChildPosition
		 * 			当前的textView 在每个group下的第几个child位
		 * */
		public void scroll(int firstVisibleGroupPosition, int firstVisibleChildPosition);
		
		/**
		 * 当前<em>PinnedHeaderView</em>,移动到那个组
		 * 
		 * @param firstVisibleGroupPosition
		 * 			移动的组的位置
		 * */
		public void groupChanged(int firstVisibleGroupPosition);
		
		/**
		 * 手指移动的-
		 * @param direction
		 * 			当前在屏幕上的移动轨迹
		 * @param firstVisibleGroupPosition
		 * 			当前itemChild在那个group的第一个item展示
		 * @param firstVisibleChildPosition
		 * 			当前的textView 在每个group下的第几个child位
		 * */
		public void pointerMove(int direction, int firstVisibleGroupPosition, int firstVisibleChildPosition);
		
		/**状态改变
		 * 
		 * @param status
		 * 			滚动状态
		 * @param firstVisibleGroupPosition
		 * 			当前itemChild在那个group的第一个item展示
		 * @param firstVisibleChildPosition
		 * 			当前的textView 在每个group下的第几个child位
		 * 
		 * */
		public void scrollStateChanged(int status, int firstVisibleGroupPosition, int firstVisibleChildPosition);
	}
    
    /**
     * 继承ExpandableListAdapter的子类需要实现的接口，
     * 用来控制悬浮头的展示
     */
    public interface FlowHeaderAdapter {

        /** 
		 * 配置悬浮头的展示
		 * 
		 * @param header
		 *              组的悬浮头
		 * @param groupPosition
		 *              组的位置
		 * @param childPosition
		 *              child在组里面的位置
		 * @param alpha
		 *              透明度
		 */
        void configureFlowHeader(View header, int groupPosition,
                int childPosition, int alpha);

        /**
         * 三个状态
         * 
         * 控制悬浮头是否展示
		 * 
         * @param groupPosition
         * 			组位置
         * @param childPosition
         * 			child在组里面的位置
         * @return PINNED_HEADER_GONE,PINNED_HEADER_VISIBLE,PINNED_HEADER_PUSHED_UP
         */
        int getFlowHeaderState(int groupPosition, int childPosition);

        /**
         * 当前组的点击状态
         * 
         * @param groupPosition
         * 			组的位置
         * @return 	1 展开, 0 收起
         */
        int getGroupClickStatus(int groupPosition);
        
        /**
         * 设置当前组点击的状态
         * 
         * @param groupPosition
         * 			组的位置
         * @param status
         * 			1 展开, 0 收起
         */
        void setGroupClickStatus(int groupPosition, int status);

        /**
         * 悬浮头不可见
         */
        int PINNED_HEADER_GONE = 0x00;

        /**
         * 悬浮头稳定状态，这时候只需要更新内容，其它位置已经ok
         */
        int PINNED_HEADER_VISIBLE = 0x01;

        /**
         * 悬浮头被推上去的过渡状态
         */
        int PINNED_HEADER_PUSHED_UP = 0x02;
    }
    
    
    /**滚动到底部时"加载下一页"的监听器*/
    public interface OnLoadNextPageListener{
    	/**加载下一页数据*/
    	public void onLoad();
    }
    
}
