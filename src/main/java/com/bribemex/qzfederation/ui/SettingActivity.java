/*
 * Settings screen that shows the logged-in account and offers logout. Logout clears the logged-in
 * flag, stops SessionHeartService, opens LoginActivity with the KEY_QUIT flag and finishes this
 * screen. The flag is cleared first, so the login screen starts with the session already marked as
 * ended.
 */
package com.bribemex.qzfederation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.net.SessionHeartService;

/**
 * @Description: 个人设置, 显示登录账号并可退出登录
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);
        ((TextView) findViewById(R.id.title)).setText("设置");
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 登录时手机号即为userId
        ((TextView) findViewById(R.id.phoneTv)).setText("当前账号:" + SysUtils.getLoginedUserId());
        findViewById(R.id.logoutBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysUtils.saveLoginedFlag(false);
                // The service is stopped together with clearing the flag, so nothing tied to the
                // old login keeps running.
                stopService(new Intent(getApplicationContext(), SessionHeartService.class));
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                // KEY_QUIT tells LoginActivity that it was reached by logging out, as opposed to
                // the settings entry point.
                intent.putExtra(LoginActivity.INTENT_DATA_KEY_FLAG, LoginActivity.KEY_QUIT);
                startActivity(intent);
                finish();
            }
        });
    }
}
