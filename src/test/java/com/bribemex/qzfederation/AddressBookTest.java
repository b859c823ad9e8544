/*
 * Tests the address book screen: groups expand and collapse on tap, and tapping a person asks for
 * the call permission before calling. personTapped opens the book, expands a unit, taps one person
 * and checks that only CALL_PHONE was requested. The tests then hand the activity a granted or
 * denied result. A grant starts a call to that person's number; a denial shows a
 * missing-permission dialog and starts nothing.
 */
package com.bribemex.qzfederation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bribemex.qzfederation.ui.AddressBookActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address book tree and calling a person. */
public class AddressBookTest extends AppHarness {

    private static final String[] CALL = {Manifest.permission.CALL_PHONE};

    private static AddressBookActivity personTapped() {
        AddressBookActivity book = open(AddressBookActivity.class, null);
        tap(book, "示例市妇联");
        tap(book, "主席 赵敏(13800000031)");
        ShadowActivity.PermissionsRequest asked = shadowOf(book).getLastRequestedPermission();
        assertArrayEquals(CALL, asked.requestedPermissions);
        // Robolectric records the request as a started activity with the request-permissions
        // action. Draining it here leaves only what the result itself starts for the later checks.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().getAction());
        return book;
    }

    @Test
    public void groupsOpenAndCloseAtAllLevels() {
        AddressBookActivity book = open(AddressBookActivity.class, null);
        // shown() joins the screen's texts with " | ", so exact equality also fixes the order and
        // shows that nothing else is expanded.
        assertEquals(" | 返回 | 示例市妇联 | 甲区妇联", shown(book));
        tap(book, "示例市妇联");
        assertEquals(" | 返回 | 示例市妇联 | 办公室 | 宣传部 | 主席 赵敏(13800000031) | 甲区妇联", shown(book));
        tap(book, "办公室");
        assertTrue(shown(book), shown(book).contains(" | 办公室 | 主任 张丽(13800000011) | 副主任 李娜(13800000012) | 宣传部"));
        // Tapping an expanded group collapses it together with its nested groups. Expanding it
        // again leaves the nested office group closed.
        tap(book, "示例市妇联");
        assertEquals(" | 返回 | 示例市妇联 | 甲区妇联", shown(book));
        tap(book, "示例市妇联");
        assertFalse(shown(book), shown(book).contains("张丽"));
    }

    @Test
    public void grantedCallPermissionCallsThePerson() {
        AddressBookActivity book = personTapped();
        // The grant is applied before the result is delivered, so the screen's own permission
        // check also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL);
        book.onRequestPermissionsResult(0, CALL, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000031", call.getDataString());
    }

    @Test
    public void deniedCallPermissionOffersTheSettings() {
        personTapped().onRequestPermissionsResult(0, CALL, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialog().contains("当前应用缺少必要权限"));
        // A null next-started intent means not even the call was started.
        assertEquals(null, started());
    }
}
