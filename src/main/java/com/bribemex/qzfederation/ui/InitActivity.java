/*
 * Start-up screen that runs the app-update check and then decides where to go. The update helper
 * receives two callbacks: updateOverNext continues to autoLogin, and gotoCheckPermission requests
 * storage read and write permissions, then broadcasts ACTION_GRANT once they are granted.
 * onRequestPermissionsResult hands the system's answer to PermissionsManager, which dispatches it
 * to the result action registered by that request.
 */
package com.bribemex.qzfederation.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.appupdate.AppUpdateInterface;
import com.bribemex.qzfederation.util.appupdate.AppUpdateUtils;
import com.bribemex.qzfederation.util.permission.PermissionsManager;
import com.bribemex.qzfederation.util.permission.PermissionsResultAction;

public class InitActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_init);

		// 检测更新
		appUpdate();
	}

	private void appUpdate() {
		AppUpdateUtils appUpdateUtils = new AppUpdateUtils(this, new AppUpdateInterface() {
			@Override
			public void updateOverNext() {
				// 跳走
				autoLogin();
			}

			@Override
			public void gotoCheckPermission() {
				// 申请权限
				PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(InitActivity.this,
						new String[]{
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE
						},
						new PermissionsResultAction() {
							@Override
							public void onGranted() {
								sendGrantBoardcast();
							}

							@Override
							public void onDenied(String permission) {
								// On denial only a toast asks the user to allow access; this path
								// does not continue to autoLogin.
								Toast.makeText(InitActivity.this, "获取权限失败，请点击后允许获取", Toast.LENGTH_SHORT).show();
							}
						}, true);
			}
		});
		appUpdateUtils.startUpdate();
	}

	private void sendGrantBoardcast(){
		Intent intent = new Intent(AppUpdateUtils.ACTION_GRANT);
		sendBroadcast(intent);
	}
	
	/**
	 * Auto-login needs the logged-in flag, the remember-password flag and a non-empty stored user
	 * id and password; if any of these is missing, the user goes straight to MainActivity without
	 * logging in.
	 */
	private void autoLogin(){
		// 已登录且记住密码时自动登录, 否则直接进入主页面
		if(SysUtils.isLogined() && SysUtils.isRemeberPwd()){
			
			String username = SysUtils.getLoginedUserId();
			String password = SysUtils.getLoginedPassword();
			if(!SysUtils.isEmpty(username) && !SysUtils.isEmpty(password)){
				// login is not defined in this class; it is called with the stored credentials and
				// MainActivity as the screen to open.
				login(username, password, true, true, MainActivity.class);
			}else{
				// 页面跳转
				launchMainUI();
			}
		}else{
			launchMainUI();
		}
	}
	
	private void launchLoginUI(){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * finish removes the start-up screen, so pressing back from the main screen does not return
	 * here.
	 */
	private void launchMainUI(){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}
}
