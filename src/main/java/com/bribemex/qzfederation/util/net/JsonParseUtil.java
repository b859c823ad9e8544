/*
 * Turns server JSON replies into model objects and lists. A reply is read as an envelope:
 * isSuccessResponse checks rstCode, parseServerMsg reads rstMes, and each list parser reads
 * rstData, either as a bare array or as an object holding allCount and results. Each list parser
 * turns every element back into text and hands it to the matching single-object parser. The
 * single-object parser copies fields through translateJsonNullStr or translateJsonNullStrToZero,
 * so missing-value text becomes "" or "0". A missing key makes getString, getInt or getJSONArray
 * throw JSONException, which propagates to the caller.
 */
package com.bribemex.qzfederation.util.net;

import com.bribemex.qzfederation.model.CommentModel;
import com.bribemex.qzfederation.model.CoverModel;
import com.bribemex.qzfederation.model.FuncModel;
import com.bribemex.qzfederation.model.NewsModel;
import com.bribemex.qzfederation.model.ProjectModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtil
{
    /**
     * isSuccessResponse compares rstCode with this exact string, so any other code counts as
     * failure.
     */
    public final static String RESULT_OK = "A000000";//请求结果成功码

    public static boolean isSuccessResponse(String jsonStr) throws JSONException
    {
        boolean isSuccess = false;
        JSONObject jsonObject = new JSONObject(jsonStr);
        // getString throws JSONException when rstCode is absent, so a malformed reply surfaces as
        // an exception rather than as false.
        String result = jsonObject.getString("rstCode");
        if (JsonParseUtil.RESULT_OK.equals(result))
        {
            isSuccess = true;
        }
        return isSuccess;
    }

    public static String parseServerMsg(String jsonStr) throws JSONException
    {
        String rstMsg = "";
        // An empty body is treated as no server reply: nothing is parsed and a fixed
        // connection-failure message is returned instead.
        if (!"".equals(jsonStr))
        {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Once the body is non-empty, rstMes must be present or JSONException propagates.
            rstMsg = jsonObject.getString("rstMes");
        }
        else
        {
            rstMsg = "服务器链接失败,请稍后重试.";
        }
        return rstMsg;
    }

    /**
     * @param jsonStr
     * @return 功能列表集合
     * @throws JSONException
     */
    public static List parseFuncList(String jsonStr) throws JSONException
    {
        List funcList = new ArrayList();
        // Here rstData is a plain array, unlike the comment, project and news lists, which nest
        // their items under rstData.results beside an allCount.
        JSONArray jsonArray = new JSONObject(jsonStr).getJSONArray("rstData");
        if (jsonArray.length() > 0)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject modelObj = jsonArray.getJSONObject(i);
                // Each element is serialized back to text and parsed again, so parseFuncModel also
                // works when called directly on a single function object's JSON.
                FuncModel funcModel = parseFuncModel(modelObj.toString());
                funcList.add(funcModel);
            }
        }
        return funcList;
    }

    public static FuncModel parseFuncModel(String jsonStr) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(jsonStr);
        FuncModel model = new FuncModel();
        // id is copied as returned, without null translation, unlike the other fields below.
        model.setId(jsonObject.getString("id"));
        model.setIsLogin(translateJsonNullStr(jsonObject.getString("isLogin")));
        model.setIsSend(translateJsonNullStr(jsonObject.getString("isSend")));
        model.setName(translateJsonNullStr(jsonObject.getString("name")));
        model.setParentId(translateJsonNullStr(jsonObject.getString("parentId")));
        model.setPic(translateJsonNullStr(jsonObject.getString("pic")));
        model.setUrl(translateJsonNullStr(jsonObject.getString("url")));

        //获取新闻封面列表信息
        JSONArray coverArray = jsonObject.getJSONArray("cover");
        // The cover key must exist as an array; an empty array leaves covers as an empty list
        // rather than null.
        List covers = new ArrayList();
        for (int i = 0; i < coverArray.length(); i++)
        {
            JSONObject coverObj = coverArray.getJSONObject(i);
            CoverModel coverModel = new CoverModel();
            // Cover fields are stored raw, so a value given as the text "null" stays "null" here.
            coverModel.setColumnId(coverObj.getString("columnId"));
            coverModel.setId(coverObj.getString("id"));
            coverModel.setColumnName(coverObj.getString("columnName"));
            coverModel.setCreateTime(coverObj.getString("createTime"));
            coverModel.setNewsId(coverObj.getString("newsId"));
            coverModel.setNewsPic(coverObj.getString("newsPic"));
            coverModel.setOrderNum(coverObj.getString("orderNum"));
            coverModel.setState(coverObj.getString("state"));
            coverModel.setUserId(coverObj.getString("userId"));
            coverModel.setNewsTitle(coverObj.getString("newsTitle"));
            covers.add(coverModel);
        }
        model.setCovers(covers);
        return model;
    }

    /**
     * @param jsonStr
     * @return 评论列表集合
     * @throws JSONException
     */
    public static List parseCommentsList(String jsonStr) throws JSONException
    {
        List list = new ArrayList();
        JSONObject rstDataObject = new JSONObject(jsonStr).getJSONObject("rstData");
        // allCount decides whether results is read at all: with 0 an empty list is returned and
        // results may be absent without error. When positive, the loop follows the real array
        // length, not allCount.
        int allCnt = rstDataObject.getInt("allCount");
        if (allCnt > 0)
        {
            JSONArray jsonArray = rstDataObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject modelObj = jsonArray.getJSONObject(i);
                CommentModel model = parseCommentModel(modelObj.toString());
                list.add(model);
            }
        }
        return list;
    }

    public static CommentModel parseCommentModel(String jsonStr) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(jsonStr);
        CommentModel model = new CommentModel();
        // id and approveTime go through the zero variant, so null, "null" or "" become "0"; the
        // text fields become "" instead.
        model.setId(translateJsonNullStrToZero(jsonObject.getString("id")));
        model.setNewsId(translateJsonNullStr(jsonObject.getString("newsId")));
        model.setUserId(translateJsonNullStr(jsonObject.getString("userId")));
        model.setState(translateJsonNullStr(jsonObject.getString("state")));
        model.setApproveTime(translateJsonNullStrToZero(jsonObject.getString("approveTime")));
        model.setCommentContent(translateJsonNullStr(jsonObject.getString("content")));
        model.setCreateDate(translateJsonNullStr(jsonObject.getString("createTime")));
        model.setNewsName(translateJsonNullStr(jsonObject.getString("newsName")));
        model.setUserName(translateJsonNullStr(jsonObject.getString("userName")));
        return model;
    }

    /**
     * @param jsonStr
     * @return 项目实体类集合
     * @throws JSONException
     */
    public static List parseProjectModelList(String jsonStr) throws JSONException
    {
        List list = new ArrayList();
        JSONObject rstDataObject = new JSONObject(jsonStr).getJSONObject("rstData");
        // Same allCount guard as parseCommentsList: a count of 0 returns an empty list without
        // touching results.
        int allCnt = rstDataObject.getInt("allCount");
        if (allCnt > 0)
        {
            JSONArray jsonArray = rstDataObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject modelObj = jsonArray.getJSONObject(i);
                ProjectModel model = parseProjectModel(modelObj.toString());
                list.add(model);
            }
        }
        return list;
    }

    public static ProjectModel parseProjectModel(String jsonStr) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(jsonStr);
        ProjectModel model = new ProjectModel();
        // id, state and prizewinnerId default to "0"; the remaining fields default to "".
        model.setId(translateJsonNullStrToZero(jsonObject.getString("id")));
        model.setColumnId(translateJsonNullStr(jsonObject.getString("columnId")));
        model.setColumnName(translateJsonNullStr(jsonObject.getString("columnName")));
        // JSON keys differ from model names here: title fills name and introduction fills des.
        model.setName(translateJsonNullStr(jsonObject.getString("title")));
        model.setDes(translateJsonNullStr(jsonObject.getString("introduction")));
        model.setCreateDate(translateJsonNullStr(jsonObject.getString("createTime")));
        model.setUserId(translateJsonNullStr(jsonObject.getString("userId")));
        model.setState(translateJsonNullStrToZero(jsonObject.getString("state")));
        model.setStartTime(translateJsonNullStr(jsonObject.getString("startTime")));
        model.setEndTime(translateJsonNullStr(jsonObject.getString("endTime")));
        model.setPrizewinnerId(translateJsonNullStrToZero(jsonObject.getString("prizewinnerId")));
        model.setModifyTime(translateJsonNullStr(jsonObject.getString("modifyTime")));
        return model;
    }

    /**
     * @param jsonStr
     * @return 新闻列表集合
     * @throws JSONException
     */
    public static List parseNewsList(String jsonStr) throws JSONException
    {
        List list = new ArrayList();
        JSONObject rstDataObject = new JSONObject(jsonStr).getJSONObject("rstData");
        // As in the other paged lists, a zero allCount skips reading results.
        int allCnt = rstDataObject.getInt("allCount");
        if (allCnt > 0)
        {
            JSONArray jsonArray = rstDataObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject modelObj = jsonArray.getJSONObject(i);
                NewsModel model = parseNewsModel(modelObj.toString());
                list.add(model);
            }
        }
        return list;
    }

    public static NewsModel parseNewsModel(String jsonStr) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(jsonStr);
        NewsModel model = new NewsModel();
        // id, columnId, readCnt and state use the zero variant, e.g. readCnt "null" becomes "0"
        // while summary "null" becomes "".
        model.setId(translateJsonNullStrToZero(jsonObject.getString("id")));
        model.setPic(translateJsonNullStr(jsonObject.getString("pic")));
        model.setAttachment(translateJsonNullStr(jsonObject.getString("attachment")));
        model.setAuthor(translateJsonNullStr(jsonObject.getString("author")));
        model.setColumnId(translateJsonNullStrToZero(jsonObject.getString("columnId")));
        model.setColumnName(translateJsonNullStr(jsonObject.getString("columnName")));
        model.setCreateTime(translateJsonNullStr(jsonObject.getString("createTime")));
        model.setModifyTime(translateJsonNullStr(jsonObject.getString("modifyTime")));
        model.setReadCnt(translateJsonNullStrToZero(jsonObject.getString("readCnt")));
        model.setState(translateJsonNullStrToZero(jsonObject.getString("state")));
        model.setSummary(translateJsonNullStr(jsonObject.getString("summary")));
        model.setAddress(translateJsonNullStr(jsonObject.getString("address")));
        model.setTitle(translateJsonNullStr(jsonObject.getString("title")));
        model.setAreaname(translateJsonNullStr(jsonObject.getString("areaname")));
        model.setAuthorName(translateJsonNullStr(jsonObject.getString("authorName")));
        return model;
    }

    /*
     * 将服务器返回的json数据中的null或者"null"转为""
     *
     * 将服务器返回的json数据中的null或者"null"或者""转为"0"
     */
    public synchronized static String translateJsonNullStr(String str)
    {
        // Only a Java null and the exact text "null" are replaced; an empty string passes through,
        // e.g. "" stays "" and "null" becomes "".
        if (str == null || "null".equals(str))
        {
            return "";
        }
        else
        {
            return str;
        }
    }

    public synchronized static String translateJsonNullStrToZero(String str)
    {
        // Unlike translateJsonNullStr, an empty string is mapped too, e.g. "" → "0", "null" → "0",
        // "12" → "12".
        if (str == null || "null".equals(str) || "".equals(str))
        {
            return "0";
        }
        else
        {
            return str;
        }

    }
}
