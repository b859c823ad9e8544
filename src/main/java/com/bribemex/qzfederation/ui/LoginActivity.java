/*
 * Login screen that posts a phone number and password, then, on success, stores the credentials
 * and account flags, starts SessionHeartService and continues to the screen the caller asked for.
 * Callers pass an int under INTENT_DATA_KEY_FLAG naming where login was triggered. That flag
 * decides whether the close button is made visible and which activity, if any, opens afterwards.
 * Some flows also pass "columnId", which is forwarded to AddRecordActivity.
 */
package com.bribemex.qzfederation.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.net.JsonParseUtil;
import com.bribemex.qzfederation.util.net.NetRequestClient;
import com.bribemex.qzfederation.util.net.SessionHeartService;
import com.zhy.autolayout.AutoRelativeLayout;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity{

	/**
	 * Extra key for the caller's flag; it is read with getSerializableExtra and cast to Integer,
	 * so callers put it as an int, as GarbageListActivity does.
	 */
	public static final String INTENT_DATA_KEY_FLAG = "flag";
	// 退出登录
	public static final int KEY_QUIT = 0;
	// 个人设置
	public static final int KEY_SETTING = 1;
	// 记录点赞里面
	public static final int KEY_ADD_RECORD = 2;
	// 我的提议
	public static final int KEY_MY_SUGGEST  = 3;
	// 妇女观点
	public static final int KEY_WOMEN_BBS = 4;
	// 家风家训
	public static final int KEY_JFJX = 5;
	
	// 评论
	public static final int KEY_COMMENT = 6;
	
	
	// 通讯录
	public static final int KEY_ADDRESSBOOK = 7;
	// 登录后返回结果
	public static final int KEY_SETTING_LOGIN =  8;
	// 垃圾回收 
	public static final int KEY_LJ_ADD_RECORD =  9;
	
	private AutoRelativeLayout rl_close;
	private EditText et_phone;
	private EditText et_password;
	private Button btnRemeberPwd;
	private Button btnLogin;
	private AutoRelativeLayout remeberPwdRL;
	
	/**
	 * Read once in onCreate and checked again in the success handler to choose the next screen.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		
		rl_close = (AutoRelativeLayout) findViewById(R.id.rl_back);
		
		rl_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		et_phone = (EditText) findViewById(R.id.phoneEdit);
		et_password = (EditText) findViewById(R.id.passwordEdit);
		btnRemeberPwd = (Button) findViewById(R.id.radioRemeberPwd);
		btnLogin = (Button) findViewById(R.id.loginBtn);
		
		remeberPwdRL = (AutoRelativeLayout) findViewById(R.id.remeberPwdRL);
		remeberPwdRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the selected state, which is the only record of the remember-password
				// choice.
				btnRemeberPwd.setSelected(!btnRemeberPwd.isSelected());
			}
		});
		// Remember-password starts selected; its state at tap time becomes the saved preference
		// that InitActivity checks before auto-login.
		btnRemeberPwd.setSelected(true);
		
		flag = (Integer) getIntent().getSerializableExtra(INTENT_DATA_KEY_FLAG);
		// Only callers other than KEY_QUIT make the close button visible here; for KEY_QUIT its
		// visibility stays as the layout sets it.
		if(flag != KEY_QUIT){
			rl_close.setVisibility(View.VISIBLE);
		}
		
		TextView registerTv = (TextView) findViewById(R.id.registerTv);
		TextView forgetPwdTv = (TextView) findViewById(R.id.forgetPwdTv);
		registerTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		forgetPwdTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String phone = et_phone.getText().toString();
				final String password = et_password.getText().toString();
				final boolean isRemeberPwd = btnRemeberPwd.isSelected();
				// 对手机号码进行校验
				requestLogin(phone, password, false, isRemeberPwd);
			}
		});
		
	}
	
	/**
	 * Rejects an empty phone or password with a toast before any request; otherwise it shows a
	 * spinner that a touch outside cannot dismiss, until a reply arrives.
	 */
	private void requestLogin(final String phone, final String password, final boolean isAuto, final boolean isRemeberPwd){
		

		if(SysUtils.isEmpty(phone)){
			showToast("手机号码不能为空.");
			return;
		}
		if(SysUtils.isEmpty(password)){
			showToast("密码不能为空.");
			return;
		}
		
		RequestParams requestParams = new RequestParams();
		requestParams.add("userId", phone);
		requestParams.add("password",password);
		requestParams.add("code","2");
		final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		NetRequestClient.post(NetRequestClient.LOGIN, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The spinner is dismissed first in both callbacks, whatever the outcome.
				progressDialog.dismiss();
				if(statusCode == 200){
					try {
						String result = new String(responseBody, "UTF-8");
						if(JsonParseUtil.isSuccessResponse(result)){
							// These saved values are what InitActivity reads for auto-login and
							// what isLogined reports to other screens.
							SysUtils.saveUserId(phone);
							SysUtils.saveUserPassword(password);
							SysUtils.saveLoginedFlag(true);
							SysUtils.saveRemeberPwd(isRemeberPwd);
							JSONObject jsonObject = new JSONObject(result);
							JSONObject rstDataObject = jsonObject.getJSONObject("rstData");
							// Both values are read as strings from rstData; isUpload equal to "1"
							// allows the KEY_ADD_RECORD flow below.
							String isUpload = rstDataObject.getString("isUpload");
							String isRead = rstDataObject.getString("isRead");
							SysUtils.saveIsUploadAndIsRead(isUpload, isRead);
							// The session heartbeat service is started on every successful login,
							// before any navigation.
							Intent sessionRefreshIntent = new Intent(getApplicationContext(), SessionHeartService.class);
							startService(sessionRefreshIntent);
							
							// Each flag opens its own screen and finishes this one; KEY_COMMENT
							// only closes, so the calling screen resumes, and any unmatched flag,
							// including KEY_QUIT, goes to MainActivity.
							if(flag == KEY_SETTING){
								Intent intent = new Intent(LoginActivity.this, SettingActivity.class);
								startActivity(intent);
								finish();
							}else if(flag == KEY_ADD_RECORD){
								// Checks the value just saved; without upload permission the user
								// sees a toast and returns to the previous screen.
								if("1".equals(SysUtils.isUpload())){
									//记录点赞
									String columnId = getIntent().getStringExtra("columnId");
									Intent intent = new Intent(LoginActivity.this, AddRecordActivity.class);
									intent.putExtra(AddRecordActivity.INTENT_DATA_COLUMNID, columnId);
									startActivity(intent);
									finish();
								}else{
									showToast("当前账号没有上传视频权限.");
									finish();
								}
							} else if(flag == KEY_LJ_ADD_RECORD){
								// 跳转到记录垃圾
								Intent intent = new Intent(LoginActivity.this, AddRecordActivity.class);
								// The column id is the extra set by GarbageListActivity; unlike
								// KEY_ADD_RECORD, this flow makes no upload-permission check.
								String columnId = getIntent().getStringExtra("columnId");
								intent.putExtra(AddRecordActivity.INTENT_DATA_COLUMNID, columnId);
								startActivity(intent);
								finish();
							}
							else if(flag == KEY_MY_SUGGEST){
								Intent intent = new Intent(LoginActivity.this, MySuggestActivity.class);
								startActivity(intent);
								finish();
							}else if(flag == KEY_JFJX){
								Intent intent = new Intent(LoginActivity.this, JFJXActivity.class);
								startActivity(intent);
								finish();
							}else if(flag == KEY_WOMEN_BBS){
								Intent intent = new Intent(LoginActivity.this, WomanBBSActivity.class);
								startActivity(intent);
								finish();
							}else if(flag == KEY_COMMENT){
								finish();
							}else if(flag == KEY_ADDRESSBOOK){
								Intent intent = new Intent(LoginActivity.this, AddressBookActivity.class);
								startActivity(intent);
								finish();
							}else if(flag == KEY_SETTING_LOGIN){
								// Tells a caller that used startActivityForResult that login
								// succeeded.
								setResult(RESULT_OK);
								finish();
							}else{
								Intent intent = new Intent(LoginActivity.this, MainActivity.class);
								startActivity(intent);
								finish();
							}
						}else{
							// The server reported a failure: its message is shown and the screen
							// stays open so the user can retry.
							showToast(JsonParseUtil.parseServerMsg(result));
						}
					} catch (Exception e) {
						// Decoding or parsing errors are only printed; the user stays on this
						// screen with no message.
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				// A network failure shows a retry toast and leaves the entered values in place.
				showToast("链接失败,请稍后重试.");
			}
		});
	}
}
