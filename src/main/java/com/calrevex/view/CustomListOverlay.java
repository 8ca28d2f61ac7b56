/*
 * Draws a marker bitmap for each OverlayItem on a MapView. On a tap, it shows one shared popup
 * filled with the title and message of the MapItemStub at the same index. Tapping the popup's
 * inner layout opens UserDetailActivity with that stub's id when the id is non-null, then hides
 * the popup. Tapping elsewhere on the popup only hides it. The popup is added to the map once in
 * the constructor, then repositioned and refilled on each tap.
 */
package com.calrevex.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Projection;
import com.calrevex.unicom.R;
import com.calrevex.wala.UserDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomListOverlay extends ItemizedOverlay<OverlayItem>{
	private ArrayList<OverlayItem> itemList = null;
	private MapView mMapView;
	private Paint paint = null;
	private Bitmap map_icon = null;
	private View popupView;
	private Activity activity;
	private List<MapItemStub> stubs;
	public CustomListOverlay(Activity activity,MapView map,boolean useMapIcon) {
		// The red_dot drawable goes to ItemizedOverlay, but draw() never calls super, so only
		// map_icon is painted.
		super(activity.getResources().getDrawable(R.drawable.red_dot));
		if (!useMapIcon) {
			map_icon = BitmapFactory.decodeResource(map.getResources(), R.drawable.da_marker_red);
		}else {
			map_icon = BitmapFactory.decodeResource(map.getResources(), R.drawable.map_icon);
		}
		itemList = new ArrayList<OverlayItem>();
		paint = new Paint();
		paint.setAntiAlias(true);
		popupView = activity.getLayoutInflater().inflate(R.layout.cinema_popup, null);
		popupView.setVisibility(View.INVISIBLE);
		mMapView = map;
		mMapView.addView(popupView);
		this.activity = activity;
		popupView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupView.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void addOverlayItem(OverlayItem item) {
		itemList.add(item);
		// populate() makes the base class re-read size() and createItem(), so the new item becomes
		// drawable and tappable.
		populate(); 
	}
	
	@Override
	protected OverlayItem createItem(int i) {
	  return itemList.get(i);
	} 
	
	@Override
	public int size() {
	  return itemList.size(); 
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		
		for (int i = 0; i < size(); i++) {
			OverlayItem overLayItem = getItem(i);
			Point point = projection.toPixels(overLayItem.getPoint(), null);
			// Offsets the bitmap so that its pixel (24, 71) lands on the item's point.
			canvas.drawBitmap(map_icon, point.x - 24, point.y - 71, paint);
		}
	}
	
	/**
	 * Must be set before any tap, with one stub per item in the same order, because onTap uses one
	 * index for both lists.
	 */
	public void setStubs(List<MapItemStub> stubs) {
		this.stubs = stubs;
	}
	@Override
	protected boolean onTap(final int index) {
		OverlayItem item = itemList.get(index);
		(((TextView)popupView.findViewById(R.id.map_title))).setText(stubs.get(index).title);
		(((TextView)popupView.findViewById(R.id.map_message))).setText(stubs.get(index).message);
		RelativeLayout l = (RelativeLayout) popupView.findViewById(R.id.map_pop);
		// The listener is replaced on every tap, so a click uses the index of the most recently
		// tapped item.
		l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stubs.get(index).id != null) {
					Intent mIntent = new Intent(activity, UserDetailActivity.class);
					mIntent.putExtra("memberid", stubs.get(index).id);
					activity.startActivity(mIntent);
				}
				popupView.setVisibility(View.INVISIBLE);
			}
		});
		setLayout(item.getPoint());
		return super.onTap(index);
	}

	private void setLayout(GeoPoint geoPoint) {
		popupView.setVisibility(View.VISIBLE);
		// Anchors the popup to the tapped item's point, shifted by -1 and -171 pixels.
		MapView.LayoutParams geoLP = new MapView.LayoutParams
		(ViewGroup.LayoutParams.WRAP_CONTENT, 
		ViewGroup.LayoutParams.WRAP_CONTENT,geoPoint,
		-1, 
		-171,
		1);
		popupView.setLayoutParams(geoLP);
	}
}
