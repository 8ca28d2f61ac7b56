/*
 * Parcelable.Creator that rebuilds Comment objects from a Parcel; the two interface methods just
 * delegate to the typed readComment and newCommentArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrevex.util.Utils;
import com.calrevex.xml.model.Comment;

public final class CommentParcelCreator implements Parcelable.Creator {

    @Override
    public Object[] newArray(int size) {
        return newCommentArray(size);
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readComment(in);
    }

    /**
     * Returns an array of null slots of the given length, as Parcel needs when reading Comment
     * arrays.
     */
    public Comment[] newCommentArray(int size) {
        return new Comment[size];
    }

    /**
     * Reads 26 values in fixed order, all strings except addtime, a long in fifteenth place. The
     * parcel must have been written in exactly this sequence, since Parcel reads by position and a
     * missing or reordered field shifts every later one.
     */
    public Comment readComment(Parcel in) {
        // Logs once for each Comment read.
        Utils.Log("Parcelable", "createFromParcel");
        Comment c = new Comment();
        c.commentid = in.readString();
        c.body = in.readString();
        c.memberid = in.readString();
        c.nickname = in.readString();
        c.tag = in.readString();
        c.relateid = in.readString();
        c.logo = in.readString();
        c.picture = in.readString();
        c.smallpicture = in.readString();
        c.middlepicture = in.readString();
        c.tansfersmallpicture = in.readString();
        c.transfermiddlepicture = in.readString();
        c.replycount = in.readString();
        c.transfercount = in.readString();
        c.addtime = in.readLong();
        c.address = in.readString();
        c.isbuy = in.readString();
        c.transferid = in.readString();
        c.transfernickname = in.readString();
        c.transfermemberid = in.readString();
        c.transferbody = in.readString();
        c.transferpicture = in.readString();
        c.transferlogo = in.readString();
        c.pointx = in.readString();
        c.pointy = in.readString();
        c.generalmark = in.readString();
        return c;
    }
}
