package com.bribemex.qzfederation.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bribemex.qzfederation.AppApplication;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.net.JsonParseUtil;
import com.bribemex.qzfederation.util.net.NetRequestClient;
import com.bribemex.qzfederation.util.net.SessionHeartService;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * @Description: 所有Activity的基类
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.getInstance().addActivity(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppApplication.getInstance().removeActivity(this);
    }

    /**
     * 登录
     * @param phone
     * @param password
     */
    protected void login(final String phone, final String password, final boolean isAuto,
                         final boolean isRemeberPwd, final Class launchClass){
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
        requestParams.add("password", password);
        requestParams.add("code", "2");



        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        NetRequestClient.post("/login/loginSys.do", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                if (statusCode == 200) {
                    try {
                        String result = new String(responseBody, "UTF-8");
                        if(JsonParseUtil.isSuccessResponse(result)){
                            //保存用户名和密码
                            SysUtils.saveUserId(phone);
                            SysUtils.saveUserPassword(password);
                            SysUtils.saveLoginedFlag(true);
                            SysUtils.saveRemeberPwd(isRemeberPwd);

                            JSONObject rstDataObject = new JSONObject(result).getJSONObject("rstData");
                            String isUpload = rstDataObject.getString("isUpload");
                            String isRead = rstDataObject.getString("isRead");
                            SysUtils.saveIsUploadAndIsRead(isUpload, isRead);

                            //登录成功后,启动定时服务
                            Intent sessionRefreshIntent = new Intent(getApplicationContext(), SessionHeartService.class);
                            startService(sessionRefreshIntent);

                            Intent intent = new Intent(getBaseContext(), launchClass);
                            startActivity(intent);
                            BaseActivity.this.finish();
                        }else{
                            showToast(JsonParseUtil.parseServerMsg(result));
                            if(isAuto){
                                SysUtils.saveLoginedFlag(false);
                                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                startActivity(intent);
                                BaseActivity.this.finish();
                            }else{
                                launchLoginUI();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        //保存登录状态为退出状态
                        SysUtils.saveLoginedFlag(false);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                showToast("链接失败,请稍后重试.");
                if(isAuto){
                    SysUtils.saveLoginedFlag(false);
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(intent);
                    BaseActivity.this.finish();
                }
            }
        });
    }

    /**
     * 跳转至登录UI，不传递flag参数，回到登录页
     */
    private void launchLoginUI(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        BaseActivity.this.finish();
    }

    /**
     * 系统提示框，用户点击确定按钮，才执行退出操作
     */
    protected void showQuitAppDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("提示");
        dialog.setMessage("您确定要退出应用吗?");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppApplication.getInstance().exitApp(); // 退出应用
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
