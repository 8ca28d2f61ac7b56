/*
 * Lets the user choose how the hot-movie list is shown, storing the choice as an int in the
 * "Calrevex" SharedPreferences file. onCreate hides the top buttons, wires the three rows and
 * marks the saved mode through getShowModel and selectedModelIcon. A tap saves the new mode with
 * updateModel, moves the check icon and closes the screen, so the stored value is read again when
 * this screen next opens.
 */
package com.calrevex.more;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.util.SharedPrefrence;

/**
 * 浏览方式
 * 
 */
public class MoreBrowseTypeActivity extends Activity implements View.OnClickListener {

	// top
	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;

	// view
	private View intelligenceModel;
	private View posterModel;
	private View listModel;

	private ImageView intelligenceIcon;
	private ImageView posterIcon;
	private ImageView listIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_browse_type);

		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);

		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.top_title_more);
		nextBtn.setVisibility(View.INVISIBLE);

		intelligenceModel = findViewById(R.id.more_browse_type_intelligence);
		posterModel = findViewById(R.id.more_browse_type_poster);
		listModel = findViewById(R.id.more_browse_type_list);

		intelligenceIcon = (ImageView) findViewById(R.id.more_browse_type_intelligence_icon);
		posterIcon = (ImageView) findViewById(R.id.more_browse_type_poster_icon);
		listIcon = (ImageView) findViewById(R.id.more_browse_type_list_icon);

		intelligenceModel.setOnClickListener(this);
		posterModel.setOnClickListener(this);
		listModel.setOnClickListener(this);
		
		// With nothing saved the mode defaults to 0, so the intelligence row is marked.
		selectedModelIcon( getShowModel());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_browse_type_intelligence:
			updateModel(0);
			selectedModelIcon(0);
			finish();
			break;
		case R.id.more_browse_type_poster:
			// The poster row stores 2 and the list row stores 1, following the value mapping below
			// rather than the order of the rows.
			updateModel(2);
			selectedModelIcon(2);
			finish();
			break;
		case R.id.more_browse_type_list:
			updateModel(1);
			selectedModelIcon(1);
			finish();
			break;
		}
	}

	// 0: intelligence, 1: list, 2: poster
	private void selectedModelIcon(int showMode) {
		// All three icons are hidden first so exactly one is visible afterwards; a value outside 0
		// to 2 marks the intelligence row.
		intelligenceIcon.setVisibility(View.INVISIBLE);
		posterIcon.setVisibility(View.INVISIBLE);
		listIcon.setVisibility(View.INVISIBLE);
		switch (showMode) {
		case 0:
			intelligenceIcon.setVisibility(View.VISIBLE);
			break;
		case 1:
			listIcon.setVisibility(View.VISIBLE);
			break;
		case 2:
			posterIcon.setVisibility(View.VISIBLE);
			break;
		default:
			intelligenceIcon.setVisibility(View.VISIBLE);			
			break;
		}
	}

	private void updateModel(int showMode) {
		SharedPreferences sp = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SharedPrefrence.HOTMOVIE_SHOW_MODE_SETTING, showMode);
		// commit writes synchronously, so the new mode is saved before finish runs.
		editor.commit();
	}
	
	private int getShowModel() {
		SharedPreferences sp = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
		
		// Returns 0 when the key has never been written.
		return sp.getInt(SharedPrefrence.HOTMOVIE_SHOW_MODE_SETTING, 0);
	}

}
