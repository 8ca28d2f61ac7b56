/*
 * A city picker that shows cities grouped under letters, with the GPS-located city as a header
 * row, a letter side bar, and a search box backed by a separate flat list. City data comes from
 * CityDao, or from Constant.LOCALCITY when the store is empty. It reloads when a
 * "notice_updated_all_citys" broadcast arrives, and a "notice_change" broadcast refreshes the GPS
 * header through the handler. Typing posts SEARCH_CITY messages to a CitySettingHandler. Picking a
 * city from either list or the GPS header goes through setResult(String, String). That method
 * saves the choice to the session and preferences, sets result 10, broadcasts
 * "change_setting_change" and posts CHANGE_PAGE after 100 ms. The floating letter overlay and the
 * receiver are added in onCreate and removed in onDestroy. Static accessors take an instance and
 * expose its handler, adapter, overlay and private methods outside the class.
 */
package com.calrevex.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;
import com.calrevex.view.FlowExpandableListView;
import com.calrevex.view.LetterSideView;
import com.calrevex.xml.model.City;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import unnamed.CityAdapter;
import unnamed.CityDao;
import unnamed.CityListAdapter;
import unnamed.CitySettingHandler;
import unnamed.CitySettingPointListener;

public class CitySettingActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, FlowExpandableListView.FlowScrollHandler {
    /**
     * The message codes posted by this class and SHOW_LOCKER, SHOW_VIEW_PY and SHOW_VIEW_UP use
     * the distinct values 0 through 6, so one handler can tell them apart.
     */
    private final static int LOAD_DATAS = 5;
    private static final int SEARCH_CITY = 6;
    private final int HANDLER_CHANGE_GPSCITY = 0x0;
    private final int CHANGE_PAGE = 0X1;
    private Button backBtn;
    private Button nextBtn;
    private ListView searchListView;
    private TextView titleTxt;
    private TextView txtOverlay; // 字母提示浮层
    private WindowManager.LayoutParams lp; // 字母提示浮层的布局参数
    private BroadcastReceiver receiver;
    private Timer lockTimer;
    public final static int SHOW_VIEW_PY = 0x3;
    public final static int SHOW_VIEW_UP = 0x4;
    private static final int TIMER_HIDE_TIME = 2000;
    private static final int THREAD_HIDE_TIME = 1500;
    private static final int SHOW_LOCKER = 0x2;
    private EditText searchCityEdit;
    private CityDao cityService;
    private CityAdapter searchCityAdapter;
    private TextView gpsCity;
    private TextView gpsCityHit;
    private ImageView gpsCityCheck;
    private String cityname; // gps城市
    private View expandLayout;
    private LayoutInflater mInflater;
    private FlowExpandableListView expandListView;
    private CityListAdapter expandAdapter;
    private View citysHeaderView;
    private LetterSideView letterSideView;
    /**
     * Taken from the "fromWhere" intent extra; the value "needtohotmovie" hides the back button in
     * initViews.
     */
    private String fromwhere;

    /**
     * Read by HideOverlayRunnable to decide whether to hide the letter overlay.
     */
    private int scrollState;
    private boolean isLastVisible = false;

    /**
     * 隐藏字母提示浮层的任务
     */
    private HideOverlayRunnable disapearThread = new HideOverlayRunnable();

    @Override
    protected boolean enableGps() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_view);
        mInflater = getLayoutInflater();
        fromwhere = this.getIntent().getStringExtra("fromWhere");

        // 悬浮图层
        txtOverlay = (TextView) mInflater.inflate(R.layout.city_char_hint, null);
        // The overlay starts hidden and is only later made visible, so adding it to the window
        // shows nothing yet.
        txtOverlay.setVisibility(View.INVISIBLE);

        // Not focusable and not touchable, so the overlay takes neither key focus nor touches, and
        // these reach the list beneath it.
        lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);

        // 将txtOverlay添加到当前窗体上
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(txtOverlay, lp);

        IntentFilter filter = new IntentFilter();
        filter.addAction("notice_change");// 定位城市改变提醒
        filter.addAction("notice_updated_all_citys");// 最新城市列表已加载
        // A GPS change is passed on through the handler, while a new city list calls loadDatas
        // directly; onReceive of a receiver registered this way runs on the main thread.
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("notice_change".equals(action)) {
                    getHandler(CitySettingActivity.this).sendEmptyMessage(HANDLER_CHANGE_GPSCITY);
                } else if ("notice_updated_all_citys".equals(action)) {
                    loadDatas(); // 开始加载数据
                }
            }
        };
        // Paired with unregisterReceiver in onDestroy.
        this.registerReceiver(receiver, filter);

        // findViews must run first because initViews and initData use the views it assigns.
        // initData also creates expandAdapter, which LOAD_DATAS needs.
        findViews();
        initViews();
        initData();
    }

    private void findViews() {
        this.titleTxt = (TextView) this.findViewById(R.id.top_title);
        this.nextBtn = (Button) this.findViewById(R.id.btn_next);
        this.backBtn = (Button) this.findViewById(R.id.btn_back);
        this.searchCityEdit = (EditText) this.findViewById(R.id.city_search_edit);
        this.expandLayout = this.findViewById(R.id.expand_list_layout);
        this.searchListView = (ListView) this.findViewById(R.id.city_search_list);
        // Depends on searchCityAdapter, which searchEditChanged creates on the first non-empty
        // search.
        this.searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                City city = (City) searchCityAdapter.getItem(position);
                if (city != null) {
                    setResult(city.cityname, city.citycode);
                }
            }
        });

        this.expandListView = (FlowExpandableListView) this.findViewById(R.id.city_expandable_listview);
        this.letterSideView = (LetterSideView) this.findViewById(R.id.city_letter_side_view);
        // GPS定位城市的header
        this.citysHeaderView = mInflater.inflate(R.layout.city_gps, null);
        this.gpsCity = (TextView) citysHeaderView.findViewById(R.id.gps_city_name);
        this.gpsCityHit = (TextView) citysHeaderView.findViewById(R.id.gps_city_hit);
        this.gpsCityCheck = (ImageView) citysHeaderView.findViewById(R.id.gps_city_check);
    }

    private void initData() {
        // Clicks on the GPS header reach onClick, which handles them in its city_gps_layout case.
        citysHeaderView.setOnClickListener(this);
        // Added before setAdapter below; older ListView versions reject headers added once an
        // adapter is set.
        this.expandListView.addHeaderView(citysHeaderView);

        letterSideView.setPointListener(pointListener);

        // The session's current city code marks the selected row in the grouped list.
        String city_code = (String) this.getAppSession().get("city_code");

        searchCityEdit.addTextChangedListener(new TextWatcher() {

            // Every edit posts SEARCH_CITY with the trimmed, lowercased text as obj; for example,
            // "  Bei " is sent as "bei".
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Message msg = getHandler(CitySettingActivity.this).obtainMessage(SEARCH_CITY);
                String value = s.toString().trim().toLowerCase();
                msg.obj = value;
                getHandler(CitySettingActivity.this).sendMessage(msg);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

            }
        });
        searchCityEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opening the search list clears results left from an earlier search before
                // anything new is typed.
                if (searchListView.getVisibility() != View.VISIBLE) {
                    if (searchCityAdapter != null) {
                        searchCityAdapter.clearCities();
                    }
                    searchListView.setVisibility(View.VISIBLE);
                    expandLayout.setVisibility(View.GONE);
                }
            }
        });

        this.expandAdapter = new CityListAdapter(this, expandListView);
        this.expandAdapter.setSelectedCode(city_code);
        this.expandListView.setAdapter(expandAdapter);

        this.expandListView.setOnChildClickListener(CitySettingActivity.this);
        this.expandListView.setFlowScrollHandler(this);
        // 开始加载数据
        handler.sendEmptyMessage(LOAD_DATAS);
        // Queued after LOAD_DATAS, so the list load is handled before the GPS header is filled in.
        handler.sendEmptyMessage(HANDLER_CHANGE_GPSCITY);
    }

    private LetterSideView.PointListener pointListener = new CitySettingPointListener(CitySettingActivity.this);
    
    /**
     * Position 0 scrolls to the top, where the GPS header sits; any other value selects that
     * group.
     */
    private void selectedExpandListGroup(int position) {
        if (position == 0) {
            this.expandListView.setSelection(0);
        } else {
            this.expandListView.setSelectedGroup(position);
        }

    }

    /**
     * 按字母取得分组位置，该字母没有分组时取前一个字母的分组
     */
    private int getPositionByLetter(int position) {
        // If the letter has no group, the method recurses on the previous letter. For example, if
        // index 3 has none and index 2 maps to group 1, the result is 1. If the walk drops below
        // index 0, the result is -1.
        if (position >= 0 && position < LetterSideView.letters.length) {
            String letter = LetterSideView.letters[position];
            int groupPosition = this.expandAdapter.indexOfLetter(letter);
            if (groupPosition == -1) {
                position = position - 1;
                return this.getPositionByLetter(position);
            } else {
                return groupPosition;
            }
        }
        return -1;
    }

    private void searchEditChanged(String keyStr) {
        // Null is ignored. An empty key empties the results but leaves the search list showing.
        if (keyStr != null) {
            if (keyStr.length() != 0) {
                // 根据查询关键字搜索对应的城市
                List<City> searchedCities = new ArrayList<City>();
                for (City city : expandAdapter.getAllCities()) {
                    // A city matches when its name contains the key or compareInitials accepts it.
                    if (city.cityname.indexOf(keyStr) >= 0 || city.compareInitials(keyStr)) {
                        searchedCities.add(city);
                    }
                }

                // The adapter is created on the first non-empty search and gets the session's
                // selected code; later searches only swap its list.
                if (searchCityAdapter == null) {
                    searchCityAdapter = new CityAdapter(getApplicationContext(), searchedCities);
                    String city_code = (String) this.getAppSession().get("city_code");
                    searchCityAdapter.setSelectedCode(city_code);
                    searchListView.setAdapter(searchCityAdapter);
                } else {
                    searchCityAdapter.replaceCities(searchedCities);
                    searchCityAdapter.notifyDataSetChanged();
                }
                searchListView.setVisibility(View.VISIBLE);
                expandLayout.setVisibility(View.GONE);
            } else {
                if (searchCityAdapter != null) {// 否则清空结果
                    searchCityAdapter.clearCities();
                }
            }
        }
    }
    private void loadDatas() {
        this.cityService = CityDao.getInstance(getApplicationContext());
        List<City> allcitys = this.cityService.getAll();
        List<City> cities = null;
        // A null or empty store falls back to LOCALCITY, and each row supplies the four City
        // constructor arguments in column order.
        if (allcitys == null || allcitys.size() == 0) {
            cities = new ArrayList<City>();
            String[][] localcity = Constant.LOCALCITY;
            for (int i = 0; i < localcity.length; i++) {
                cities.add(new City(localcity[i][0], localcity[i][1], localcity[i][2], localcity[i][3]));
            }
        } else {
            cities = allcitys;
        }
        this.expandAdapter.setCities(cities);
        this.expandAdapter.notifyDataSetChanged();
        // 默认展开所有分类
        for (int i = 0; i < this.expandAdapter.getGroupCount(); i++) {
            this.expandAdapter.setGroupClickStatus(i, 1);
            this.expandListView.expandGroup(i);
        }
    }

    /**
     * 更改gps定位名称
     */
    private void changeGPSCityName() {
        this.cityname = (String) this.getAppSession().get("gps_cityname");
        // The check mark is hidden on each refresh and shown again only when the GPS header is
        // tapped with a usable city.
        gpsCityCheck.setVisibility(View.GONE);
        // A null or empty GPS name blanks the name and shows the no_gps_message hint.
        if (StringUtils.isEmpty(this.cityname)) {
            gpsCity.setText("");
            gpsCityHit.setText(R.string.no_gps_message);
        } else {
            gpsCity.setText(this.cityname);
            gpsCityHit.setText("当前定位城市");
        }
    }

    private void initViews() {
        this.titleTxt.setText(getResources().getString(R.string.changecity));
        this.nextBtn.setVisibility(View.GONE);

        if ("needtohotmovie".equals(fromwhere)) {
            this.backBtn.setVisibility(View.GONE);
        }
        this.backBtn.setText("取消");
        this.backBtn.setOnClickListener(this);
    }

    /**
     * This overload is separate from Activity.setResult(int), which it calls below with 10.
     */
    private void setResult(String cityname, String city_code) {
        // Only lists that are showing get the new highlight.
        if (expandListView.getVisibility() == View.VISIBLE) {
            this.expandAdapter.setSelectedCode(city_code);
            this.expandAdapter.notifyDataSetChanged();
        }
        if (searchListView.getVisibility() == View.VISIBLE) {
            this.searchCityAdapter.setSelectedCode(city_code);
            this.searchCityAdapter.notifyDataSetChanged();
        }
        // Written both to the session and to the "Calrevex" preferences; commit writes
        // synchronously.
        this.getAppSession().put("city_code", city_code);
        this.getAppSession().put("city_name", cityname);
        // Written both to the session and to the "Calrevex" preferences; commit writes
        // synchronously.
        SharedPreferences.Editor editor = getSharedPreferences("Calrevex", MODE_PRIVATE).edit();
        editor.putString("city_code", city_code);
        editor.putString("city_name", cityname);
        editor.commit();
        this.setResult(10);
        this.sendBroadcast(new Intent().setAction("change_setting_change"));
        // A static flag set for code elsewhere to read after the change.
        Constant.SELECTED_CHANGE_CITY = true;
        // CHANGE_PAGE is posted 100 ms later, so the highlight refresh and broadcast go out before
        // the handler acts on it.
        handler.sendEmptyMessageDelayed(CHANGE_PAGE, 100);
    }

    /**
     * Created at construction, before onCreate, so it exists when initData and the receiver first
     * post to it.
     */
    private Handler handler = new CitySettingHandler(CitySettingActivity.this);
    
    /**
     * These FlowScrollHandler callbacks are kept empty here.
     */
    public void scrollStateChanged(int position, int scrollState, int visibleItemCount) {
    }

    public void groupChanged(int groupPosition) {
    }

    public void scroll(int firstVisiblechild, int childCount) {
    }

    public void pointerMove(int offsetX, int offsetY, int keyCode) {
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        City city = this.expandAdapter.getCity(groupPosition, childPosition);
        if (city != null) {
            this.setResult(city.cityname, city.citycode);
        }
        // Returning false leaves the click unconsumed after the selection is saved.
        return false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.city_gps_layout:
                String gpscity = (String) this.getAppSession().get("gps_cityname");
                String gpscitycode = (String) this.getAppSession().get("gps_citycode");
                // Both the GPS name and code must be non-empty; otherwise the tap does nothing.
                if (StringUtils.isNotEmpty(gpscity) && StringUtils.isNotEmpty(gpscitycode)) {
                    gpsCityCheck.setVisibility(View.VISIBLE);
                    this.setResult(gpscity, gpscitycode);
                }
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while searching clears the query, which posts an empty SEARCH_CITY and so empties
        // the results, then returns to the grouped list. It consumes the key instead of finishing
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.searchListView.getVisibility() == View.VISIBLE) {
            this.searchCityEdit.setText("");
            this.searchListView.setVisibility(View.GONE);
            this.expandLayout.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).removeView(this.txtOverlay);
        // Matches the registerReceiver in onCreate.
        this.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Run as disapearThread to hide the letter overlay.
     */
    class HideOverlayRunnable implements Runnable {
        private HideOverlayRunnable() {
        }

        public void run() {
            // 隐藏
            if (CitySettingActivity.this.scrollState == 2) {
                // Hides the overlay only when scrollState equals 2; any other state leaves it as
                // it is.
                getOverlayView(CitySettingActivity.this).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * These static helpers take an activity instance and reach its private fields and methods on
     * its behalf.
     */
    public static Handler getHandler(CitySettingActivity inst) {
        return inst.handler;
    }

    public static void selectExpandListGroup(CitySettingActivity inst, int position) {
        inst.selectedExpandListGroup(position);
    }

    public static void onSearchTextChanged(CitySettingActivity inst, String keyStr) {
        inst.searchEditChanged(keyStr);
    }

    public static int findPositionByLetter(CitySettingActivity inst, int position) {
        return inst.getPositionByLetter(position);
    }

    public static void loadCityDatas(CitySettingActivity inst) {
        inst.loadDatas();
    }

    public static TextView getOverlayView(CitySettingActivity inst) {
        return inst.txtOverlay;
    }

    public static CityListAdapter getExpandAdapter(CitySettingActivity inst) {
        return inst.expandAdapter;
    }

    public static void refreshGpsCityName(CitySettingActivity inst) {
        inst.changeGPSCityName();
    }

    public static String getFromWhere(CitySettingActivity inst) {
        return inst.fromwhere;
    }
}
