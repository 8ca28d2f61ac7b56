package com.calrevex.wala;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseUserActivity;
import com.calrevex.more.AuthorizeActivity;
import com.calrevex.more.AuthorizeTaoBaoActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.Constant;
import com.calrevex.util.SharedPrefrence;
import com.calrevex.util.StringUtils;

import unnamed.AutoLogin;

/**
 * Login form. The login itself is BaseUserActivity's LoginTask; on success the caller gets result
 * code 10 with the "email" and "password" extras, a server error (wrong password) is shown by the
 * task's error dialog. Links lead to registration, password reset and quick registration; the
 * Sina, QQ and Taobao buttons sign in through the account's authorize screen and AutoLogin's OpenLoginTask.
 */
public class LoginActivity extends BaseUserActivity implements View.OnClickListener {

	public static final String TAG = LoginActivity.class.getSimpleName();
	/** Result code sent back to the callers on a successful login. */
	public static final int LOGIN_SUCCESS_CODE = 10;
	/** True when the current login came from a third-party account (AutoLogin, HotMovieFragment). */
	public static boolean isTDLogin = false;

	private static final int SIGN_REQUEST_CODE = 101;
	/** AuthorizeActivity / AuthorizeTaoBaoActivity: USER_ID and FLAG_SNS (1 Sina, 3 QQ, 5 Taobao). */
	private static final int TD_REQUEST_CODE = 102;

	private EditText usernameEdit;
	private EditText passwordEdit;
	private CheckBox rememberBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		TextView titleTxt = (TextView) findViewById(R.id.top_title);
		titleTxt.setText(R.string.login_title);
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);

		usernameEdit = (EditText) findViewById(R.id.login_username);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		rememberBox = (CheckBox) findViewById(R.id.login_remember);
		findViewById(R.id.login_submit).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_forget).setOnClickListener(this);
		findViewById(R.id.login_quick).setOnClickListener(this);
		findViewById(R.id.login_sina).setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
		findViewById(R.id.login_taobao).setOnClickListener(this);

		// The last account is filled in; its password only when the user chose to remember it.
		SharedPreferences prefs = getSharedPreferences("Calrevex", MODE_PRIVATE);
		// Defaults to true, so a first login remembers the password.
		boolean remember = prefs.getBoolean(SharedPrefrence.REMMEMBER_PWD, true);
		rememberBox.setChecked(remember);
		usernameEdit.setText(prefs.getString(SharedPrefrence.SP_USERID, ""));
		if (remember) {
			passwordEdit.setText(prefs.getString(SharedPrefrence.SP_USERPWD, ""));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.login_submit:
			doLogin();
			break;
		case R.id.login_register:
			startActivityForResult(new Intent(this, SignActivity.class), SIGN_REQUEST_CODE);
			break;
		case R.id.login_forget:
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		case R.id.login_quick: {
			Intent intent = new Intent(this, LoginShortcutActivity.class);
			intent.putExtra(LoginShortcutActivity.USER_POHONE, CalrevexApp.getPhoneNum());
			startActivity(intent);
			// This screen closes without setResult, so the caller gets RESULT_CANCELED, not
			// LOGIN_SUCCESS_CODE.
			finish();
			break;
		}
		case R.id.login_sina:
		case R.id.login_qq: {
			Intent intent = new Intent(this, AuthorizeActivity.class);
			// The 1/3 flag must match what onActivityResult reads back from the result.
			intent.putExtra("FLAG_SNS", v.getId() == R.id.login_sina ? 1 : 3);
			startActivityForResult(intent, TD_REQUEST_CODE);
			break;
		}
		case R.id.login_taobao:
			startActivityForResult(new Intent(this, AuthorizeTaoBaoActivity.class), TD_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	private void doLogin() {
		String username = usernameEdit.getText().toString().trim();
		// Not trimmed, so spaces count as part of the password.
		String password = passwordEdit.getText().toString();
		if (StringUtils.isEmpty(username)) {
			showToast(R.string.login_null_username);
			return;
		}
		if (StringUtils.isEmpty(password)) {
			showToast(R.string.login_null_password);
			return;
		}
		// LoginTask reads REMMEMBER_PWD when it saves the login.
		SharedPreferences.Editor edit = getSharedPreferences("Calrevex", MODE_PRIVATE).edit();
		edit.putBoolean(SharedPrefrence.REMMEMBER_PWD, rememberBox.isChecked());
		// commit writes synchronously, so the choice is stored before loginAsync starts.
		edit.commit();
		closeKeyboard();
		loginAsync(username, password);
	}

	@Override
	public void onLoginFinished() {
		Intent data = new Intent();
		// Missing session values become null extras.
		data.putExtra(SignActivity.EMAIL, (String) getAppSession().get("user_account"));
		data.putExtra(SignActivity.PASSWORD, (String) getAppSession().get("user_password"));
		setResult(LOGIN_SUCCESS_CODE, data);
		finish();
	}

	/**
	 * A finished registration returns the new account (SignActivity.EMAIL/PASSWORD) with result
	 * code 10; it is logged in at once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SIGN_REQUEST_CODE) {
			if (resultCode == SignActivity.SIGN_SUCCESS_CODE && data != null) {
				String email = data.getStringExtra(SignActivity.EMAIL);
				String password = data.getStringExtra(SignActivity.PASSWORD);
				usernameEdit.setText(email);
				passwordEdit.setText(password);
				// Only a complete account is logged in; otherwise the fields are just filled.
				if (StringUtils.isNotEmpty(email) && StringUtils.isNotEmpty(password))
					loginAsync(email, password);
			}
			return;
		}
		if (requestCode == TD_REQUEST_CODE) {
			if (resultCode == RESULT_OK && data != null) {
				int flag = data.getIntExtra("FLAG_SNS", 0);
				// Any flag other than 1 or 3, including a missing one read as 0, counts as Taobao.
				final String source = flag == 1 ? Constant.TD_LOGIN_SINA : flag == 3 ? Constant.TD_LOGIN_TENCENT : Constant.TD_LOGIN_TAOBAO;
				// AuthorizeActivity keeps the Sina/QQ token as AccessToken<flag>; Taobao gives none.
				final String token = getSharedPreferences("Calrevex", MODE_PRIVATE).getString("AccessToken" + flag, "");
				final String userId = data.getStringExtra("USER_ID");
				showWatingDialog("登录中,请稍候...");
				new AutoLogin(this, new AutoLogin.LoginCallback() {
					public void onLoginFinished(boolean success) {
						// The dialog closes either way. On failure the user stays on this screen.
						dismissWaitingDialog();
						if (success) {
							CalrevexApp.loginRequired = false;
							getSharedPreferences("Calrevex", MODE_PRIVATE).edit().putBoolean(SharedPrefrence.AUTO_LOGIN, true).commit();
							saveLoginInfo(userId, source, (String) getAppSession().get("nickName"), token);
							// Sent before finishing so screens listening for "login_success"
							// update.
							sendBroadcast(new Intent("login_success"));
							// Must be qualified: inside the callback, the name resolves to its own
							// onLoginFinished(boolean).
							LoginActivity.this.onLoginFinished();
						}
					}
				}).new OpenLoginTask().execute(new String[] { userId, userId, source, token });
			}
			return;
		}
		// Other request codes go to BaseUserActivity.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
