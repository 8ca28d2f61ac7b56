/*
 * Parcelable.Creator that rebuilds MovieNews objects from a Parcel; createFromParcel and newArray
 * delegate to the typed readMovieNews and newMovieNewsArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrevex.xml.model.MovieNews;

public final class MovieNewsParcelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
        return readMovieNews(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newMovieNewsArray(size);
    }

    /**
     * Reads 16 strings by position, starting with id and ending with linksource. The parcel must
     * hold them in this exact order, since a skipped or reordered field shifts every later value.
     */
    public MovieNews readMovieNews(Parcel in) {
        MovieNews c = new MovieNews();
        c.id = in.readString();
        c.title = in.readString();
        c.summary = in.readString();
        c.logo = in.readString();
        c.smalllogo = in.readString();
        c.content = in.readString();
        c.addtime = in.readString();
        c.tag = in.readString();
        c.relatedid = in.readString();
        c.categoryid = in.readString();
        c.category = in.readString();
        c.newslabel = in.readString();
        c.author = in.readString();
        c.citycode = in.readString();
        c.clickedtimes = in.readString();
        c.linksource = in.readString();
        return c;
    }

    /**
     * Array of null slots for Parcel to fill when reading MovieNews arrays.
     */
    public MovieNews[] newMovieNewsArray(int size) {
        return new MovieNews[size];
    }
}
