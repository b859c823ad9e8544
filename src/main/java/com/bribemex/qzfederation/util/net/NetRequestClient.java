/*
 * Sends HTTP requests through one shared static AsyncHttpClient, prefixing relative paths with
 * BASE_URL and holding the endpoint path constants that are appended to it. The timeout is a
 * property of that shared client, so each request method sets it just before sending. The plain
 * get and post restore 20 seconds, while the overloads taking a wait time install their own value,
 * which stays until a later call changes it. setCookie installs a persistent cookie store on the
 * same client.
 */
package com.bribemex.qzfederation.util.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class NetRequestClient
{

    public static final String BASE_URL = "http://m.app-server.example:13210/QZWN";
    public static final String BASE_HTML_URL = "http://m.app-server.example:13210";

    /**
     * Single instance used by every method here; getNetClientInstance hands out the same object,
     * so settings changed through it also affect these wrappers.
     */
    private static AsyncHttpClient netClient = new AsyncHttpClient();

    /*
     * 请求超时设置,只有重置后的请求才可生效
     */
    static
    {
        // 20 * 1000 = 20000 ms for both connect and response timeouts, applied once when the class
        // is loaded.
        netClient.setTimeout(20 * 1000);
        netClient.setResponseTimeout(20 * 1000);
    }

    public static AsyncHttpClient getNetClientInstance()
    {
        return netClient;
    }

    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler)
    {
        // Resetting to 20 s stops a longer wait left by a wait-time overload from carrying over to
        // this request.
        netClient.setTimeout(20 * 1000);
        netClient.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void get(String url, ResponseHandlerInterface responseHandler)
    {
        netClient.setTimeout(20 * 1000);
        // The url is passed unchanged, not joined to BASE_URL, so this overload takes full
        // addresses such as GET_WEATHER_INFO.
        netClient.get(url, null, responseHandler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler)
    {
        netClient.setTimeout(20 * 1000);
        netClient.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /*
     *设置请求超时时间，再次请求时应重置默认超时
     */
    public static void get(String showWaitUrl, int showWaitTime, RequestParams params, ResponseHandlerInterface responseHandler)
    {
        // showWaitTime is in seconds, e.g. 60 → 60000 ms; the value remains on the shared client
        // after this request.
        netClient.setTimeout(showWaitTime * 1000);
        netClient.get(getAbsoluteUrl(showWaitUrl), params, responseHandler);
    }

    public static void post(String showWaitUrl, int showWaitTime, RequestParams params, ResponseHandlerInterface responseHandler)
    {
        // Same seconds-to-milliseconds scaling as the GET overload, and the value likewise
        // persists on the shared client.
        netClient.setTimeout(showWaitTime * 1000);
        netClient.post(getAbsoluteUrl(showWaitUrl), params, responseHandler);
    }

    /**
     * @des 设置cookie存储类
     */
    public static void setCookie(Context context)
    {
        // Replaces any previous cookie store on the shared client, so later requests send and keep
        // cookies through this store.
        PersistentCookieStore appCookieStore = new PersistentCookieStore(context);
        netClient.setCookieStore(appCookieStore);
    }

    private static String getAbsoluteUrl(String appendUrl)
    {
        // Plain concatenation, so paths must start with "/" as the constants below do, e.g. LOGIN
        // → BASE_URL + "/login/loginSys.do".
        return BASE_URL + appendUrl;
    }

    /*------------------以下为常用请求URL地址定义-----------------*/
    //定义接口为 GET_***
    //定义新建修改删除接口 ADD_*** DEL_*** MODIFY_***

    public static final String STATE_MY_SUGGEST = "1";
    public static final String STATE_HOME = "2";
    public static final String STATE_BBS = "3";


    /*--------------以下为接口地址--------------*/
    public static final String URL_SESSION_HEART = "/refreshSessionState.jsp"; //刷新session状态 get
    public static final String LOGIN = "/login/loginSys.do";//登录接口 post
    public static final String MODIFY_PWD = "/systemUser/modifySysUsersPD.do";//修改密码

    public static final String ADD_COMMENT = "/columnReview/addColumnReview.do";//post,添加评论

    public static final String GET_COMMENTS = "/columnReview/listcolumnReviewPag.do";//get 评论解析为parseCommentsList

    public static final String GET_PX_INFO = "/featured/listFeaturedsPag.do";//get
    public static final String ADD_NEWS_PX = "/apply/addApply.do";//post,提交申请

    public static final String GET_FUNC_INFO = "/columnFunc/listColumnFuncs.do"; //get 功能页面数据 parseFuncList

    public static final String GET_NEWS_LIST = "/columnNews/listcolumnNewsPag.do";//get 新闻列表 parseNewsList
    public static final String ADD_NEWS_WATCH = "/columnNews/readColumnNews.do";//post 添加新闻浏览数据

    public static final String GET_WEATHER_INFO = "https://free-api.heweather.com/v5/now?city=%E8%A1%A2%E5%B7%9E&key=YOUR_HEWEATHER_KEY";  //天气预报

    public static final String GET_ADDRESSBOOK_INFO = "/systemUser/queryAddressList.do";  //通讯录 get

    public static final String UPLOAD_RECORD_INFO = "/columnNews/uploadFile.do";  //上传录音 post

}
