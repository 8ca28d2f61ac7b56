/*
 * Shows the signed-in member's system messages in a pull-to-refresh list and lets the user read or
 * delete them. LoadMsgTask fetches the feed off the UI thread and installs a MsgAdapter. Tapping a
 * row toggles its body between two lines and full length; the first expansion of an unread message
 * marks it read locally and sends UpdateStatusTask. Long-pressing a row records selectedPosition,
 * confirms through a dialog and starts DeleteMsgTask, whose success removes that entry from the
 * adapter. Each task writes its own feed field in the background and reads it back on the UI
 * thread in onPostExecute.
 */
package com.calrevex.usercenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.util.TimeHelper;
import com.calrevex.util.Utils;
import com.calrevex.view.MyListView;
import com.calrevex.xml.model.StatisticFeed;
import com.calrevex.xml.model.SysMsg;
import com.calrevex.xml.model.SysMsgFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.FeedParser;

public class SysMsgListActivity extends BaseActivity {
  private Button btnNext;
  private Button btnBack;
  private TextView titleView;
  private MyListView msgListView;
  private SysMsgFeed sysMsgFeed;
  private StatisticFeed statusFeed;
  private StatisticFeed deleteFeed;
  private LayoutInflater inflater;
  private MsgAdapter msgAdapter;

  /**
   * Base for the body TextView's tag: getView stores initialState + 2 = 2, which the click
   * listener treats as the collapsed state.
   */
  private final int initialState = 0;
  /**
   * List position captured by the context menu; reDo and showDeleteResult subtract one from it to
   * index the adapter, so list position 3 means messages[2].
   */
  private int selectedPosition = 0;

  GestureDetector gestureDetector;

  /**
   * Detects horizontal flings and only logs them; every callback returns false, so no touch event
   * is consumed and list scrolling, clicks and long presses still work.
   */
  class SwipeListener implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /** 手指离开屏幕，且在屏幕上滑动一定距离 */
    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY)
    {
      // A fling counts only if it travels more than 100 px and moves faster than 50 px/s; e.g.
      // start x 300, end x 150, velocityX -80 gives 150 > 100 and 80 > 50, so it is a left swipe.
      if (startEvent.getX() - endEvent.getX() > 100 && Math.abs(velocityX) > 50)
      {
        // 向左手势
        Utils.Log(TAG, "animShowNextPage()");
      } else if (endEvent.getX() - startEvent.getX() > 100 && Math.abs(velocityX) > 50)
      {
        // 向右手势
        Utils.Log(TAG, "animShowPrePage()");
      }
      return false;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
      return false;
    }

    // 触及屏幕，但还未拖动或抬起
    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      return false;
    }

    // 轻击手机(手指触击后立即放开)
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
      return false;
    }

    // 长按
    @Override
    public void onLongPress(MotionEvent e)
    {
    }

    /**
     * Logs finger down and up only; returning false lets the row's own click and long-press
     * handling still receive the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
      // 手指触屏
      if (event.getAction() == MotionEvent.ACTION_DOWN)
      {
        Utils.Log(TAG, "onTouch , eventAction = ACTION_DOWN");
      }
      // 手指脱离屏幕
      else if (event.getAction() == MotionEvent.ACTION_UP)
      {
        Utils.Log(TAG, "onTouch , eventAction = ACTION_UP");
      }
      return false;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.system_msg);
    initViews();
    // Must follow initViews, because bindData dereferences the buttons, title and list fields that
    // initViews looks up.
    bindData();
  }

  private void initViews()
  {
    gestureDetector = new GestureDetector(this, new SwipeListener());

    btnBack = (Button) this.findViewById(R.id.btn_back);
    btnNext = (Button) this.findViewById(R.id.btn_next);
    titleView = (TextView) this.findViewById(R.id.top_title);

    msgListView = (MyListView) findViewById(R.id.msg_list_view);
  }

  private void bindData()
  {
    inflater = getLayoutInflater();
    btnBack.setVisibility(View.GONE);
    btnNext.setVisibility(View.GONE);
    titleView.setText("消息中心");

    // The first load starts here; its result is applied in onPostExecute on the UI thread, so
    // msgAdapter is null until then.
    new LoadMsgTask().execute();

    msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        TextView body = (TextView) view.findViewById(R.id.msg_body);
        ImageView unreadImage = (ImageView) view.findViewById(R.id.msg_unread_img);
        // The tag holds the expansion state: 2 means collapsed (set by getView) and 1000 means
        // expanded. Tapping a collapsed row expands it to 1000 lines; tapping again returns it to
        // 2 lines.
        Integer isExpand = (Integer) body.getTag();
        SysMsg sysMsg = (SysMsg) msgAdapter.getItem(position - 1);
        if (isExpand == 2)
        {
          body.setMaxLines(1000);
          body.setTag(1000);
          // Only a message whose isread is "0" triggers the server update. Setting isread to "1"
          // locally makes getView draw it as read, and a later expansion does not send the update
          // again.
          if ("0".equals(sysMsg.isread))
          {
            body.setTextColor(Color.parseColor("#9c9c9c"));
            unreadImage.setVisibility(View.INVISIBLE);
            sysMsg.isread = "1";
            new UpdateStatusTask().execute(sysMsg.id);
          }
        } else
        {
          body.setMaxLines(2);
          body.setTag(2);
        }
      }
    });

    msgListView.setonRefreshListener(new MyListView.OnRefreshListener() {

      @Override
      public void onRefresh()
      {
        // Pull-to-refresh reruns the full load; showLoadResult calls onRefreshComplete to end the
        // refresh state.
        new LoadMsgTask().execute();
      }
    });

    msgListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
      {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Saved because the delete happens later, after the menu choice, the confirmation dialog
        // and the network call.
        selectedPosition = info.position;

        menu.setHeaderTitle("编辑");
        // Item id 0 is the case matched by onContextItemSelected.
        menu.add(0, 0, 0, "删除");
      }
    });

  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case 0:// 删除
      // Dialog id 100 is the same id handled in reDo, which starts the delete for the saved
      // position.
      showDialog(100, "提示", "是否删除此消息");
      break;
    default:
      break;
    }
    return true;
  }

  @Override
  protected void reDo(int id)
  {
    switch (id)
    {
    case 100:
      SysMsg sysMsg = (SysMsg) msgAdapter.getItem(selectedPosition - 1);
      new DeleteMsgTask().execute(sysMsg.id);
      break;
    default:
      break;
    }
  }

  // 重写Activity中键盘事件的方法
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      finish();
    }
    // True is returned for every key, so keys other than Back are consumed here as well.
    return true;
  }

  /**
   * Loads the message list: loadMessages runs in the background and returns 1 when a feed was
   * parsed or -2 on failure, and showLoadResult applies that result on the UI thread.
   */
  class LoadMsgTask extends AsyncTask<String, Void, Integer> {
    private ProgressDialog loadingDialog;

    @Override
    protected Integer doInBackground(String... params)
    {
      return loadMessages(params);
    }

    @Override
    protected void onPostExecute(Integer rCount)
    {
      showLoadResult(rCount);
    }

    @Override
    protected void onPreExecute()
    {
      loadingDialog = ProgressDialog
          .show(SysMsgListActivity.this, getString(R.string.load_title), getString(R.string.load_message));
      // Back only hides the progress dialog; the request keeps running, which is why
      // showLoadResult checks isShowing before dismissing.
      loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
          if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
          {
            loadingDialog.dismiss();
          }
          // Returning false lets the dialog's default key handling still run.
          return false;
        }

      });
      super.onPreExecute();
    }

    protected Integer loadMessages(String... params)
    {
      HashMap<String, String> parserParam = new HashMap<String, String>();
      // The request carries the session member code, the app key, the API method name and
      // encryptCode, the MD5 of key plus secret; ParserParamsAPI2 turns this map into the final
      // request parameters.
      parserParam.put("memberEncode", (String) app.session.get("memberEncode"));
      parserParam.put("key", "YOUR_APP_KEY");
      parserParam.put("method", "com.calrevex.mobile.member.sysMsgList");
      parserParam.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
      HashMap<String, String> paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(parserParam);
      // Reset before each request so that the null check below reads only this response; a
      // leftover feed from an earlier load cannot pass as success.
      sysMsgFeed = null;
      try
      {
        CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.sysMsgListUrl, paramsMap, null,
            new CommHttpClientUtil.OnResponseReceivedListener() {

              @Override
              public void onResponseReceived(InputStream inputStream, int statusCode)
              {
                if (inputStream != null)
                {
                  FeedParser parser = new FeedParser();
                  sysMsgFeed = (SysMsgFeed) parser.parseFeed(42, inputStream);
                }
              }
            }, 1);
        // A null feed (no stream or nothing parsed) is converted into an IOException so that it
        // takes the same -2 path as a network error.
        if (sysMsgFeed == null)
        {
          throw new IOException();
        }
      } catch (IOException e)
      {
        e.printStackTrace();
        return -2;
      }
      return 1;
    }

    protected void showLoadResult(Integer result)
    {
      if (loadingDialog.isShowing())
      {
        loadingDialog.dismiss();
      }
      msgListView.onRefreshComplete();
      // -2 shows dialog -3. Otherwise a non-blank server error is shown, an empty list gets a
      // placeholder, and a non-empty list replaces the adapter.
      if (result == -2)
      {
        showDialog(-3);
      } else
      {
        if (StringUtils.isNotBlank(sysMsgFeed.error))
        {
          showErrorDialog(SysMsgListActivity.this, sysMsgFeed.error);
        } else
        {
          if (sysMsgFeed.sysMsgList.size() == 0)
          {
            // A centered "no messages" TextView is added over the content and registered as the
            // list's empty view.
            TextView emptyView = new TextView(SysMsgListActivity.this);
            emptyView.setTextColor(Color.BLACK);
            emptyView.setText("没有发现系统消息");
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
            emptyView.setGravity(Gravity.CENTER);
            addContentView(emptyView, lp);
            msgListView.setEmptyView(emptyView);
          } else
          {
            // A new adapter is made on every successful load, so msgAdapter always refers to the
            // latest list, which click and delete index into.
            msgAdapter = new MsgAdapter(sysMsgFeed.sysMsgList);
            msgListView.setAdapter(msgAdapter);
          }
        }
      }
    }
  }

  /**
   * Binds SysMsg entries to msg_item rows, reusing recycled row views through a ViewHolder kept in
   * each view's tag.
   */
  class MsgAdapter extends BaseAdapter {
    public List<SysMsg> messages;
    private ViewHolder currentHolder;

    public MsgAdapter(List<SysMsg> messages)
    {
      super();
      this.messages = messages;
    }

    @Override
    public int getCount()
    {
      return messages.size();
    }

    @Override
    public Object getItem(int position)
    {
      return messages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      SysMsg msg = messages.get(position);
      // A recycled view already carries its holder, so the four findViewById lookups run only for
      // newly inflated rows.
      if (convertView != null)
      {
        currentHolder = (ViewHolder) convertView.getTag();
      } else
      {
        convertView = inflater.inflate(R.layout.msg_item, null);
        currentHolder = new ViewHolder();
        currentHolder.dateText = (TextView) convertView.findViewById(R.id.msg_date);
        currentHolder.intervalText = (TextView) convertView.findViewById(R.id.msg_time_interval);
        currentHolder.unreadImage = (ImageView) convertView.findViewById(R.id.msg_unread_img);
        currentHolder.bodyText = (TextView) convertView.findViewById(R.id.msg_body);
      }
      currentHolder.dateText.setText(TimeHelper.trimSecond(msg.addtime));
      currentHolder.intervalText.setText(TimeHelper.CountTime(msg.addtime));
      // Unread messages show the unread icon. Read ones hide it and grey the body, matching what
      // the click listener does on the first expansion.
      if ("0".equals(msg.isread))
      {
        currentHolder.unreadImage.setVisibility(View.VISIBLE);
      } else
      {
        currentHolder.unreadImage.setVisibility(View.INVISIBLE);
        currentHolder.bodyText.setTextColor(Color.parseColor("#9c9c9c"));
      }
      currentHolder.bodyText.setText(msg.body);
      // Each bind stores the collapsed tag value 2 on the body, which the click listener expects
      // to find on an unexpanded row.
      currentHolder.bodyText.setTag(initialState + 2);
      // Stores the holder on the view so that a later getView call receiving this view as
      // convertView can reuse it.
      convertView.setTag(currentHolder);
      convertView.setOnTouchListener(new SwipeListener());
      return convertView;
    }
  }

  class ViewHolder {
    TextView dateText;
    TextView intervalText;
    ImageView unreadImage;
    TextView bodyText;
  }

  /**
   * Marks one message as read on the server: params[0] is sent as msgids with status "1", and the
   * parsed reply goes into statusFeed.
   */
  class UpdateStatusTask extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... params)
    {
      return updateStatus(params);
    }

    @Override
    protected void onPostExecute(Integer rCount)
    {
      handleStatusResult(rCount);
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
    }

    protected Integer updateStatus(String... params)
    {
      HashMap<String, String> parserParam = new HashMap<String, String>();
      parserParam.put("memberEncode", (String) app.session.get("memberEncode"));
      parserParam.put("key", "YOUR_APP_KEY");
      parserParam.put("msgids", params[0]);
      parserParam.put("status", "1");
      parserParam.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
      parserParam.put("method", "com.calrevex.mobile.member.updateSysMsgStatus");
      HashMap<String, String> paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(parserParam);
      try
      {
        CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.updateSysMsgStatusUrl, paramsMap, null,
            new CommHttpClientUtil.OnResponseReceivedListener() {

              @Override
              public void onResponseReceived(InputStream inputStream, int statusCode)
              {
                if (inputStream != null)
                {
                  FeedParser parser = new FeedParser();
                  statusFeed = (StatisticFeed) parser.parseFeed(4, inputStream);
                }
              }
            }, 1);
        if (statusFeed == null)
        {
          throw new IOException();
        }
      } catch (IOException e)
      {
        e.printStackTrace();
        return -2;
      }
      return 1;
    }

    protected void handleStatusResult(Integer result)
    {
      // Only failures are reported; on success nothing more is needed, because the row was already
      // shown as read when it was tapped.
      if (result == -2)
      {
        showDialog(-3);
      } else
      {
        if (StringUtils.isNotBlank(statusFeed.error))
        {
          showErrorDialog(SysMsgListActivity.this, statusFeed.error);
        } else
        {
          if ("success".equals(statusFeed.getStatistic().result))
          {
          }
        }
      }
    }
  }

  /**
   * Deletes the message given in params[0] behind a progress dialog and, on success, removes it
   * from the current adapter.
   */
  class DeleteMsgTask extends AsyncTask<String, Void, Integer> {
    ProgressDialog progressDialog;

    @Override
    protected Integer doInBackground(String... params)
    {
      return deleteMessages(params);
    }

    @Override
    protected void onPostExecute(Integer rCount)
    {
      showDeleteResult(rCount);
    }

    @Override
    protected void onPreExecute()
    {
      progressDialog = ProgressDialog.show(SysMsgListActivity.this, "删除中", getString(R.string.load_message));
      progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
          if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
          {
            progressDialog.dismiss();
            progressDialog = null;
          }
          return false;
        }
      });
      super.onPreExecute();
    }

    protected Integer deleteMessages(String... params)
    {
      HashMap<String, String> parserParam = new HashMap<String, String>();
      parserParam.put("memberEncode", (String) app.session.get("memberEncode"));
      parserParam.put("key", "YOUR_APP_KEY");
      parserParam.put("msgids", params[0]);
      parserParam.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
      parserParam.put("method", "com.calrevex.mobile.member.delSysMsg");
      // Cleared before the request so the null check below reflects only this response.
      deleteFeed = null;
      HashMap<String, String> paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(parserParam);
      try
      {
        CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.delSysMsgUrl, paramsMap, null,
            new CommHttpClientUtil.OnResponseReceivedListener() {

              @Override
              public void onResponseReceived(InputStream inputStream, int statusCode)
              {
                if (inputStream != null)
                {
                  FeedParser parser = new FeedParser();
                  deleteFeed = (StatisticFeed) parser.parseFeed(4, inputStream);
                }
              }
            }, 1);
        if (deleteFeed == null)
        {
          throw new IOException();
        }
      } catch (IOException e)
      {
        e.printStackTrace();
        return -2;
      }
      return 1;
    }

    protected void showDeleteResult(Integer result)
    {
      // the dialog is cleared when the user cancels it with the back key
      if (progressDialog != null)
      {
        progressDialog.dismiss();
      }
      if (result == -2)
      {
        showDialog(-3);
      } else
      {
        if (StringUtils.isNotBlank(deleteFeed.error))
        {
          showErrorDialog(SysMsgListActivity.this, deleteFeed.error);
        } else
        {
          // Only a "success" result removes the entry at selectedPosition - 1 and redraws the
          // list; any other result leaves the list as it is and shows a failure toast.
          if ("success".equals(deleteFeed.getStatistic().result))
          {
            msgAdapter.messages.remove(selectedPosition - 1);
            msgAdapter.notifyDataSetChanged();
          } else
          {
            showToast("删除失败");
          }
        }
      }
    }
  }
}
