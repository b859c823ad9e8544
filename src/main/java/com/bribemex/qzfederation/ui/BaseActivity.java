/*
 * Base activity for the app's screens. onCreate registers each instance with AppApplication and
 * onDestroy removes it, and the quit dialog calls exitApp when the user confirms. login checks the
 * phone and password, posts them, and on a success response saves the credentials and flags,
 * starts SessionHeartService and opens the screen the caller chose. refreshFuncUI builds a
 * four-per-row icon grid from the cached columns under one parent and routes each tap by the
 * column's url field. For three target screens, that routing sends logged-out users to
 * LoginActivity first. submitApply posts a form and confirms success with a dialog that closes the
 * activity.
 */
package com.bribemex.qzfederation.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bribemex.qzfederation.AppApplication;
import com.bribemex.qzfederation.model.FuncModel;
import com.bribemex.qzfederation.ui.widgets.TabItemWidget;
import com.bribemex.qzfederation.util.ColumnDataUtil;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.net.JsonParseUtil;
import com.bribemex.qzfederation.util.net.NetRequestClient;
import com.bribemex.qzfederation.util.net.SessionHeartService;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 所有Activity的基类
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so every subclass that calls super.onCreate is
        // added and later removed as a pair.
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
        // Validation stops before any dialog or request is made: an empty phone or password only
        // shows a toast.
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



        // The spinner cannot be dismissed by touching outside it; onSuccess and onFailure both
        // dismiss it as their first step.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        NetRequestClient.post(NetRequestClient.LOGIN, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                // A 2xx status other than 200 gets no toast and no navigation, and the user stays
                // on this screen.
                if (statusCode == 200) {
                    try {
                        String result = new String(responseBody, "UTF-8");
                        // The body is decoded as UTF-8 and JsonParseUtil decides whether it is a
                        // success; credentials are saved only after that check passes.
                        if(JsonParseUtil.isSuccessResponse(result)){
                            //保存用户名和密码
                            SysUtils.saveUserId(phone);
                            SysUtils.saveUserPassword(password);
                            SysUtils.saveLoginedFlag(true);
                            SysUtils.saveRemeberPwd(isRemeberPwd);

                            // rstData must hold isUpload and isRead. If either is missing, a
                            // JSONException goes to the catch below, which clears the logged-in
                            // flag after the credentials were already saved.
                            JSONObject rstDataObject = new JSONObject(result).getJSONObject("rstData");
                            String isUpload = rstDataObject.getString("isUpload");
                            String isRead = rstDataObject.getString("isRead");
                            SysUtils.saveIsUploadAndIsRead(isUpload, isRead);

                            //登录成功后,启动定时服务
                            Intent sessionRefreshIntent = new Intent(getApplicationContext(), SessionHeartService.class);
                            // The heartbeat service is started only after the credentials and
                            // flags have been stored.
                            startService(sessionRefreshIntent);

                            // launchClass is supplied by the caller; finishing afterwards takes
                            // this screen off the back stack.
                            Intent intent = new Intent(getBaseContext(), launchClass);
                            startActivity(intent);
                            BaseActivity.this.finish();
                        }else{
                            showToast(JsonParseUtil.parseServerMsg(result));
                            // On a rejected login, an automatic login clears the logged-in flag
                            // and falls back to MainActivity, while a manual one reopens
                            // LoginActivity through launchLoginUI.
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
                // On a network failure, only automatic logins navigate away; a manual login leaves
                // the user on the current screen with the toast.
                if(isAuto){
                    SysUtils.saveLoginedFlag(false);
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(intent);
                    BaseActivity.this.finish();
                }
            }
        });
    }

    //刷新栏目列表: 显示parentId=parentColumnId的栏目(一级栏目的parentId为空)
    protected void refreshFuncUI(ScrollView childFuncScroll, String parentColumnId) {
        // Collects the cached columns whose parentId equals parentColumnId, in cache order, and
        // that order fixes their grid positions. parentColumnId must not be null, because equals
        // is called on it.
        List funcModelList = new ArrayList();
        ColumnDataUtil columnDataUtil = ColumnDataUtil.getInstance();

        //本地缓存中所有的二级栏目中过滤出parentId=parentColumnId的记录,这种二级栏目点击后进入的是一个新的二级栏目界面
        for (int i = 0; i < columnDataUtil.getColumnDataList().size(); i++) {
            FuncModel childModel = (FuncModel) columnDataUtil.getColumnDataList().get(i);
            if (parentColumnId.equals(childModel.getParentId())) {
                funcModelList.add(childModel);
            }
        }

        //显示模块图标
        AutoRelativeLayout layout = new AutoRelativeLayout(this);
        // A single AutoRelativeLayout holds every item, and rows come from absolute margins
        // instead of nested layouts.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(param);
        for (int i = 0; i < funcModelList.size(); i++) {
            final FuncModel model = (FuncModel) funcModelList.get(i);
            TabItemWidget item = new TabItemWidget(this);
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            //按屏幕宽度计算每个view的宽度，每行4个
            int columnSize = 4;
            // The screen width is split evenly into four. On a 1080-pixel-wide screen each item is
            // 270 px wide, and AutoUtils scales the 200-unit design height to the screen.
            int gridItemWidth  = getResources().getDisplayMetrics().widthPixels / columnSize;
            int gridItemHeight = AutoUtils.getPercentHeightSize(200);
            AutoRelativeLayout.LayoutParams param1 = new AutoRelativeLayout.LayoutParams(gridItemWidth, gridItemHeight);
            // Index i maps to row i / 4 and column i % 4. For i = 5 that is row 1, column 1, so
            // leftMargin = 270 and topMargin = one item height on that screen.
            int topTemp = (i / columnSize)*gridItemHeight;
            int leftTemp = (i % columnSize)*gridItemWidth;
            param1.leftMargin = leftTemp;
            param1.topMargin = topTemp;
            item.setLayoutParams(param1);


            item.setTabIconSize(130, 130);
            item.setIconUrl(model.getPic());
            item.setTabItemTextSize(28);
            item.setTabTextMarginTopSize(15);
            item.setText(model.getName());

            layout.addView(item);

            // This listener replaces the one set above; it reads the model captured for this item,
            // so each tile opens its own column.
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //判断是否登录
                    if(!SysUtils.isLogined()){
                        // Only these three target class names need a login; any other url opens
                        // directly even when the user is logged out. Each redirect tells
                        // LoginActivity which screen was asked for through the flag extra.
                        String url = model.getUrl();
                        //判断要启动的Activity进行判断
                        if("com.bribemex.qzfederation.ui.JFJXActivity".equals(url)){
                            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                            intent.putExtra(LoginActivity.INTENT_DATA_KEY_FLAG, LoginActivity.KEY_JFJX);
                            startActivity(intent);
                            return;
                        }

                        if("com.bribemex.qzfederation.ui.MySuggestActivity".equals(url)){
                            //意见反馈菜单
                            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                            intent.putExtra(LoginActivity.INTENT_DATA_KEY_FLAG, LoginActivity.KEY_MY_SUGGEST);
                            startActivity(intent);
                            return;
                        }

                        if("com.bribemex.qzfederation.ui.WomanBBSActivity".equals(url)){
                            //妇联BBS菜单
                            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                            intent.putExtra(LoginActivity.INTENT_DATA_KEY_FLAG, LoginActivity.KEY_WOMEN_BBS);
                            startActivity(intent);
                            return;
                        }
                    }

                    Intent intent = new Intent();
                    try{
                        // The column's url is treated as a fully qualified activity class name and
                        // resolved by reflection.
                        Class<?> classTemp = Class.forName(model.getUrl());
                        intent.setClass(BaseActivity.this, classTemp);
                    }catch (ClassNotFoundException ex){
                        ex.printStackTrace();
                    }
                    // Every target gets the column id as parentId, its name as title, the whole
                    // FuncModel as coversList and isSecondLevel set to true. ChildColumnActivity
                    // and ChildNewsActivity read parentId, title and coversList.
                    intent.putExtra("parentId", model.getId());
                    intent.putExtra("title", model.getName());
                    intent.putExtra("coversList", model);
                    intent.putExtra(ChildColumnActivity.INTENT_DATA_KEY_ISSECONDLEVEL, true);

                    startActivity(intent);
                }
            });
        }

        // The grid becomes the scroll view's child; a ScrollView accepts only one direct child, so
        // this must run once per view.
        childFuncScroll.addView(layout);
    }



    /**
     * 提交申请表单(家风家训、我的提议、妇女论坛)
     */
    protected void submitApply(RequestParams requestParams){
        // Uses the same non-cancelable spinner as login, dismissed in both callbacks.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        NetRequestClient.post(NetRequestClient.ADD_NEWS_PX, requestParams, new AsyncHttpResponseHandler() {
        
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                if(statusCode == 200){
                    try {
                        String result = new String(responseBody, "UTF-8");
                        // On success the dialog's button finishes the activity and closes the
                        // form. On a rejection the server message is toasted and the form stays
                        // open.
                        if(JsonParseUtil.isSuccessResponse(result)){
                            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(BaseActivity.this);
                            dialog.setTitle("提示");
                            dialog.setMessage("信息已成功提交,谢谢参与.");
                            dialog.setNegativeButton("好的", new DialogInterface.OnClickListener() {
                            
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            dialog.create();
                            dialog.show();
                        }else{
                            showToast(JsonParseUtil.parseServerMsg(result));
                        }
                    } catch (Exception e) {
                        // Decoding and parse errors are only printed, and the user sees no
                        // message.
                        e.printStackTrace();
                    }
                }
            }
        
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                showToast("链接失败,请稍后重试.");
            }
        });
    }

    /**
     * 跳转至登录UI，不传递flag参数，回到登录页
     */
    private void launchLoginUI(){
        // No flag extra is set here, and this activity is finished after the launch.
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
        // Shared short-toast helper for subclasses and for the network callbacks above.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
