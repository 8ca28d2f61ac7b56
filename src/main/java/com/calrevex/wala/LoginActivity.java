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
import com.calrevex.unicom.R;
import com.calrevex.util.SharedPrefrence;
import com.calrevex.util.StringUtils;

/**
 * Login form. The login itself is BaseUserActivity's LoginTask; on success the caller gets result
 * code 10 with the "email" and "password" extras, a server error (wrong password) is shown by the
 * task's error dialog. Links lead to registration, password reset and quick registration.
 */
public class LoginActivity extends BaseUserActivity implements View.OnClickListener {

	public static final String TAG = LoginActivity.class.getSimpleName();
	/** Result code sent back to the callers on a successful login. */
	public static final int LOGIN_SUCCESS_CODE = 10;
	/** True when the current login came from a third-party account (AutoLogin, HotMovieFragment). */
	public static boolean isTDLogin = false;

	private static final int SIGN_REQUEST_CODE = 101;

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

		// The last account is filled in; its password only when the user chose to remember it.
		SharedPreferences prefs = getSharedPreferences("Calrevex", 0);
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
			finish();
			break;
		}
		default:
			break;
		}
	}

	private void doLogin() {
		String username = usernameEdit.getText().toString().trim();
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
		SharedPreferences.Editor edit = getSharedPreferences("Calrevex", 0).edit();
		edit.putBoolean(SharedPrefrence.REMMEMBER_PWD, rememberBox.isChecked());
		edit.commit();
		closeKeyboard();
		loginAsync(username, password);
	}

	@Override
	public void onLoginFinished() {
		Intent data = new Intent();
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
				if (StringUtils.isNotEmpty(email) && StringUtils.isNotEmpty(password))
					loginAsync(email, password);
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
