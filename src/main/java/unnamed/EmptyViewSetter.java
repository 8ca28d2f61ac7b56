/*
 * Declares one method that hands an implementer an Android View.
 */
package unnamed;

import android.view.View;

public interface EmptyViewSetter {
	public void setEmptyViewInternal(View emptyView);
}
