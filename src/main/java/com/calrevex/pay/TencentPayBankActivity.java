/*
 * Shows a server-supplied list of banks for a trade and starts Tenpay one-click payment for the
 * bank tapped. The trade number and a TencentPayBankType arrive as intent extras, and the bank
 * list feeds a TencentPayAdapter. A tap runs BankPayTask, which posts the bank code and trade
 * number in the background and parses the reply into payFeed. Then, on the UI thread, it either
 * shows the server's error or calls Tenpay.pay with a TencentPayBankCallback built on this
 * activity.
 */
package com.calrevex.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Bank;
import com.calrevex.xml.model.PayFeed;
import com.calrevex.xml.model.TencentPayBankType;
import com.tenpay.android.oneclickpay.open.IPayCallback;
import com.tenpay.android.oneclickpay.open.Tenpay;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import unnamed.FeedParser;
import unnamed.TencentPayBankCallback;

public class TencentPayBankActivity extends BaseActivity {
    private String tradNo;
    private PayFeed payFeed;
    private Handler mHandler;
    private List<Bank> banks;
    private TencentPayAdapter adapter;
    private ListView list;
    private TencentPayBankType bankType;
    private ProgressDialog mProgressDialog;
    private IPayCallback callback = new TencentPayBankCallback(this);

    /**
     * Static accessor for the feed of a given activity; requestPayOrder also reads the field
     * through it.
     */
    public static PayFeed getPayFeed(TencentPayBankActivity activity) {
        return activity.payFeed;
    }

    /**
     * Returns the handler created in onCreate; before onCreate runs it is null.
     */
    public static Handler getHandler(TencentPayBankActivity activity) {
        return activity.mHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_listview);

        list = (ListView) findViewById(R.id.tencent_pay_list);
        // Read with the same key as the value of TencentPayActivity.TRADENO.
        tradNo = getIntent().getStringExtra("TRADENO");
        bankType = (TencentPayBankType) getIntent().getSerializableExtra("pay_banks");
        // A missing extra leaves banks null; then no adapter is set and the list stays empty.
        banks = (bankType != null ? bankType.getBanks() : null);

        mHandler = new Handler();
        if (banks != null) {
            adapter = new TencentPayAdapter(this, banks);
            list.setAdapter(adapter);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes banks directly because the adapter shows that list in
                // order.
                String code = banks.get(position).code;
                toPay(code);
            }

        });

    }

    private void toPay(String code) {
        new BankPayTask().execute(new String[]{code});
    }

    /**
     * Same flow as PayTask in TencentPayActivity: a String[] holding one bank code goes in and an
     * Integer status comes out.
     */
    class BankPayTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return requestPayOrder((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {

            handleResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(TencentPayBankActivity.this, getString(R.string.load_title_paying),
                    getString(R.string.load_message));

        }

        /**
         * 支付结果处理
         */
        protected void handleResult(Integer result) {
            mProgressDialog.dismiss();
            mProgressDialog = null;

            // -2 only closes the progress dialog; 1 shows the server's error if there is one and
            // otherwise starts the SDK; other values do nothing.
            switch (result) {
            case -2:
                break;
            case 1:
                if (!StringUtils.isBlank(payFeed.error)) {
                    AlertDialog dialog = new AlertDialog.Builder(TencentPayBankActivity.this).setMessage(payFeed.error)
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
            // The bank code gets a fixed prefix, e.g. "2011" becomes "oneClickTenPay:2011".
            paramMap.put("payMethod", "oneClickTenPay:" + params[0]);
            paramMap.put("tradeNo", tradNo);
            paramMap.put("method", "com.calrevex.mobile.order.selectPayMethod");
            
            paramMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
            // Cleared first, so a feed left from an earlier tap cannot pass the check below.
            payFeed = null;
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest("",paramMap, null, new CommHttpClientUtil.OnResponseReceivedListener() {
                    
                    @Override
                    public void onResponseReceived(InputStream stream, int statusCode) {
                        if (stream != null) {
                            FeedParser parser = new FeedParser();
                            payFeed = (PayFeed)parser.parseFeed(24, stream);
                        }
                    }
                }, 1);
                // A missing or unparsed reply becomes an IOException and so the same -2 as a
                // network failure.
                if (TencentPayBankActivity.getPayFeed(TencentPayBankActivity.this) == null) {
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
         * Reads each SDK argument by key from the server's feed and passes them with callback; it
         * is called only after handleResult has found no error text.
         */
        private void toSDKPay(){
            String bargainor_id = payFeed.getPayValue("bargainor_id");//商户号
            String user_id = payFeed.getPayValue("user_id");
            String token_id = payFeed.getPayValue("token_id");
            String bank_type = payFeed.getPayValue("bank_type");
            String timestamp = payFeed.getPayValue("timestamp");
            String sign = payFeed.getPayValue("sign");
            Tenpay.pay(getApplicationContext(), bargainor_id, user_id, token_id, 
                    bank_type, timestamp, sign,callback);
        }
}
