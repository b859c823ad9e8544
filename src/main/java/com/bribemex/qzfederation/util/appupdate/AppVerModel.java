/*
 * Holds the version data parsed from the server response: version string, APK URL, force flag and
 * remark text. AppUpdateUtils fills it in getSeverAppVerison and reads it back in compareVersion,
 * which picks the dialog text and the force mode from it.
 */
package com.bribemex.qzfederation.util.appupdate;

import java.io.Serializable;

/**
 * app版本信息
 * 
 * 
 */
public class AppVerModel implements Serializable
{

	/**
	 * Dot-separated whole numbers; see AppUpdateUtils.isLowerVersion.
	 */
	private String versionNumber;// 当前版本
	private String apkSeverUrl;// apk下载地址
	/**
	 * Compared with "1" in AppUpdateUtils to decide a forced update.
	 */
	private String enforceFlag;// 是否强制更新
	private String remark;// 提示

	public String getVersionNumber()
	{
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber)
	{
		this.versionNumber = versionNumber;
	}

	public String getApkSeverUrl()
	{
		return apkSeverUrl;
	}

	public void setApkSeverUrl(String apkSeverUrl)
	{
		this.apkSeverUrl = apkSeverUrl;
	}

	public String getEnforceFlag()
	{
		return enforceFlag;
	}

	public void setEnforceFlag(String enforceFlag)
	{
		this.enforceFlag = enforceFlag;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

}
