/*
 * Callbacks the updater uses to hand control back: ask for permission, or continue past the
 * update.
 */
package com.bribemex.qzfederation.util.appupdate;

/**
 * 应用升级过程中的接口
 * 
 */

public interface AppUpdateInterface
{
	public void gotoCheckPermission();

	public void updateOverNext();
}
