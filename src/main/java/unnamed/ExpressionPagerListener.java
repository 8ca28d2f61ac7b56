/*
 * Forwards page selections of a ViewPager to an ExpressionView: the page at the selected index in
 * view.listView, plus that index, go to viewSwitchListener if one is set. listView must hold an
 * entry for every page index.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.calrevex.view.ExpressionView;

public class ExpressionPagerListener implements ViewPager.OnPageChangeListener{
	final ExpressionView view;
	
	public ExpressionPagerListener(ExpressionView view) {
		super();
		this.view = view;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		if(view.viewSwitchListener != null)
			view.viewSwitchListener.onSwitched((View) view.listView.get(arg0), arg0);
	}
}
