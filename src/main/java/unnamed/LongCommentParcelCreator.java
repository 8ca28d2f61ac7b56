/*
 * Parcelable.Creator that rebuilds LongComment objects from a Parcel, with the interface methods
 * delegating to the typed readLongComment and newLongCommentArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrevex.xml.model.LongComment;

public final class LongCommentParcelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
        return readLongComment(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newLongCommentArray(size);
    }


    /**
     * Reads 12 values by position. flowerNum, the eighth, is an int and all others are strings,
     * including addTime and poohNum, so the parcel must hold an int at exactly that slot.
     */
    public LongComment readLongComment(Parcel in) {
        LongComment c = new LongComment();
        c.commentId = in.readString();
        c.subject = in.readString();
        c.content = in.readString();
        c.addTime = in.readString();
        c.memberId = in.readString();
        c.memberName = in.readString();
        c.headPic = in.readString();
        c.flowerNum = in.readInt();
        c.poohNum = in.readString();
        c.isbuy = in.readString();
        c.summary = in.readString();
        c.nickname = in.readString();
        return c;
    }

    /**
     * Array of null slots for Parcel to fill when reading LongComment arrays.
     */
    public LongComment[] newLongCommentArray(int size) {
        return new LongComment[size];
    }

}
