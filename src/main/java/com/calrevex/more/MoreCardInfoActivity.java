/*
 * Shows a fixed info screen of four collapsible card sections and a tappable dial row. onCreate
 * sets the layout and gets the inflater before findViews and initViews run, because initViews
 * inflates each section body with it. findViews must also run before initViews, since initViews
 * uses the header and dial views that findViews looks up.
 */
package com.calrevex.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.view.ExpandableView;

public class MoreCardInfoActivity extends BaseActivity {

	private TextView topTitle;
	private Button backBtn ;
	private Button nextBtn ;
	
	private RelativeLayout llDail ;
	
	private ExpandableView subview1 ;
	private ExpandableView subview2 ;
	private ExpandableView subview3 ;
	private ExpandableView subview4 ;
	/**
	 * Set in onCreate and used only by initViews to build the section bodies.
	 */
	private LayoutInflater mInflater ;
	/**
	 * Holder reused for each section body, and each body is a new inflation, since one view
	 * instance can only sit in one parent.
	 */
	private View view ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_card_info);
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		findViews();
		initViews();
	}
	
	private void findViews() {
		backBtn = (Button)findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button)findViewById(R.id.btn_next);
		llDail = (RelativeLayout)findViewById(R.id.LLDail);
	}

	private void initViews() {
		// Both header buttons are hidden but still occupy layout space, because INVISIBLE does not
		// remove them the way GONE would.
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText("票券说明");
		nextBtn.setVisibility(View.INVISIBLE);
		
		subview1 = (ExpandableView)findViewById(R.id.subview1);
		// The four sections differ only in card drawable, title string, body strings (suffix 0 to
		// 3) and background: the first uses the top background resource and the rest use the
		// middle one.
		subview1.setViewRes(R.drawable.cardorangecard,R.string.expand_cardOrange, R.drawable.more_top_xml ,R.drawable.expand_r );
		// Inflated with a null root, so layout attributes on the XML root are not applied at
		// inflation time.
		view = mInflater.inflate(R.layout.sub_view_cardinfo, null);
		((TextView)view.findViewById(R.id.tvcardusefor)).setText(this.getString(R.string.expand_card_usefor0));
		((TextView)view.findViewById(R.id.tvcardlimit)).setText(this.getString(R.string.expand_card_limit0));

		subview1.addContentView(view);
		subview1.setSmallTitleFont();
		subview2 = (ExpandableView)findViewById(R.id.subview2);
		subview2.setViewRes(R.drawable.cardblue,R.string.expand_cardblue, R.drawable.more_middle_xml ,R.drawable.expand_r );
		view = mInflater.inflate(R.layout.sub_view_cardinfo, null);
		((TextView)view.findViewById(R.id.tvcardusefor)).setText(this.getString(R.string.expand_card_usefor1));
		((TextView)view.findViewById(R.id.tvcardlimit)).setText(this.getString(R.string.expand_card_limit1));
		subview2.addContentView(view);
		subview2.setSmallTitleFont();
		subview3 = (ExpandableView)findViewById(R.id.subview3);
		subview3.setViewRes(R.drawable.cardgreen,R.string.expand_cardgreen, R.drawable.more_middle_xml ,R.drawable.expand_r );
		view = mInflater.inflate(R.layout.sub_view_cardinfo, null);
		((TextView)view.findViewById(R.id.tvcardusefor)).setText(this.getString(R.string.expand_card_usefor2));
		((TextView)view.findViewById(R.id.tvcardlimit)).setText(this.getString(R.string.expand_card_limit2));
		subview3.addContentView(view);
		subview3.setSmallTitleFont();
		subview4 = (ExpandableView)findViewById(R.id.subview4);
		subview4.setViewRes(R.drawable.cardimax,R.string.expand_cardimax, R.drawable.more_middle_xml ,R.drawable.expand_r );
		view = mInflater.inflate(R.layout.sub_view_cardinfo, null);
		((TextView)view.findViewById(R.id.tvcardusefor)).setText(this.getString(R.string.expand_card_usefor3));
		((TextView)view.findViewById(R.id.tvcardlimit)).setText(this.getString(R.string.expand_card_limit3));
		subview4.addContentView(view);
		subview4.setSmallTitleFont();
		
		llDail.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, and the user still
				// has to place the call, so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:02100000000"));
				startActivity(intent);
			}
		});
		
	}
}
