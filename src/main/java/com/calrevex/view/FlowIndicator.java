package com.calrevex.view;

import android.view.ViewGroup;

/**
 * Receives view switch events and is bound to a flow view together with its starting item index.
 */
public interface FlowIndicator extends ViewSwitchListener {

    /**
     * 设置ViewFlow,以及设置一开始显示第几个view
     * 
     * @param flowview
     *            ViewFlow
     * @param flowItemPos
     *            一开始显示的view的位置
     */
    public void setViewFlow(   ViewGroup flowview,int flowItemPos);
}
