// Stand-in for com.amap.mapapi.map.ItemizedOverlay (AMap map SDK, not served by any registry):
// an overlay of items, each drawn with the default marker standing on its point (bottom centre).
// A tap that ends on an item's marker calls onTap(index).
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.amap.mapapi.core.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** Marker size used when the default marker has none. */
	private static final int FALLBACK_MARKER_SIZE = 24;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Reads the items again through size() and createItem(). */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public Item getItem(int i) {
		return items.get(i);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || defaultMarker == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			Rect bounds = markerBounds(mapView, items.get(i));
			defaultMarker.setBounds(bounds);
			defaultMarker.draw(canvas);
		}
	}

	/** Called when a tap lands on item index. */
	protected boolean onTap(int index) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		// the last item is drawn on top, so it is hit first
		for (int i = items.size() - 1; i >= 0; i--) {
			if (markerBounds(mapView, items.get(i)).contains((int) event.getX(), (int) event.getY())) {
				return onTap(i);
			}
		}
		return false;
	}

	private Rect markerBounds(MapView mapView, Item item) {
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		int w = defaultMarker == null ? -1 : defaultMarker.getIntrinsicWidth();
		int h = defaultMarker == null ? -1 : defaultMarker.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			w = FALLBACK_MARKER_SIZE;
			h = FALLBACK_MARKER_SIZE;
		}
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}
}
