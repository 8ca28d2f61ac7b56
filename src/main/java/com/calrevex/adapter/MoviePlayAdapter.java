package com.calrevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Play;

import java.util.ArrayList;
import java.util.List;

/**
 * Showtimes of one movie on one date, a row each with time, edition, hall, price and a buy
 * button. setPlayArgs names the movie and date the rows belong to; a tap on buy first asks the
 * screen whether that movie and date are still the ones shown.
 */
public class MoviePlayAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final Context context;
	private List<Play> mList;
	private String movieId;
	private String playDate;
	private PlayActionListener clickListener;

	public MoviePlayAdapter(Context context, List<Play> list, String movieLength) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount and getView never see null.
		this.mList = list == null ? new ArrayList<Play>() : list;
	}

	public void setmList(List<Play> list) {
		this.mList = list == null ? new ArrayList<Play>() : list;
	}

	/**
	 * Adds the plays whose id is not in the list yet, e.g. midnight plays fetched later.
	 */
	public void mergeList(List<Play> list) {
		if (list == null) {
			return;
		}
		// Works on a copy, so the list given earlier is left unchanged. The rows only update after
		// notifyDataSetChanged, which this method does not call.
		List<Play> merged = new ArrayList<Play>(mList);
		for (Play play : list) {
			boolean found = false;
			for (Play old : mList) {
				// A play matches only an old play with the same non-null id, so a play with a null
				// id is always added. New plays are checked against the old list only, not against
				// each other.
				if (old.id != null && old.id.equals(play.id)) {
					found = true;
					break;
				}
			}
			if (!found) {
				merged.add(play);
			}
		}
		mList = merged;
	}

	/**
	 * onBuy passes these to onClickEnabled; both are null until this is called.
	 */
	public void setPlayArgs(String movieId, String playDate) {
		this.movieId = movieId;
		this.playDate = playDate;
	}

	public void setClickListener(PlayActionListener listener) {
		this.clickListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.movie_play_list_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.play_item_time);
			holder.edition = (TextView) convertView.findViewById(R.id.play_item_edition);
			holder.room = (TextView) convertView.findViewById(R.id.play_item_room);
			holder.price = (TextView) convertView.findViewById(R.id.play_item_price);
			holder.buy = (Button) convertView.findViewById(R.id.play_item_buy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so this row's click listener keeps its own play. The listener is set again on
		// every bind because row views are reused.
		final Play play = mList.get(position);
		holder.time.setText(play.playtime);
		holder.edition.setText(play.language + " " + play.edittion);
		holder.room.setText(play.playroom);
		holder.price.setText(StringUtils.isNotBlank(play.gewaprice)
				? context.getString(R.string.play_item_price, play.gewaprice) : "");
		// A disabled button is only the visible state; onBuy checks bookability again.
		holder.buy.setEnabled(isBookable(play));
		holder.buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBuy(play);
			}
		});
		return convertView;
	}

	/**
	 * Same rule as the fling tiles: seats on sale (seatStatus "1") and a price.
	 */
	private boolean isBookable(Play play) {
		// Needs both a "1" status and a non-blank price; a null status counts as not on sale.
		return "1".equals(play.seatStatus) && StringUtils.isNotBlank(play.gewaprice);
	}

	private void onBuy(Play play) {
		if (clickListener == null) {
			return;
		}
		// The movie and date check comes first, so a row from an older selection shows the error
		// even when its play is bookable.
		if (!clickListener.onClickEnabled(movieId, playDate)) {
			// The rows are from a movie or date that is no longer selected.
			clickListener.onShowError();
		} else if (!isBookable(play)) {
			clickListener.onShowNoBuy();
		} else {
			// Called before the login check so the play is kept for an onSuccess that comes after
			// a login dialog.
			clickListener.onPrepareData(play);
			// A guest logs in first; the screen goes on with onSuccess after the login.
			if (clickListener.onCheckLogin()) {
				clickListener.onSuccess();
			} else {
				clickListener.onShowLoginDialog();
			}
		}
	}

	static class ViewHolder {
		TextView time;
		TextView edition;
		TextView room;
		TextView price;
		Button buy;
	}

	/**
	 * What a showtime screen does for the buy button of a row.
	 */
	public interface PlayActionListener {
		/** @return whether the logged-in flow may go on */
		public boolean onCheckLogin();

		/** @return whether movieId and date are still the ones on screen */
		public boolean onClickEnabled(String movieId, String date);

		/** Keeps the chosen play for onSuccess. */
		public void onPrepareData(Play play);

		public void onShowError();

		public void onShowLoginDialog();

		public void onShowNoBuy();

		/** Goes on to seat selection with the play from onPrepareData. */
		public void onSuccess();
	}

	/** The name the cinema schedule screen implements; same callbacks. */
	public interface OnPlayItemListener extends PlayActionListener {
	}
}
