/*
 * ListView adapter for cinemas. At construction it reads the last GPS location from the app
 * session. It precomputes a display distance string for each cinema, both for the initial list and
 * for pages added later. Each row is bound through a ViewHolder stored as the row's tag. A row
 * shows name, score, address, distance when known, a booking icon and a summary of movie count,
 * remaining shows and price. It also shows visited and goods icons, driven by flag strings that
 * contain "1".
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.calrevex.CalrevexApp;
import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.view.ScoreView;
import com.calrevex.xml.model.Cinema;

import java.util.List;

public class CinemaListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Cinema> cinemas;
    /**
     * Scratch fields overwritten by every getView call; they hold only the row being bound.
     */
    private ViewHolder holder;
    private Cinema cinema;
    /**
     * Set only in the constructor, so location changes after that are not reflected.
     */
    private BDLocation location;
    /**
     * Stay null when the session holds no location, and are passed to Utils.getDistance unchanged.
     */
    private Double latitude;
    private Double longitude;

    private Activity activity;

    class ViewHolder {
        TextView nameView;
        ScoreView scoreView;
        TextView addressView;
        TextView distanceView;
        ImageView bookingView;
        ImageView footView;
        TextView otherInfoView;
        LinearLayout distanceLayout;
        ImageView goodsView;
    }

    /**
     * context must be an Activity, or the cast fails; Utils.milePrice receives it later.
     */
    public CinemaListAdapter(Context context, List<Cinema> cinemas) {
        this.activity = (Activity) context;
        location = (BDLocation) CalrevexApp.getSession().get("gps_cur_location");
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
        this.cinemas = cinemas;
        // The given list is kept by reference, so addCinemas and clear also change the caller's
        // list.
        computeDistances(cinemas);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Distances are filled in before merging; if no list is held yet, the new list itself is
     * adopted.
     */
    public void addCinemas(List<Cinema> cinemas) {
        computeDistances(cinemas);
        if (this.cinemas == null) {
            this.cinemas = cinemas;
        } else {
            this.cinemas.addAll(cinemas);
        }
    }

    /**
     * Empties the held list in place, which also empties the list the caller passed in.
     */
    public void clear() {
        if (cinemas != null) {
            cinemas.clear();
        }
    }

    /**
     * Sets Cinema.showDistance from the distance in kilometres returned by Utils.getDistance.
     */
    private void computeDistances(List<Cinema> cinemas) {
        if (cinemas != null) {
            for (int i = 0; i < cinemas.size(); i++) {
                Cinema c = cinemas.get(i);
                String distanceStr = Utils.getDistance(latitude, longitude, c.pointY, c.pointX);
                // A null distance stops the whole loop, so this cinema and all later ones keep
                // their previous showDistance.
                if (distanceStr == null) {
                    return;
                } else {
                    float distance = Float.parseFloat(distanceStr);
                    // Zero gives an empty string, which getView treats as blank and hides.
                    if (distance == 0.0) {
                        c.showDistance = "";
                    } else if (distance < 1) {
                        // Under 1 km the value becomes whole metres, with the decimal part cut
                        // off: 0.25 gives "250.0", which becomes "250m".
                        String temp = distance * 1000 + "";
                        int index = temp.indexOf(".");
                        c.showDistance = temp.substring(0, index) + "m";
                    } else if (distance >= 100) {
                        c.showDistance = ">100km";
                    } else {
                        // Otherwise the float's text is followed by km, e.g. 2.5 gives "2.5km".
                        c.showDistance = distance + "km";
                    }
                }

            }
        }
    }

    @Override
    public int getCount() {
        return cinemas.size();
    }

    @Override
    public Object getItem(int position) {
        return cinemas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the holder saved as their tag, so the findViewById lookups are
        // skipped.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.movie_cinema_item_layout, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.cinema_item_name);
            holder.scoreView = (ScoreView) convertView.findViewById(R.id.cinema_item_score);
            holder.addressView = (TextView) convertView.findViewById(R.id.cinema_item_address);
            holder.distanceView = (TextView) convertView.findViewById(R.id.cinema_item_distance);
            holder.bookingView = (ImageView) convertView.findViewById(R.id.cinema_item_buy);
            holder.footView = (ImageView) convertView.findViewById(R.id.cinema_item_foot);
            holder.otherInfoView = (TextView) convertView.findViewById(R.id.cinema_item_other_info);
            holder.distanceLayout = (LinearLayout) convertView.findViewById(R.id.ll_add_distance);
            holder.goodsView = (ImageView) convertView.findViewById(R.id.cinema_item_goods);
            convertView.setTag(holder);
        }

        cinema = cinemas.get(position);

        holder.nameView.setText(cinema.cinemaName);
        holder.scoreView.setText(cinema.score);
        holder.addressView.setText(cinema.address);
        // Reset to visible first because a recycled row may still be hidden from a previous
        // cinema.
        holder.distanceLayout.setVisibility(View.VISIBLE);
        if (location != null && !StringUtils.isBlank(cinema.showDistance)) {
            holder.distanceView.setText(cinema.showDistance);
        } else {
            // INVISIBLE keeps the row's layout space, unlike GONE.
            holder.distanceLayout.setVisibility(View.INVISIBLE);
        }
        if ("1".equals(cinema.booking)) {
            holder.bookingView.setVisibility(View.VISIBLE);
        } else holder.bookingView.setVisibility(View.INVISIBLE);
        // Movie count and a space come first, then remaining shows. A slash goes before the price
        // only when a remaining count precedes it, e.g. counts 5 and 12 with a price give the
        // count part, the shows part, "/" and then the price.
        StringBuffer buf = new StringBuffer();
        if (StringUtils.isNotBlank(cinema.playmoviecount)) {
            buf.append("上映" + cinema.playmoviecount + "部");
            buf.append(" ");
        }
        if (StringUtils.isNotBlank(cinema.playitemcount)) {
            buf.append("剩余" + cinema.playitemcount + "场");
        }
        if (StringUtils.isNotBlank(cinema.priceinfo)) {
            if (StringUtils.isNotBlank(cinema.playitemcount)) {
                buf.append("/");
            }
            buf.append("￥" + Utils.milePrice(cinema.priceinfo, activity));
        }
        // Hidden when none of the three fields is present.
        if (StringUtils.isBlank(buf.toString())) {
            holder.otherInfoView.setVisibility(View.INVISIBLE);
        } else {
            holder.otherInfoView.setVisibility(View.VISIBLE);
            holder.otherInfoView.setText(buf.toString());
        }

        // Each icon is set in every branch because recycled rows carry the previous cinema's
        // visibility; any "1" in the flag shows it.
        if (!StringUtils.isBlank(cinema.hasBeenTo)) {
            if (cinema.hasBeenTo.contains("1")) {
                holder.footView.setVisibility(View.VISIBLE);
            } else {
                holder.footView.setVisibility(View.GONE);
            }
        } else {
            holder.footView.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(cinema.popcorn)) {
            if (cinema.popcorn.contains("1")) {
                holder.goodsView.setVisibility(View.VISIBLE);
            } else {
                holder.goodsView.setVisibility(View.GONE);
            }
        } else {
            holder.goodsView.setVisibility(View.GONE);
        }

        return convertView;
    }

}
