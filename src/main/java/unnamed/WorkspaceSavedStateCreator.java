/*
 * Parcelable creator for Workspace.SavedState: it rebuilds an instance with the Parcel constructor
 * and allocates typed arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrevex.view.Workspace;

public final class WorkspaceSavedStateCreator implements Parcelable.Creator<Workspace.SavedState>{

	@Override
	public Workspace.SavedState createFromParcel(Parcel source) {
		return new Workspace.SavedState(source);
	}

	@Override
	public Workspace.SavedState[] newArray(int size) {
		return new Workspace.SavedState[size];
	}

}
