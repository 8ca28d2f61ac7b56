package com.calrevex.view;

/**
 * List列表加载监听器
 * 
 *
 */
public interface IListLoadStateListener {
	/**
	 * 显示加载更多中
	 */
	public void onShowLoading();
	
	/**
	 * 隐藏加载更多
	 */
	public void onHideLoading();
	
	/**
	 * 显示重试
	 */
	public void onShowRetry();

	/**
	 * 隐藏重试
	 */
	public void onHideRetry();

	/**
	 * 显示没有更多的数据了
	 */
	public void onShowNoResult();
}
