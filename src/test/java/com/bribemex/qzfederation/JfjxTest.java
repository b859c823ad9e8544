/*
 * Fills and submits the family motto form. It checks that its five fields are validated one at a
 * time in screen order, that a full submit posts an apply with state 2 and the logged-in user, and
 * that refusal and connection failure each end in a toast with no dialog.
 */
package com.bribemex.qzfederation;

import com.bribemex.qzfederation.ui.JFJXActivity;

import appserver.AppServer;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The family motto form. */
public class JfjxTest extends AppHarness {

    /**
     * FIELDS and VALUES are index-aligned, so FIELDS[i] receives VALUES[i].
     */
    private static final int[] FIELDS = {R.id.nameET, R.id.phoneET, R.id.companyET, R.id.jfjxContentEt, R.id.contentEt};
    private static final String[] VALUES = {"王芳", "13800000002", "乙区妇联", "勤俭持家", "三代同堂, 和睦相处."};

    private static JFJXActivity filled() {
        JFJXActivity form = open(JFJXActivity.class, null);
        for (int i = 0; i < FIELDS.length; i++) {
            type(form, FIELDS[i], VALUES[i]);
        }
        return form;
    }

    @Test
    public void fiveFieldsAreCheckedInOrder() {
        JFJXActivity form = open(JFJXActivity.class, null);
        String[] toasts = {"姓名不能为空.", "联系电话不能为空.", "单位/地址不能为空.", "家风家训内容不能为空.", "好家风故事不能为空."};
        // Each tap reports the first empty field; filling that field moves the error to the next
        // one, so the five toasts come in order.
        for (int i = 0; i < FIELDS.length; i++) {
            tap(form, "提交");
            assertEquals(toasts[i], toast());
            type(form, FIELDS[i], VALUES[i]);
        }
        // After five refused taps, nothing was posted.
        assertEquals(0, server.data.optJSONArray("applies").length());
    }

    @Test
    public void submitPostsStateTwoAndThanks() throws Exception {
        loginAs("13800000002");
        JFJXActivity form = filled();
        tap(form, "提交");
        assertTrue(dialog().contains("信息已成功提交,谢谢参与."));
        JSONObject apply = server.data.getJSONArray("applies").getJSONObject(0);
        // State comes first, then the userId, which equals the login phone 13800000002, then the
        // five typed values in field order.
        assertEquals("2 13800000002 王芳 13800000002 乙区妇联 勤俭持家 三代同堂, 和睦相处.", apply.getString("state") + " " + apply.getString("userId")
                + " " + apply.getString("userName") + " " + apply.getString("phone") + " " + apply.getString("address")
                + " " + apply.getString("family_ins") + " " + apply.getString("manifesto"));
        tap(form, "好的");
        assertTrue(form.isFinishing());
    }

    @Test
    public void refusalAndConnectionFailureShowTheirToasts() {
        // An empty user id makes the server refuse the post, and the screen shows its toast.
        loginAs("");
        JFJXActivity form = filled();
        tap(form, "提交");
        assertEquals("请先登录后再提交.", toast());
        AppServer.stop();
        tap(form, "提交");
        assertEquals("链接失败,请稍后重试.", toast());
        // A failed request shows only the toast; the thanks dialog never opens.
        assertEquals("", dialog());
    }
}
