/*
 * A base Activity for the app's screens: it registers each one in the application-wide activity
 * list, shows shared alert and progress dialogs, and handles shake-to-return, share dispatch,
 * network checks and Umeng statistics. onCreate must run first because it sets the static app that
 * nearly every other method dereferences. onPostCreate then creates the shake detector if a
 * subclass has enabled it, onResume and onPause pair sensor registration with Umeng timing, and
 * finish removes the activity from the list. One alertDialog per activity backs an isDialogShowing
 * guard, so the alert helpers here never stack a second alert. Subclasses override empty hooks
 * such as reDo, enableGps and the share getters to supply behaviour and content.
 */
package com.calrevex.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calrevex.CalrevexApp;
import com.calrevex.cache.MovieDetailCache;
import com.calrevex.main.CalrevexMainActivity;
import com.calrevex.main.HotMovieFragment;
import com.calrevex.main.UserCenterFragment;
import com.calrevex.pay.BalancePayActivity;
import com.calrevex.pay.CardActivity;
import com.calrevex.pay.ConfirmOrderActivity;
import com.calrevex.pay.DiscountActivity;
import com.calrevex.pay.PayActivity;
import com.calrevex.pay.PayMethodActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.ErrorCode;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.view.ShakeGuide;
import com.calrevex.wala.ShareViaWeiboActivity;
import com.calrevex.xml.model.Feed;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.DeviceInfo;
import unnamed.NetworkNameTask;
import unnamed.RecordInfo;
import unnamed.ShakeDetector;
import unnamed.ShareDialogHelper;
import unnamed.StatInfo;

public class BaseActivity extends Activity implements
        ShakeDetector.ShakeListener, ShareDialogHelper.ShareListener {
    /**
     * The application object shared by every BaseActivity. It is reassigned in each onCreate, so
     * it is null only until the first activity is created.
     */
    public static CalrevexApp app;
    public static boolean bCancleDownload = false;
    /**
     * Static, so it is shared by all activities; backToMainActivity resets it to 0.
     */
    public static int MENU_SELECT = 0;
    public String TAG = this.getClass().getSimpleName();
    public static String TAG_XML_WAS = "XML_WAS_";
    public static String TAG_XML_NOR = "XML_NOR_";
    public static final String KEY_CINEMA = "KEY_CINEMA_MOVIE";
    public static final String KEY_CINEMALIST = "KEY_CINEMALIST";
    public static final String KEY_HOME = "KEY_HOME";
    public static final String KEY_MOVIE = "KEY_CINEMA_MOVIE";
    /**
     * Dialog ids passed to showDialog. Only DIALOG_NETWORK_ERROR has its own case there, and it
     * builds the same dialog as the default case.
     */
    protected static final int DIALOG_NETWORK_ERROR = 65537;
    protected static final int DIALOG_CHANGE_CITY = 65538;
    protected static final int DIALOG_FORCE_LOGIN = 65539;
    /**
     * Request codes for onActivityResult. Only LOGIN_USERCENTER_REQUEST_CODE triggers any action.
     */
    protected static final int LOGIN_WALA_REQUEST_CODE = 1;
    protected static final int LOGIN_USERCENTER_REQUEST_CODE = 2;
    protected static final int LOGIN_ORDERONLINE_REQUEST_CODE = 3;
    protected static final int LOGIN_CARE_REQUEST_CODE = 4;
    protected boolean isFinish = false;
    /**
     * Set true in onDestroy and false again in onResume. The dialog builders check it so they do
     * not build alerts for a destroyed activity.
     */
    protected boolean isActivityFinish = false;

    public Activity mthis;

    /**
     * A single ProgressDialog, created lazily and reused by every showWatingDialog overload.
     */
    private ProgressDialog mLoadingDialog = null;
    // dialog
    private AlertDialog.Builder builder;
    /**
     * The currently tracked alert. isDialogShowing reads it to refuse a second alert, and finish
     * and finishActivity cancel it while it is showing.
     */
    private AlertDialog alertDialog;

    /**
     * Must be true before onPostCreate runs, otherwise no ShakeDetector is created and onShake is
     * never wired up.
     */
    protected boolean mEnableshake;
    protected ShakeDetector shakeliActionListener;
    private ShakeGuide shakeGuide;

    public int networkType;
    public String networkName;

    // 分享功能
    private ShareDialogHelper shareModule;
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final int SENDWALA_REQUEST_CODE = 1005;
    /**
     * Created and registered lazily by showShareModule or showWXShareModule. The WeChat cases in
     * onWhichClicked rely on one of those having run first.
     */
    private IWXAPI wxApi = null;
    /**
     * Runs on the main looper. checkSignalStrength posts mGetdBmRunnable to it and onDestroy
     * removes it, both only when app.deviceId is non-null.
     */
    private Handler mdBmHandler = new Handler(Looper.getMainLooper());
    private Runnable mGetdBmRunnable = new NetworkNameTask(this);

    /**
     * Hook that subclasses override to return true so onCreate starts location updates through
     * app.startLocation.
     */
    protected boolean enableGps() {
        return false;
    }

    /**
     * 开启摇一摇功能
     */
    protected boolean enableShakeListener() {
        // Must be called before onPostCreate, typically from a subclass's onCreate, because that
        // is where the detector is created. It also shows the guide overlay if the preference
        // still allows it.
        this.mEnableshake = true;
        this.addGuideLayout();
        return mEnableshake;
    }

    public HashMap<String, Object> getAppSession() {
        return CalrevexApp.session;
    }

    /**
     * The order matters here: app is assigned before enableGps, checkSignalStrength and
     * addActivityToManager, since each of them goes through app. Umeng error reporting is
     * registered on every creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CalrevexApp) BaseActivity.this.getApplication();
        mthis = this;
        if (enableGps())
            app.startLocation();

        // 注册友盟错误信息统计
        MobclickAgent.onError(this);
        checkSignalStrength();
        addActivityToManager(this);
    }

    private boolean showShakeGuideFirstTime() {
        // Reads the "Calrevex" private preferences file. It returns true when SHOW_SHAKE_GUIDE has
        // never been written.
        SharedPreferences mPrefs = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
        return mPrefs.getBoolean("SHOW_SHAKE_GUIDE", true);
    }

    private void addGuideLayout() {
        // The guide is shown only when shaking is enabled and the preference allows it. The
        // ShakeGuide instance is created once and reused on later calls.
        if (showShakeGuideFirstTime() && mEnableshake) {
            if (shakeGuide == null) {
                shakeGuide = new ShakeGuide(this);
            }
            shakeGuide.show();
        }
    }

    /**
     * Runs after onCreate, so a flag set by enableShakeListener during onCreate is already visible
     * here. The detector is created only once; onResume then registers its sensor.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mEnableshake) {
            if (shakeliActionListener == null)
                shakeliActionListener = new ShakeDetector(this, this);
        }
    }

    protected void addActivityToManager(Activity a) {
        Utils.Log(TAG, "addActivityToManager");
        // The contains check keeps each activity in the list at most once, even if this is called
        // repeatedly for the same instance.
        if (!app.activityList.contains(a)) {
            Utils.Log(TAG, "addActivityToManager, packagename = " + a.getClass().getName());
            app.activityList.add(a);
        }
    }

    protected void clearActivities() {
        // Calls finish on every non-null entry except those whose class is exactly
        // HotMovieFragment; subclasses of it are not excluded.
        for (Activity activity : app.activityList) {
            if (activity != null && activity.getClass() != HotMovieFragment.class) {
                activity.finish();
            }
        }
    }

    /**
     * 删除activity
     */
    protected void delActivityFromManager(Activity a) {
        Utils.Log(TAG, "delActivityFromManager");
        // A no-op when the activity is absent, so calling finish more than once is harmless to the
        // list.
        if (app.activityList.contains(a)) {
            app.activityList.remove(a);
        }
    }

    protected void initDialogBuilder() {
        // Creates the builder once per activity. Its settings persist between uses, so showDialog
        // and showBackToMainDialog each overwrite title, message and buttons on every use.
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
        }
    }

    /**
     * This is the framework's showDialog(int) path, separate from the three-argument showDialog
     * below. It returns null once the activity is destroyed. When no network is available, the
     * final setNegativeButton(null, null) leaves only the cancel button, so the retry via reDo(id)
     * is offered only while a network exists.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (!isActivityFinish) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.network_error_title);
            builder.setMessage(getNetWorkFailedStrID());
            builder.setNegativeButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            reDo(id);
                        }
                    });
            builder.setPositiveButton(R.string.cancle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            if (!isNetwordAvailable()) {
                builder.setNegativeButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                builder.setNegativeButton(null, null);
            }
            dialog = builder.create();
        }
        return dialog;
    }

    protected void showDialog(int id, String title, String msg) {
        // Returns early when the activity is finishing or a dialog is already showing.
        if (isActivityFinish || isDialogShowing())
            return;
        // The offline branch ignores id, title and msg. It shows a fixed network-error dialog
        // whose confirm button finishes this activity and whose cancel button simply dismisses it.
        initDialogBuilder();
        if (!isNetwordAvailable()) {
            builder.setTitle(R.string.network_error_title);
            builder.setMessage(getNetWorkFailedStrID());
            builder.setNegativeButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    });
            builder.setPositiveButton(R.string.cancel, null);
            alertDialog = builder.create();
            alertDialog.show();
            return;
        }

        // Both branches build the same dialog: it is not cancelable by back press, the cancel
        // label goes in the positive slot, and the confirm label goes in the negative slot.
        // Confirm dismisses the dialog and then calls reDo with the same id so a subclass can
        // retry.
        switch (id) {
            case DIALOG_NETWORK_ERROR:
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setCancelable(false);
                addDialogButton(true, getString(R.string.cancel), builder,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                addDialogButton(false, getString(R.string.confirm), builder,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                reDo(id);
                            }
                        });
                break;
            default:
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setCancelable(false);
                addDialogButton(true, getString(R.string.cancel), builder,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                addDialogButton(false, getString(R.string.confirm), builder,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                reDo(id);
                            }
                        });
                break;
        }

        // The dialog is stored in alertDialog so isDialogShowing blocks further alerts and finish
        // can cancel it.
        alertDialog = builder.create();
        alertDialog.show();
    }

    protected boolean isDialogShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }

    // positive - 是否是设置positive按钮，否则setNegativeButton
    protected void addDialogButton(boolean positive, String name, AlertDialog.Builder ab,
                                   DialogInterface.OnClickListener listener) {
        // When positive is true the button goes in the positive slot; otherwise it goes in the
        // negative slot. Callers here deliberately put cancel in the positive slot and confirm in
        // the negative one.
        if (positive) {
            ab.setPositiveButton(name, listener);
        } else {
            ab.setNegativeButton(name, listener);
        }

    }

    /**
     * Retry hook called with the dialog id when the user confirms a network-error dialog. The
     * default does nothing.
     */
    protected void reDo(int id) {
    }

    /**
     * Marks the activity finished so later dialog requests are ignored. It removes a pending
     * signal-strength task under the same deviceId condition used to post it, and stops location
     * updates through the shared app.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityFinish = true;
        isCurrent = false;
        if (BaseActivity.app.deviceId != null)
            mdBmHandler.removeCallbacks(mGetdBmRunnable);

        BaseActivity.app.stopLocation();
    }

    protected void showToast(int str_id) {
        Toast.makeText(this, getString(str_id), Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示分享模块，有UI的分享模块弹出分享UI让用户选择
     */
    public void showShareModule() {
        // Enables every share target, including SMS. The four-argument overload differs only in
        // passing false for SMS.
        showShareModule(true, true, true, true, true);
    }

    public void showShareModule(boolean isWeixin, boolean isPyq,
                                boolean isWeibo, boolean isMore) {
        showShareModule(isWeixin, isPyq, isWeibo, false, isMore);
    }

    public void showShareModule(boolean isWeixin, boolean isPyq,
                                boolean isWeibo, boolean isSms, boolean isMore) {
        // Lazily creates and registers the WeChat API handle, which onWhichClicked cases 3, 4 and
        // 6 use later.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
            wxApi.registerApp(APP_ID);
        }
        // The helper is built only once, so the target flags from the first call stay in effect;
        // flags passed on later calls are ignored.
        if (shareModule == null) {
            shareModule = new ShareDialogHelper(isWeixin, isPyq, isWeibo, isSms, isMore);
        }
        shareModule.setListener(this);
        shareModule.showShareDialog(this, this);
    }

    /**
     * 微信分享，去掉界面直接分享给微信
     */
    public void showWXShareModule() {
        // Skips the dialog entirely. If WeChat is installed, the message is built and sent on a
        // background thread by WeChatShareTask; otherwise a toast is shown.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
            wxApi.registerApp(APP_ID);
        }

        if (wxApi.isWXAppInstalled()) {
            new WeChatShareTask().execute(new String[0]);
        } else {
            showToast("\u60a8\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
        }
    }

    /**
     * Called first for every share choice in onWhichClicked, letting subclasses react to the
     * chosen target before the default handling runs.
     */
    public void whichShare(int which) {
    }

    /**
     * The getters from here to getFeed are content hooks that subclasses override. With the
     * defaults, every share carries empty strings, a null byte array and no feed.
     */
    public String getSource() {
        return "";
    }

    public String getId() {
        return "";
    }

    public String getUrl() {
        return "";
    }

    public byte[] getData() {
        return null;
    }

    public Bitmap getBitmap() {
        return null;
    }

    public String getExtra() {
        return "";
    }

    public String getShareImg() {
        return "";
    }

    public String getShareContent() {
        return "";
    }

    public String getName() {
        return "";
    }

    public String getScore() {
        return "";
    }

    public String getShareSms() {
        return "";
    }

    public String getWXName() {
        return "";
    }

    public String getWXShareContent() {
        return "";
    }

    public Feed getFeed() {
        return null;
    }

    private String buildTransaction(final String type) {
        // Prefixes the current time in milliseconds with the type. For example, "webpage" at 12345
        // ms gives "webpage12345", while a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Dispatches on the share helper's choice. Cases 1 and 2 open ShareViaWeiboActivity with the
     * same extras and differ only in the "weibo" value, 1 or 3. Cases 3, 4 and 6 send a WeChat
     * webpage message. Case 5 opens an SMS composer. Any other value only reaches whichShare.
     */
    @Override
    public void onWhichClicked(int which) {
        whichShare(which);
        switch (which) {
            case 1: {
                Intent intent = new Intent(this, ShareViaWeiboActivity.class);
                intent.putExtra("weibo", 1);
                intent.putExtra("logo", getShareImg());
                intent.putExtra("content", getShareContent());
                intent.putExtra("name", getName());
                intent.putExtra("score", getScore());
                // The feed extra is added only when getFeed returns non-null, so the receiver must
                // cope with it being absent.
                if (getFeed() != null) {
                    intent.putExtra("feed", getFeed());
                }
                intent.putExtra("extra", getExtra());
                intent.putExtra("data", getData());
                intent.putExtra("id", getId());
                intent.putExtra("source", getSource());
                startActivity(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent(this, ShareViaWeiboActivity.class);
                intent.putExtra("weibo", 3);
                intent.putExtra("logo", getShareImg());
                intent.putExtra("content", getShareContent());
                intent.putExtra("name", getName());
                intent.putExtra("score", getScore());
                if (getFeed() != null) {
                    intent.putExtra("feed", getFeed());
                }
                intent.putExtra("extra", getExtra());
                intent.putExtra("data", getData());
                intent.putExtra("id", getId());
                intent.putExtra("source", getSource());
                startActivity(intent);
                break;
            }
            // 微信
            case 3: {
                // wxApi must already be set, which showShareModule does before showing the dialog
                // that calls back here. When getBitmap returns null, the thumbnail falls back to
                // the app icon resource.
                if (wxApi.isWXAppInstalled()) {
                    try {
                        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
                        localWXWebpageObject.webpageUrl = getUrl();
                        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
                        localWXMediaMessage.title = getWXName();
                        localWXMediaMessage.description = getWXShareContent();
                        Bitmap thumb = getBitmap();
                        localWXMediaMessage.setThumbImage(thumb == null ? BitmapFactory
                                .decodeResource(getResources(), R.drawable.icon) : thumb);
                        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                        localReq.transaction = buildTransaction("webpage");
                        localReq.message = localWXMediaMessage;
                        // Scene 0 here; case 4 is otherwise identical but uses scene 1.
                        localReq.scene = 0;
                        wxApi.sendReq(localReq);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("\u60a8\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
                }
                break;
            }
            case 4: {
                if (wxApi.isWXAppInstalled()) {
                    try {
                        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
                        localWXWebpageObject.webpageUrl = getUrl();
                        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
                        localWXMediaMessage.title = getWXName();
                        localWXMediaMessage.description = getWXShareContent();
                        Bitmap thumb = getBitmap();
                        localWXMediaMessage.setThumbImage(thumb == null ? BitmapFactory
                                .decodeResource(getResources(), R.drawable.icon) : thumb);
                        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                        localReq.transaction = buildTransaction("webpage");
                        localReq.message = localWXMediaMessage;
                        localReq.scene = 1;
                        wxApi.sendReq(localReq);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    showToast("\u60a8\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
                }
                break;
            }
            case 5: {
                // An empty smsto: address opens the SMS app with no recipient. The body is taken
                // from getShareSms.
                Uri smsUri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                sendIntent.putExtra("sms_body", getShareSms());
                startActivity(sendIntent);
                break;
            }
            case 6: {
                if (wxApi.isWXAppInstalled()) {
                    try {
                        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
                        // Like case 4, but it sets no description and no thumbnail.
                        localWXWebpageObject.webpageUrl = getUrl();
                        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
                        localWXMediaMessage.title = getWXName();
                        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                        localReq.transaction = buildTransaction("webpage");
                        localReq.message = localWXMediaMessage;
                        localReq.scene = 1;
                        wxApi.sendReq(localReq);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("\u60a8\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
                }
                break;
            }
        }
    }

    /**
     * Back closes the activity through the overridden finish, which cancels the tracked alert and
     * unregisters from the activity list. It returns true so the framework's own handling is
     * skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Resets MENU_SELECT to 0. CLEAR_TOP finishes the activities above an existing
     * CalrevexMainActivity instead of stacking a new one.
     */
    public void backToMainActivity() {
        BaseActivity.MENU_SELECT = 0;
        Intent intent = new Intent(this, CalrevexMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Only a user-center login that returns result code 10 does anything: it starts
     * UserCenterFragment. Every other request code falls through without action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent = new Intent();
        switch (requestCode) {
            case LOGIN_WALA_REQUEST_CODE: {
                break;
            }
            case LOGIN_ORDERONLINE_REQUEST_CODE: {
                break;
            }
            case LOGIN_USERCENTER_REQUEST_CODE: {
                if (resultCode == 10) {
                    intent.setClass(this, UserCenterFragment.class);
                    startActivity(intent);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    protected void installShortCut() {
        // Sends the launcher install-shortcut broadcast. The shortcut launches CoverActivity as a
        // MAIN/LAUNCHER intent, uses the app name and icon, and asks the launcher not to create a
        // duplicate.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 名字
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(R.string.app_name));
        // 不允许重复创建
        shortcut.putExtra("duplicate", false);
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(
                getPackageName(), CoverActivity.class.getName()));

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        this, R.drawable.icon));
        // 发送广播
        sendBroadcast(shortcut);
    }

    public boolean shouldShowHelp(String key) {
        SharedPreferences mPrefs = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
        String shown = mPrefs.getString(key, null);
        if (shown == null) {
        }
        return false;
    }

    public void changeShowHelp(String key) {
        SharedPreferences mPrefs = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
        // Writes "1" under the key only on the first call. The synchronous commit means the value
        // is on disk before this returns.
        String shown = mPrefs.getString(key, null);
        if (shown == null) {
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putString(key, "1");
            edit.commit();
        }
    }

    public boolean isLogin() {
        // Logged in means the session's "user_state" is the Integer 1. A missing value or any
        // other number gives false, and a non-Integer value would throw ClassCastException at the
        // cast.
        Integer usertype = (Integer) getAppSession().get("user_state");
        return (usertype != null && 1 == usertype);
    }

    /**
     * 重写finish方法
     */
    @Override
    public void finish() {
        // Cancels the tracked alert so it does not outlive this activity's window, then removes
        // the activity from the list before finishing it.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
        delActivityFromManager(this);
        super.finish();
    }

    /**
     * Cancels this activity's own tracked alert before finishing the child activity that was
     * started with requestCode.
     */
    @Override
    public void finishActivity(int requestCode) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
        super.finishActivity(requestCode);
    }

    /**
     * Called by ShakeDetector. It closes the guide overlay if one exists and then offers to return
     * to the home screen.
     */
    @Override
    public void onShake() {
        if (shakeGuide != null) {
            shakeGuide.quit();
        }
        showBackToMainDialog();
    }

    private void showBackToMainDialog() {
        // Uses the same guards and the same shared builder as showDialog, so a shake while another
        // alert is showing does nothing. Confirm calls backToMainActivity; cancel just dismisses.
        if (!isActivityFinish && !isDialogShowing()) {
            initDialogBuilder();
            builder.setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("提示")
                    .setMessage("需要返回客户端首页吗?")
                    .setNegativeButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    backToMainActivity();
                                }
                            })
                    .setPositiveButton(R.string.cancle,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public void showErrorDialog(Context context, String msg) {
        // Builds a fresh dialog on the given context and never stores it in alertDialog. As a
        // result, isDialogShowing does not see it and finish does not cancel it.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("提示")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).create().show();

    }

    public void saveTaskRecordStart(StatInfo statInfo, String page) {
    }

    public void saveTaskRecordEnd(StatInfo statInfo) {
    }

    public void saveTaskRecord(StatInfo statInfo) {
    }

    /**
     * Set true in onResume and false in onPause and onDestroy.
     */
    private boolean isCurrent = true;

    /**
     * Clears isActivityFinish so dialogs work again after the activity returns. Umeng session
     * timing starts here and is paired with onPause, and the shake sensor listens only while the
     * activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivityFinish = false;
        isCurrent = true;
        MobclickAgent.onResume(this); // 统计时长
        if (shakeliActionListener != null) {
            shakeliActionListener.registerSensor();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCurrent = false;
        // 统计时长
        MobclickAgent.onPause(this);
        if (shakeliActionListener != null) {
            shakeliActionListener.unregisterSensor();
        }

    }

    /**
     * 获取当前信号强度
     */
    protected void checkSignalStrength() {
        // The signal task runs only when the app has a device id; onDestroy cancels it under the
        // same condition.
        if (BaseActivity.app.deviceId != null)
            mdBmHandler.post(mGetdBmRunnable);

    }

    private void getSignalStrength(DeviceInfo mdeviceInfo) {
        ArrayList<RecordInfo> list = null;
        try {
            list = mdeviceInfo.getRecordInfos(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Takes the size field of the first record as the dBm value. When the lookup throws,
        // returns null or returns an empty list, the value falls back to -112.
        int dbm = (list != null && list.size() > 0) ? list.get(0).size : -112;
        if (dbm <= -112) {
        }
    }

    /**
     * 判断网络是否联通
     */
    public boolean isNetwordAvailable() {
        // True only when an active network exists and reports itself available; no active network
        // gives false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isAvailable());
    }

    public int getNetWorkFailedStrID() {
        // Picks a general network-error message when a network is up and a no-network message when
        // it is not.
        return isNetwordAvailable() ? R.string.network_error_message
                : R.string.network_error_nonetwork;
    }

    private int getNetworkType(DeviceInfo mdeviceInfo) {
        return mdeviceInfo.getNetworkType();
    }

    private String getNetWorkName(int networkType, String networkOperator) {
        // Maps the telephony network type to a display label. For GPRS or EDGE, operator code "00"
        // or "02" selects one 2G label and "01" another; any other code breaks out and returns
        // null, as do unlisted network types.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "Network type is unknown";
            // GPRS|EDGE，按运营商区分
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                if ("00".equals(networkOperator) || "02".equals(networkOperator))
                    return "移动2G";
                else if ("01".equals(networkOperator))
                    return "联通2G";
            break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "电信2G";
            // 电信EVDO
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "电信3G";

            // 联通WCDMA|联通HSDPA
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "联通3G";
        }
        return null;
    }

    protected void doUmengCustomEvent(String eventId, String label) {
        MobclickAgent.onEvent(this, eventId, label);
    }

    /**
     * 显示等待框
     */
    protected void showWatingDialog() {
        // All overloads share the single lazily created ProgressDialog, which the user can cancel.
        // A title set by the two-argument overload stays on later message-only calls.
        showWatingDialog(getString(R.string.load_message));
    }

    protected void showWatingDialog(int id) {
        showWatingDialog(getString(id));
    }

    protected void showWatingDialog(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCancelable(true);
        }
        mLoadingDialog.setMessage(message);
        mLoadingDialog.show();
    }

    protected void showWatingDialog(String title, String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCancelable(true);
        }
        mLoadingDialog.setTitle(title);
        mLoadingDialog.setMessage(message);
        mLoadingDialog.show();
    }

    protected void dismissWaitingDialog() {
        try {
            // Any exception from the dismiss call is swallowed, so this can be called at any time,
            // even when no dialog was ever shown.
            if (mLoadingDialog != null && mLoadingDialog.isShowing())
                mLoadingDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * These static bridges give callers that hold a BaseActivity reference access to the private
     * network and signal helpers.
     */
    public static String networkNameOf(BaseActivity base, int networkType, String networkOperator) {
        return base.getNetWorkName(networkType, networkOperator);
    }

    public static void readSignalStrength(BaseActivity base, DeviceInfo deviceInfo) {
        base.getSignalStrength(deviceInfo);
    }

    public static int networkTypeOf(BaseActivity base, DeviceInfo deviceInfo) {
        return base.getNetworkType(deviceInfo);
    }

    protected ErrorCode<String> getCacheMovieWithoutLogin(String movieid) {
        // Returns success only when the session cache exists, contains the id, and maps it to a
        // non-blank string; every other case returns a failure with an empty string. Since
        // putCacheMovieWithoutLogin stores the id as its own value, a hit returns the id itself.
        MovieDetailCache movieDetailCache = (MovieDetailCache) getAppSession().get(CalrevexApp.movieDetailActivity);
        if (movieDetailCache == null)
            return ErrorCode.getFailure("");
        if (movieDetailCache.cachedWithoutLoginMovieMap.containsKey(movieid)) {
            String lastMovie = movieDetailCache.cachedWithoutLoginMovieMap.get(movieid);
            if (StringUtils.isNotBlank(lastMovie)) {
                return ErrorCode.getSuccessReturn(lastMovie);
            }
            return ErrorCode.getFailure("");
        }
        return ErrorCode.getFailure("");
    }

    protected void putCacheMovieWithoutLogin(String movieid) {
        MovieDetailCache movieDetailCache = (MovieDetailCache) getAppSession().get(
                CalrevexApp.movieDetailActivity);
        // Creates the cache when the session has none. It is stored back into the session only
        // when a new id is added, so adding an id that is already present changes nothing.
        if (movieDetailCache == null) {
            movieDetailCache = new MovieDetailCache();
        }
        if (!movieDetailCache.cachedWithoutLoginMovieMap.containsKey(movieid)) {
            movieDetailCache.cachedWithoutLoginMovieMap.put(movieid, movieid);
            getAppSession().put(CalrevexApp.movieDetailActivity,
                    movieDetailCache);
        }
    }

    protected void removeCacheMovieWithoutLogin(String movieid) {
        MovieDetailCache movieDetailCache = (MovieDetailCache) getAppSession().get(CalrevexApp.movieDetailActivity);
        // The cache is written back to the session only when an id was actually removed.
        if (movieDetailCache != null && movieDetailCache.cachedWithoutLoginMovieMap.containsKey(movieid)) {
            movieDetailCache.cachedWithoutLoginMovieMap.remove(movieid);
            getAppSession().put(CalrevexApp.movieDetailActivity, movieDetailCache);
        }
    }

    // 完成支付的流程
    protected void finishPayProcess() {
        // Walks the list from its end and finishes each entry whose class is one of the
        // payment-flow screens. When an entry's finish removes it from the list, as
        // BaseActivity.finish does, iterating backwards keeps the indices still to be visited
        // valid.
        for (int i = app.activityList.size() - 1; i >= 0; i--) {
            String name = app.activityList.get(i).getClass().getName();
            if (name.equals(DiscountActivity.class.getName())
                    || name.equals(PayMethodActivity.class.getName())
                    || name.equals(CardActivity.class.getName())
                    || name.equals(PayActivity.class.getName())
                    || name.equals(BalancePayActivity.class.getName())
                    || name.equals(ConfirmOrderActivity.class.getName())
                    ) {
                app.activityList.get(i).finish();
            }
        }
    }

    protected void closeKeyboard() {
        // 是否关闭键盘
        if (this.getCurrentFocus() != null) {
            InputMethodManager m = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 微信分享
    class WeChatShareTask extends AsyncTask {

        /**
         * Runs shareToWeChat off the main thread; showWXShareModule creates wxApi before calling
         * execute.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // execute(new String[0]) passes the String array itself as the varargs array, so this
            // cast succeeds.
            return shareToWeChat((String[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            // shareToWeChat returns null, so onShareResult receives null. The cast to Integer does
            // not fail on null.
            onShareResult((Integer) result);
        }

        protected void onShareResult(Integer integer) {
        }

        protected Integer shareToWeChat(String... strings) {
            try {
                WXWebpageObject localWXWebpageObject = new WXWebpageObject();
                // Builds the same message as onWhichClicked case 3, with scene 0 and the app icon
                // as the fallback thumbnail. Any exception is printed and the task still
                // completes.
                localWXWebpageObject.webpageUrl = getUrl();
                WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
                localWXMediaMessage.title = getWXName();
                localWXMediaMessage.description = getWXShareContent();
                Bitmap thumb = getBitmap();
                localWXMediaMessage.setThumbImage(thumb == null ? BitmapFactory.decodeResource(getResources(), R.drawable.icon) : thumb);
                SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                localReq.transaction = buildTransaction("webpage");
                localReq.message = localWXMediaMessage;
                localReq.scene = 0;
                wxApi.sendReq(localReq);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
