/*
 * Lets the user pick a debit or credit bank for an existing trade and hands payment to the Tenpay
 * one-click SDK. Two ViewPager pages each hold a ListView of hard-coded BankEntry rows, and a tab
 * tap or swipe slides a cursor image under the tabs. A row tap runs PayTask. PayTask posts the
 * bank code and trade number in the background and parses the reply into the shared payFeed field.
 * Back on the UI thread it either shows the server's error text or passes the feed's values to
 * Tenpay.pay with the TencentPayCallback. The trade number must arrive as the TRADENO extra, or no
 * views are wired.
 */
package com.calrevex.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.PayFeed;
import com.tenpay.android.oneclickpay.open.IPayCallback;
import com.tenpay.android.oneclickpay.open.Tenpay;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.FeedParser;
import unnamed.TencentPayCallback;

/**
 * 
 * <p>
 * 财付通直联客户端付款方式入口
 * </p>
 *
 */
public class TencentPayActivity extends BaseActivity implements View.OnClickListener {

    private Button backBtn;
    private Button nextBtn;
    private TextView topTitle;
    
    private TextView txtBank;//储蓄卡tab
    private TextView txtCredit;//信用卡tab
    private ImageView flag;
    private ViewPager viewPager;
    /**
     * Credit-card banks for page 1, filled by fillPayBanks before any adapter reads them.
     */
    private List<BankEntry> credits;
    /**
     * Debit-card banks for page 0; positions line up with the rows of the first ListView, so an
     * item click indexes this list directly.
     */
    private List<BankEntry> banks;
    
    private List<View> views;
    private View view1,view2;

    /**
     * Server reply for the last pay request: written on the background thread by requestPayOrder,
     * then read on the UI thread in handleResult and toSDKPay.
     */
    private PayFeed payFeed;

    private String payPrice;
    private String hasDiscount;
    private String tradeNo;
    /**
     * Shown from onPreExecute, then dismissed and cleared in handleResult, so it exists only while
     * a PayTask is running.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the activity.
     */
    private Handler mHandler = new Handler();
    
    /**
     * Intent extra key the caller must set to a non-blank trade number.
     */
    public static final String TRADENO = "TRADENO";
    public static final String PAYFEED = "PAYFEED";
    
    /**
     * Kept at 0 by InitImageView, so the cursor step between tabs equals bmpW.
     */
    private int offset = 0;//图片偏移量
    /**
     * Starts as the cursor bitmap's width; InitImageView then overwrites it with half the screen
     * width, the width of one tab.
     */
    private int bmpW;
    /**
     * Updated in onPageSelected only after the animation is built, so it holds the page the cursor
     * last moved to.
     */
    private int currIndex = 0;//当前页数
    
    /**
     * Receives the SDK result once toSDKPay calls Tenpay.pay.
     */
    private IPayCallback callback = new TencentPayCallback(this);
    
    /**
     * Static accessor for the private handler of a given activity.
     */
    public static Handler getHandler(TencentPayActivity activity) {
        return activity.mHandler;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_tencent);
        tradeNo = getIntent().getStringExtra(TRADENO);
        // A blank trade number stops setup after the toast: the layout is shown, but no listeners
        // or adapters are set, so no payment can start.
        if(StringUtils.isBlank(tradeNo)){
            showToast("财付通一键支付调用失败");
            return ;
        }
        findViews();
        initViews();
    }

    private void findViews() {
        backBtn = (Button) findViewById(R.id.btn_back);
        nextBtn = (Button) findViewById(R.id.btn_next);
        topTitle = (TextView) findViewById(R.id.top_title);
        txtBank = (TextView) findViewById(R.id.tencent_pay_bank);
        txtCredit = (TextView) findViewById(R.id.tencent_pay_credit);
        flag = (ImageView) findViewById(R.id.tencent_pay_cursor);
        viewPager = (ViewPager) findViewById(R.id.tencent_pay_pager);
    }

    private void initViews() {
        
        backBtn.setVisibility(View.INVISIBLE);
        nextBtn.setText("返回商户");
        nextBtn.setOnClickListener(this);
        
        hasDiscount = getIntent().getStringExtra("hasDiscount");
        payPrice = getIntent().getStringExtra("payPrice");
        topTitle.setText(R.string.top_title_pay);
        
        // Must run before CursorPageListener is constructed below, because that listener reads
        // bmpW once, at construction.
        InitImageView();//初始化游标位置
        fillPayBanks();//输入银行
        
        // Indexes 0 and 1 match the page order in views and the adapter types below.
        txtBank.setOnClickListener(new TabClickListener(0));//为tab设置点击切换页面的方法
        txtCredit.setOnClickListener(new TabClickListener(1));
        
        //填充页面列表
        views = new ArrayList<View>();
        // Both pages inflate the same layout, so each is searched separately for its own list.
        view1 = getLayoutInflater().inflate(R.layout.pay_listview, null);
        view2 = getLayoutInflater().inflate(R.layout.pay_listview, null);
        views.add(view1);
        views.add(view2);
        
        ListView bankList = (ListView) view1.findViewById(R.id.tencent_pay_list);//获取每个页面的view中组件
        ListView creditList = (ListView) view2.findViewById(R.id.tencent_pay_list);
        
        bankList.setAdapter(new BankListAdapter(0));//银行
        creditList.setAdapter(new BankListAdapter(1));//信用卡
        
        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position maps straight into banks because the type-0 adapter serves this
                // same list in order.
                String code = banks.get(position).code;
                toPay(code);
            }

        });
        
        creditList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                String code = credits.get(position).code;
                toPay(code);
            }

        });
        //页面设置
        viewPager.setAdapter(new PagerViewsAdapter(views));
        viewPager.setCurrentItem(0);
        // Registered after setCurrentItem(0), so that initial selection cannot animate the cursor.
        viewPager.setOnPageChangeListener(new CursorPageListener());
    }
    
 // 支付处理
    private void toPay(String code) {
        // Each tap starts a new task; the bank code travels as the task's only parameter.
        new PayTask().execute(new String[]{code});
    }
    
    /**
     * Raw AsyncTask: doInBackground gets the String[] passed to execute and returns an Integer
     * status, which onPostExecute casts back.
     */
    class PayTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            // The String[] given to execute becomes the varargs array itself, so this cast holds.
            return requestPayOrder((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {

            handleResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened on the UI thread before the request starts; handleResult closes it.
            mProgressDialog = ProgressDialog.show(TencentPayActivity.this, getString(R.string.load_title_paying),
                    getString(R.string.load_message));

        }

        /**
         * 支付结果处理
         */
        protected void handleResult(Integer result) {
            mProgressDialog.dismiss();
            mProgressDialog = null;

            // -2 (request failed) only closes the dialog; 1 goes on to check the feed's error
            // text; any other value does nothing.
            switch (result) {
            case -2:
                break;
            case 1:
                // Non-blank error text from the server is shown and payment stops; otherwise the
                // feed's pay values go to the SDK.
                if (!StringUtils.isBlank(payFeed.error)) {
                    AlertDialog dialog = new AlertDialog.Builder(TencentPayActivity.this).setMessage(payFeed.error)
                            .setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            }).create();
                    dialog.show();
                } else {
                    toSDKPay();
                }
                break;
            }
        }

        /**
         * 请求支付订单，然后调用财付通一键支付
         * 
         * 返回 1 请求成功 返回 -2 网络异常
         */
        protected Integer requestPayOrder(String... params) {
            
            HashMap<String, String> paramMap = new HashMap<String, String>();
            // The chosen bank is sent as a prefixed value, e.g. code "2011" goes out as
            // "oneClickTenPay:2011".
            paramMap.put("payMethod", "oneClickTenPay:" + params[0]);
            paramMap.put("tradeNo", tradeNo);
            paramMap.put("method", "com.calrevex.mobile.order.selectPayMethod");
            // The map is replaced by what ParserParamsAPI2 returns; the cast requires that result
            // to be a HashMap.
            paramMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
            // Cleared before the request, so a feed left from an earlier tap cannot count as
            // success.
            payFeed = null;
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest("",paramMap, null, new CommHttpClientUtil.OnResponseReceivedListener() {
                    
                    @Override
                    public void onResponseReceived(InputStream stream, int statusCode) {
                        if (stream != null) {
                            FeedParser parser = new FeedParser();
                            // The listener fills the activity's payFeed field; a null stream
                            // leaves it null.
                            payFeed = (PayFeed)parser.parseFeed(24, stream);
                        }
                    }
                }, 1);
                // No parsed feed is handled like a network error, so both paths return -2.
                if (payFeed == null) {
                    throw new IOException();
                }
                
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }
            
            return 1;
        }

    }
    
    /**
     * 调用财付通一键支付SDK
     */
    
    private void toSDKPay(){
        // Each SDK argument is read by key from the server's feed rather than computed on the
        // device.
        String bargainor_id = payFeed.getPayValue("bargainor_id");//商户号
        String user_id = payFeed.getPayValue("user_id");
        String token_id = payFeed.getPayValue("token_id");
        String bank_type = payFeed.getPayValue("bank_type");
        String timestamp = payFeed.getPayValue("timestamp");
        String sign = payFeed.getPayValue("sign");
        // The application context is passed, and the payment result is reported through callback.
        Tenpay.pay(getApplicationContext(), bargainor_id, user_id, token_id, 
                bank_type, timestamp, sign,callback);
    }
    
    /**
     * 添加游标
     */
    private void InitImageView() {  
           
        // Decodes the cursor bitmap only to learn its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.com_tenpay_android_current_bank_flag)  
            .getWidth();// 获取图片宽度  
           
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int screenW = dm.widthPixels;// 获取分辨率宽度  
        offset = 0;// 计算偏移量  
           
        Matrix matrix = new Matrix();  
        matrix.postTranslate(offset, 0);  
        // Example: a 1080-pixel screen and a 60-pixel bitmap give scaleX = 540 / 60 = 9, so the
        // cursor stretches across one tab.
        float scaleX = ((screenW / 2.f) / (float)bmpW);//缩放比例
        // From here on, bmpW means one tab's width in pixels, not the bitmap's width.
        bmpW = screenW/2;//将屏幕分为两部分
        matrix.postScale(scaleX, 1.f);  
        // Translation by offset (0) followed by the horizontal scale places the cursor under the
        // first tab.
        flag.setImageMatrix(matrix);// 设置动画初始位置  
    }  
   
    /**
     * 填充储蓄卡和信用卡
     * 我们默认支持的银行卡
     */
    private void fillPayBanks(){
        // Codes are sent to the server as given; list order is display order.
        credits = new ArrayList<BankEntry>();
        credits.add(new BankEntry("工行", "3003"));
        credits.add(new BankEntry("农行", "3007"));
        credits.add(new BankEntry("招行", "3006"));
        credits.add(new BankEntry("建行", "3106"));
        credits.add(new BankEntry("中行", "3107"));
        
        banks = new ArrayList<BankEntry>();
        banks.add(new BankEntry("农行", "4186"));
        banks.add(new BankEntry("招行", "2011"));
        banks.add(new BankEntry("建行", "2013"));
        banks.add(new BankEntry("光大", "2014"));
        banks.add(new BankEntry("广发", "2016"));
        banks.add(new BankEntry("中信", "2125"));
    }
    
    /**
     * One row: code goes to the server and name is shown in the list.
     */
    class BankEntry{
        
        public BankEntry(String name, String code){
            this.code = code;
            this.name = name;
        }
        
        String code;
        String name;
    }
    
    /**
     * 0 gives the debit list; any other value gives the credit list.
     */
    private List<BankEntry> getList(int index) {
        
        return index == 0?banks:credits;
    }

    /**
     * 参数 index 0 表示“储蓄卡”，1表示信用卡
     *
     */
    class BankListAdapter extends BaseAdapter {
        
        /**
         * Fixed at construction; every call goes through getList, so the adapter always reads the
         * current list field.
         */
        private int type = 0;
        public BankListAdapter(int index) {
            this.type = index;
        }

        @Override
        public int getCount() {
            return getList(type).size();
        }

        @Override
        public Object getItem(int position) {
            return getList(type).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BankEntry entry = (BankEntry)getItem(position);
            ItemHolder holder;
            // Rows are inflated once and then recycled; the holder stored as the tag spares a
            // findViewById on each bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.pay_listview_item, null);
                holder = new ItemHolder();
                holder.text = (TextView) convertView.findViewById(R.id.tencent_pay_list_item);
                convertView.setTag(holder);
            }
            else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.text.setText(entry.name);
            
            return convertView;
        }

    }
    
    class ItemHolder{
        
        TextView text;
    }
    
    /*
     * 相应 ViewPager 页面切换的时候
     * 都切换 的时候下面的游标也跟着切换
     */

    class CursorPageListener implements ViewPager.OnPageChangeListener{
        
        
        /**
         * Computed once, when the listener is built: with offset 0 this is bmpW, one tab's width,
         * e.g. 540 on a 1080-pixel screen.
         */
        int one = offset * 2 + bmpW;//页卡1 -> 页卡2 偏移量  
        
        @Override
        public void onPageScrollStateChanged(int arg0) {
            
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }

        @Override
        public void onPageSelected(int arg0) {
            // Slides from the old page's x to the new page's x, e.g. page 0 to 1 goes from 0 to
            // 540; currIndex must still hold the old page here, which is why it is updated next.
            Animation animation = new TranslateAnimation(one*currIndex, one*arg0, 0, 0);
            currIndex = arg0;  
            animation.setFillAfter(true);// True:图片停在动画结束位置  
            animation.setDuration(300);  
            flag.startAnimation(animation);  
        
        }
        
    }
    
    /*
     * 自定义ViewPager分页 
     */

class PagerViewsAdapter extends PagerAdapter {
        
        /**
         * The same View objects are added and removed as pages change; they are never re-inflated.
         */
        private List<View> pageViews;
        
        public PagerViewsAdapter(List<View> pageViews){
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            arg0.removeView(pageViews.get(arg1));
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            
            // Adds the stored view at index 0 and returns that view as the page key, which
            // isViewFromObject matches by identity.
            arg0.addView(pageViews.get(arg1),0);
            return pageViews.get(arg1);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            
            return arg0 == arg1;
        }
        
    }
    
    /*
     * 标签栏点击事件 
     */

class TabClickListener implements View.OnClickListener{
        
        private int pageIndex = 0;//页码初始化为0，既第一页
        
        public TabClickListener(int i) {
            pageIndex = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(pageIndex);//会自动触发ViewPager.OnPageChangeListener#onPageSelected(int)
        }
        
    }
    
        
    @Override
    public void onClick(View v) {
        
    }
    
}
