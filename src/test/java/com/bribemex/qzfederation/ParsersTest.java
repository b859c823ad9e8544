/*
 * Exercises the JSON parsers and SysUtils helpers directly. Paged lists are built from rows whose
 * keys all hold "1" and are wrapped as rstData.results with an allCount. The column parser is fed
 * the server's own columns. Null translation, string checks, the app key read from manifest
 * metadata, Base64 of a file and the saved login settings with their defaults are checked too.
 */
package com.bribemex.qzfederation;

import android.app.Application;
import android.os.Bundle;

import com.bribemex.qzfederation.model.CoverModel;
import com.bribemex.qzfederation.model.FuncModel;
import com.bribemex.qzfederation.model.NewsModel;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.net.JsonParseUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.bribemex.qzfederation.util.net.JsonParseUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The public parsers and helpers. */
public class ParsersTest extends AppHarness {

    /**
     * Lets the three static list parsers be looped over as method references.
     */
    interface Parser { List parse(String json) throws JSONException; }

    private static JSONObject row(String keys) throws JSONException {
        JSONObject row = new JSONObject();
        // Every key gets the string "1", so a parser reading any field as text or number finds a
        // value.
        for (String key : keys.split(",")) row.put(key, "1");
        return row;
    }

    private static String page(int allCount, JSONObject... rows) throws JSONException {
        // For example, page(2, a, b) gives {"rstData":{"allCount":2,"results":[a,b]}}.
        return new JSONObject().put("rstData", new JSONObject().put("allCount", allCount)
                .put("results", new JSONArray(Arrays.asList(rows)))).toString();
    }

    @Test
    public void pagedListsCountResultsOnlyWhenAllCountPositive() throws Exception {
        Parser[] parsers = {JsonParseUtil::parseCommentsList, JsonParseUtil::parseProjectModelList, JsonParseUtil::parseNewsList};
        // Each key list matches the parser at the same index in parsers.
        String[] keys = {"id,newsId,userId,state,approveTime,content,createTime,newsName,userName",
                "id,columnId,columnName,title,introduction,createTime,userId,state,startTime,endTime,prizewinnerId,modifyTime",
                "id,pic,attachment,author,columnId,columnName,createTime,modifyTime,readCnt,state,summary,address,title,areaname,authorName"};
        for (int i = 0; i < 3; i++) {
            assertEquals(2, parsers[i].parse(page(2, row(keys[i]), row(keys[i]))).size());
            // With allCount 0, the present row must be ignored and the list comes back empty.
            assertTrue(parsers[i].parse(page(0, row(keys[i]))).isEmpty());
            JSONObject broken = row(keys[i]);
            // With createTime removed, each parser must fail with JSONException rather than fill
            // in a default.
            broken.remove("createTime");
            try {
                parsers[i].parse(page(1, broken));
                fail(keys[i]);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void funcListFromTheServersColumns() throws Exception {
        JSONArray columns = server.data.getJSONArray("columns");
        List funcs = parseFuncList(new JSONObject().put("rstData", columns).toString());
        assertEquals(9, funcs.size());
        FuncModel news = (FuncModel) funcs.get(0);
        // The first column is top level with an empty parentId, and its first cover points at news
        // 101; the second column hangs under id 1.
        assertEquals("", news.getParentId());
        assertEquals("101", ((CoverModel) news.getCovers().get(0)).getNewsId());
        assertEquals("1", ((FuncModel) funcs.get(1)).getParentId());
        // url is required: dropping it from the third column must make the whole parse throw.
        columns.getJSONObject(2).remove("url");
        try {
            parseFuncList(new JSONObject().put("rstData", columns).toString());
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void nullTranslations() throws Exception {
        // null, the text "null" and "" all become "" here, and "0" in the zero variant.
        assertEquals(Arrays.asList("", "", "", "a"), Arrays.asList(translateJsonNullStr(null),
                translateJsonNullStr("null"), translateJsonNullStr(""), translateJsonNullStr("a")));
        assertEquals(Arrays.asList("0", "0", "0", "5"), Arrays.asList(translateJsonNullStrToZero(null),
                translateJsonNullStrToZero("null"), translateJsonNullStrToZero(""), translateJsonNullStrToZero("5")));
        // put changes the stored news item itself; its id, set to JSON null, must parse as "0"
        // while a missing areaname becomes "".
        JSONObject json = server.data.getJSONArray("news").getJSONObject(2).put("id", JSONObject.NULL);
        NewsModel news = parseNewsModel(json.toString());
        assertEquals("0", news.getId());
        assertEquals("", news.getAreaname());
        assertEquals("全市妇女干部培训班开班", news.getTitle());
    }

    @Test
    public void sysUtilsHelpers() throws Exception {
        // isEmpty trims first and also treats the word null as empty, so " null " counts.
        for (String s : new String[] {null, "", "  ", "null", " null "}) assertTrue(SysUtils.isEmpty(s));
        assertFalse(SysUtils.isEmpty("a"));
        // Chinese characters, letters, digits, underscore and hyphen pass; a space or @ fails.
        assertTrue(SysUtils.isValidTagAndAlias("示例_qz-01"));
        assertFalse(SysUtils.isValidTagAndAlias("qz 01") || SysUtils.isValidTagAndAlias("qz@01"));

        Application app = RuntimeEnvironment.getApplication();
        // With no metadata the key is null; a 24-character value is accepted and a 23-character
        // one gives null again.
        assertNull(SysUtils.getAppKey(app));
        Bundle meta = new Bundle();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        meta.putString(SysUtils.KEY_APP_KEY, "123456789012345678901234");
        assertEquals("123456789012345678901234", SysUtils.getAppKey(app));
        meta.putString(SysUtils.KEY_APP_KEY, "12345678901234567890123");
        assertNull(SysUtils.getAppKey(app));

        File file = new File(app.getFilesDir(), "a.txt");
        Files.write(file.toPath(), "hello".getBytes());
        // The expected Base64 of "hello" ends with a newline; a file that does not exist gives
        // null.
        assertEquals("aGVsbG8=\n", SysUtils.fileToBase64(file));
        assertNull(SysUtils.fileToBase64(new File(app.getFilesDir(), "none")));
    }

    @Test
    public void savedSettings() {
        // Before anything is saved, upload and read default to "2", login and remember are off,
        // and the three stored strings are empty.
        assertEquals("2", SysUtils.isUpload());
        assertEquals("2", SysUtils.isRead());
        assertFalse(SysUtils.isLogined() || SysUtils.isRemeberPwd());
        assertEquals("", SysUtils.getLoginedUserId() + SysUtils.getLoginedPassword() + SysUtils.getUserName());
        assertTrue(SysUtils.getCacheVideoPath().endsWith("video"));
        SysUtils.saveUserId("13800000001");
        SysUtils.saveUserPassword("123456");
        SysUtils.saveUserName("张丽");
        // The upload flag comes first and the read flag second, as the getters confirm.
        SysUtils.saveIsUploadAndIsRead("1", "0");
        SysUtils.saveLoginedFlag(true);
        SysUtils.saveRemeberPwd(true);
        assertEquals(Arrays.asList("13800000001", "123456", "张丽", "1", "0"), Arrays.asList(SysUtils.getLoginedUserId(),
                SysUtils.getLoginedPassword(), SysUtils.getUserName(), SysUtils.isUpload(), SysUtils.isRead()));
        assertTrue(SysUtils.isLogined() && SysUtils.isRemeberPwd());
    }
}
