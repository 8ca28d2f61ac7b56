/*
 * Hosts three tabs (account info, tickets, VIP card activation), each running its activity inside
 * this one through a LocalActivityManager. The manager is created from the saved state in initTabs
 * and gets resume and pause forwarded from this activity's lifecycle. Selecting the third tab
 * while the member's accountintegrity is "false" switches back to the first tab and posts a
 * message to the handler. The handler then shows a dialog, and confirming it (id 100 in reDo)
 * opens the payment password settings. The tab listener also keeps the selected tab on the
 * highlighted background.
 */
package com.calrevex.usercenter;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.more.MoreCardActivity;
import com.calrevex.unicom.R;
import com.calrevex.xml.model.Member;

public class UsercenterMyaccount extends BaseActivity {
  private TabHost tabHost;
  private TabWidget tabWidget;
  private TabHost.TabSpec tabSpec;
  private Intent intent;

  private LocalActivityManager activityManager;
  private Button tabButton;
  private Handler handler;
  private Button backButton;
  private Button nextButton;
  private TextView titleView;

  private Bundle savedState;

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // 在activity中调用tabhost时setContentView一定要放在tabhost初始化前
    setContentView(R.layout.order_ticket);
    // Kept because initTabs passes it to dispatchCreate, so it must be assigned before initViews
    // runs.
    this.savedState = savedInstanceState;
    initViews();
    initHandler();
  }

  private void initHandler()
  {
    // Any message shows the password dialog; the tab listener posts an empty message, so the
    // dialog is shown on a later pass of the main loop, after the listener has returned.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg)
      {
        super.handleMessage(msg);
        showPasswordDialog();
      }
    };
  }

  private void showPasswordDialog()
  {
    showDialog(100, "提示", "账户还未设置支付密码，请先设置后再激活贵宾卡。");
  }

  @Override
  protected void reDo(int id)
  {
    switch (id)
    {
    case 100:
      startActivity(new Intent(this, PayPwSettingActivity.class));
      break;
    default:
      break;
    }
  }

  private void initViews()
  {
    titleView = (TextView) this.findViewById(R.id.top_title);
    titleView.setText("账户管理");

    backButton = (Button) this.findViewById(R.id.btn_back);
    backButton.setVisibility(View.GONE);
    nextButton = (Button) this.findViewById(R.id.btn_next);
    nextButton.setVisibility(View.GONE);
    tabHost = (TabHost) findViewById(R.id.tabHost);
    initTabs();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Forwarding resume and pause keeps the embedded tab activity in step with this host.
    activityManager.dispatchResume();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    activityManager.dispatchPause(true);
  }

  @SuppressWarnings("deprecation")
  private void initTabs()
  {
    // Single mode (true) keeps only one embedded activity running at a time.
    activityManager = new LocalActivityManager(this, true);
    activityManager.dispatchCreate(savedState);
    tabHost.setup(activityManager);
    tabWidget = tabHost.getTabWidget();
    // Each tab gets a freshly inflated button as its indicator. Only the first starts with
    // background bg1, matching setCurrentTab(0).
    tabButton = (Button) getLayoutInflater().inflate(R.layout.tab1, null);
    tabButton.setText("我的账户");
    tabButton.setBackgroundResource(R.drawable.account_tab_bg1);
    intent = new Intent().setClass(this, MyAccountTabAccountInfo.class);
    tabSpec = tabHost.newTabSpec("my_account").setIndicator(tabButton).setContent(intent);
    tabHost.addTab(tabSpec);

    tabButton = (Button) getLayoutInflater().inflate(R.layout.tab1, null);
    tabButton.setText("我的票券");
    tabButton.setBackgroundResource(R.drawable.account_tab_bg2);
    intent = new Intent().setClass(this, MoreCardActivity.class);
    tabSpec = tabHost.newTabSpec("my_ticket").setIndicator(tabButton).setContent(intent);
    tabHost.addTab(tabSpec);

    tabButton = (Button) getLayoutInflater().inflate(R.layout.tab1, null);
    tabButton.setText("贵宾卡激活");
    tabButton.setBackgroundResource(R.drawable.account_tab_bg2);
    intent = new Intent().setClass(this, VipRechargeActivity.class);
    tabSpec = tabHost.newTabSpec("my_viprecharge").setIndicator(tabButton).setContent(intent);
    tabHost.addTab(tabSpec);
    tabHost.setCurrentTab(0);
    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

      @Override
      public void onTabChanged(String tabId)
      {
        // Index 2 is the third tab added, the VIP card activation tab.
        if (tabHost.getCurrentTab() == 2)
        {
          Member member = (Member) app.session.get("member_info");
          // A null member passes the check, so the tab opens when no member info is in the
          // session.
          if (member != null && member.accountintegrity.equals("false"))
          {
            // Switching to tab 0 calls this listener again, which repaints the backgrounds for tab
            // 0. The return skips the loop for the rejected tab 2.
            tabHost.setCurrentTab(0);
            handler.sendEmptyMessage(0);
            return;
          }
        }
        // The current tab gets bg1 and all others bg2; e.g. with tab 1 current, child 1 gets bg1
        // and children 0 and 2 get bg2.
        int num = tabWidget.getChildCount();
        for (int i = 0; i < num; i++)
        {
          if (i == tabHost.getCurrentTab())
          {
            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.account_tab_bg1);
          } else
          {
            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.account_tab_bg2);
          }
        }
      }
    });
  }

}
