/*
 * Checks the server for a newer app version, asks the user to update, downloads the APK through
 * DownloadApkService and launches the installer once its signature matches the installed app.
 * startUpdate fires an async GET, and the response goes through compareVersion to showTipDialog or
 * straight to gotoNext. Choosing update registers grantReceiver and calls gotoCheckPermission; the
 * host must then send an ACTION_GRANT broadcast, which opens the progress dialog, registers
 * downloadReceiver and starts the service. Each path that ends without a download calls
 * updateOverNext, while refusing a forced update exits the app.
 */
package com.bribemex.qzfederation.util.appupdate;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bribemex.qzfederation.AppApplication;
import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.util.net.JsonParseUtil;
import com.bribemex.qzfederation.util.net.NetRequestClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 更新应用工具类
 * 
 */
public class AppUpdateUtils
{

	private final String GetVerInfo = "/login/getVersionInfo.do";

	/**
	 * Value of the server's enForceFlag that makes an update mandatory; any other value, including
	 * the empty string optString gives for a missing key, means optional.
	 */
	private final String ForceUpdateFlag = "1";
	// 广播
	public static final String ACTION_GRANT = AppUpdateUtils.class
			.getName()
			+ ".ACTION_GEANT";
	/**
	 * The service sends this through LocalBroadcastManager, so only the locally registered
	 * downloadReceiver gets it; ACTION_GRANT reaches grantReceiver only as a system broadcast,
	 * because that receiver is registered with Context.registerReceiver.
	 */
	public static final String ACTION_DOWNLOAD_PROGRESS = AppUpdateUtils.class
			.getName()
			+ ".ACTION_DOWNLOAD_PROGRESS";

	/**
	 * Extras on each progress broadcast: total and downloaded byte counts, a
	 * DownloadApkService.DOWNLOAD_FLAG_* value and the local APK path.
	 */
	public static final String KEY_FILE_TOTAL = "FILE_TOTAL";
	public static final String KEY_FILE_DOWNLOAD = "FILE_DOWNLOAD";
	public static final String KEY_FILE_DOWNLOAD_FLAG = "FILE_DOWNLOAD_FLAG";
	public static final String KEY_FILE_NAME = "FILE_NAME";

	/**
	 * Values for mDownloadState, which downloadReceiver moves from NO to DOWNLOADING on the first
	 * broadcast and then to OK or FAIL.
	 */
	public static final int DOWNLOAD_STATE_NO = 0;
	public static final int DOWNLOAD_STATE_DOWNLOADING = 1;
	public static final int DOWNLOAD_STATE_OK = 2;
	public static final int DOWNLOAD_STATE_FAIL = -1;

	private int mDownloadState = DOWNLOAD_STATE_NO;
	/**
	 * Set once downloadReceiver is registered; the cancel button unregisters it only when this is
	 * true.
	 */
	private boolean mReceiverIsReg = false;

	private BroadcastReceiver grantReceiver;
	private BroadcastReceiver downloadReceiver;

	private AppUpdateInterface nextInterface;
	private Context context;
	private ProgressDialog updateDialog;

	private boolean isForceUpdate = false;// 是否强制更新
	/**
	 * Filled from the response's actURL in getSeverAppVerison; this field, not the same-named
	 * locals and parameters, is the URL grantReceiver hands to the service.
	 */
	private String downloadUrl;

	public AppUpdateUtils(Context contexts, AppUpdateInterface nextInt)
	{
		// Runs after the host broadcasts ACTION_GRANT; it unregisters itself first, so a repeated
		// grant cannot open a second dialog or start a second download from this instance.
		grantReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (ACTION_GRANT.equals(action))
				{
					// 显示下载dialog
					context.unregisterReceiver(grantReceiver);

					// The dialog is created before the receiver is registered because
					// downloadReceiver writes to updateDialog on every broadcast.
					showUpdateDialog();

					IntentFilter downloadfil = new IntentFilter(
							ACTION_DOWNLOAD_PROGRESS);

					LocalBroadcastManager.getInstance(context).registerReceiver(
							downloadReceiver, downloadfil);
					mReceiverIsReg = true;

					// DownloadApkService ignores this start if its setup thread already exists.
					Intent intent2 = new Intent(context,
							DownloadApkService.class);
					intent2.putExtra(DownloadApkService.KEY_APK_URL,
							downloadUrl);
					context.startService(intent2);
				}
			}
		};
		downloadReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (ACTION_DOWNLOAD_PROGRESS.equals(action))
				{
					String fileName = intent.getStringExtra(KEY_FILE_NAME);
					// total defaults to -1 when the extra is missing, and the service sends 0 when
					// the content length could not be read; the guard below skips the progress
					// update in both cases.
					int total = intent.getIntExtra(KEY_FILE_TOTAL, -1);
					int downloadNum = intent.getIntExtra(KEY_FILE_DOWNLOAD, 0);
					int downloadFlag = intent.getIntExtra(
							KEY_FILE_DOWNLOAD_FLAG, -1);

					if (total > 0)
					{
						// The double cast avoids integer division: 512 of 2048 bytes gives 0.25 *
						// 100 = 25, where int math would give 0.
						int step = (int) ((double) downloadNum / total * 100);
						updateDownloadProgress(step, null);
					}

					if (mDownloadState == DOWNLOAD_STATE_NO)
					{
						mDownloadState = DOWNLOAD_STATE_DOWNLOADING;
					}
					
					if (downloadFlag == DownloadApkService.DOWNLOAD_FLAG_FAILED)
					{
						mDownloadState = DOWNLOAD_STATE_FAIL;
						updateDialog.setMessage("下载失败！");
					}
					else if (downloadFlag == DownloadApkService.DOWNLOAD_FLAG_FINISH)
					{
						// A finished file is installed only if its package name and signature set
						// match this app; otherwise it is handled like a failed download.
						if (isSignedLikeInstalledApp(fileName))
						{
							mDownloadState = DOWNLOAD_STATE_OK;
							startInstallApkFile(fileName);// 开始安装
						}
						else
						{
							mDownloadState = DOWNLOAD_STATE_FAIL;
							updateDialog.setMessage("下载失败！");
						}
					}
				}
			}

		};

		this.context = contexts;
		this.nextInterface = nextInt;

	}

	/**
	 * 开始检查软件版本
	 */
	public void startUpdate()
	{
		getSeverAppVerison();
	}

	/**
	 * 获取服务器软件版本
	 */
	private void getSeverAppVerison()
	{
		// Callbacks run asynchronously; each branch ends in either compareVersion or gotoNext, so
		// the host flow continues whatever the response.
		NetRequestClient.get(GetVerInfo, null, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody)
			{
				if (statusCode == 200)
				{

					try
					{
						String str = new String(responseBody, "UTF-8");
						if (JsonParseUtil.isSuccessResponse(str))
						{
							JSONObject json = new JSONObject(str);
							// getJSONObject throws when rstData is missing, which lands in the
							// catch below; the optString reads that follow give empty strings
							// instead of throwing.
							JSONObject dataObj = json.getJSONObject("rstData");
							String severNum = dataObj.optString("verNO");

							downloadUrl = dataObj.optString("actURL");
							String remark = dataObj.optString("remark");

							String enforceFlag = dataObj
									.optString("enForceFlag");// 是否强制升级

							AppVerModel appmodel = new AppVerModel();
							appmodel.setApkSeverUrl(downloadUrl);
							appmodel.setEnforceFlag(enforceFlag);
							appmodel.setRemark(remark);
							appmodel.setVersionNumber(severNum);
							compareVersion(appmodel);
						}
						else
						{
							Toast.makeText(context, "获取更新信息失败.",
									Toast.LENGTH_LONG).show();
							gotoNext();
						}
					}
					catch (Exception e)
					{
						// 解析异常
						Toast.makeText(context, R.string.json_parse_error,
								Toast.LENGTH_LONG).show();
						gotoNext();
					}
				}
				else
				{
					// A success callback with a status other than 200 continues silently, without
					// a toast.
					gotoNext();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error)
			{
				Toast.makeText(context, R.string.get_lastest_ver_failed,
						Toast.LENGTH_SHORT).show();
				gotoNext();

			}
		});
	}

	/**
	 * 获取本地app的版本号
	 */
	private String getLocalApkVersion()
	{
		// Returns versionName, not versionCode; stays empty if the package lookup fails.
		String verCode = "";
		PackageManager pm = context.getPackageManager();

		PackageInfo pi;
		try
		{
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			verCode = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return verCode;
	}

	/**
	 * Signatures are compared as sets, so their order in the arrays does not matter; a null path,
	 * an unreadable archive, a different package name or missing signatures all give false.
	 */
	private boolean isSignedLikeInstalledApp(String apkPath)
	{
		if (apkPath == null)
		{
			return false;
		}
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !context.getPackageName().equals(archive.packageName))
			{
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	private void startInstallApkFile(String downloadPath)
	{

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)// 判断是否为7.0及以上
		{
			// setFlags replaces all flags, so on this branch only the read grant is set.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri apkUri = FileProvider
					.getUriForFile(context, "com.bribemex.qzfederation.fileProvider",
							new File(downloadPath));
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		}
		else
		{
			intent.setDataAndType(Uri.fromFile(new File(downloadPath)),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(intent);

	}

	private void compareVersion(AppVerModel severAppModel)
	{
		String localVer = getLocalApkVersion();
		String severVer = severAppModel.getVersionNumber();
		// Versions are compared part by part as numbers, so "1.10" is higher than "1.9". Empty or
		// non-numeric parts throw NumberFormatException, which the caller's catch turns into a
		// parse error and gotoNext.
		if (isLowerVersion(localVer, severVer))
		{
			String enforceFlag = severAppModel.getEnforceFlag();
			// isForceUpdate is rewritten on each newer-version result, so the dialogs read the
			// flag from the latest response.
			if (ForceUpdateFlag.equals(enforceFlag))
			{
				isForceUpdate = true;
			}
			else
			{
				isForceUpdate = false;
			}

			String remark = severAppModel.getRemark();
			String downloadUrl = severAppModel.getApkSeverUrl();
			showTipDialog(remark, downloadUrl, severVer);
		}
		else
		{
			gotoNext();
		}

	}

	/**
	 * Missing trailing parts count as 0: "1.2" against "1.2.1" compares 0 with 1 at index 2 and
	 * returns true, while "1.2" against "1.2.0" finishes equal and returns false.
	 */
	private boolean isLowerVersion(String localVer, String severVer)
	{
		String[] local = localVer.split("\\.");
		String[] sever = severVer.split("\\.");
		for (int i = 0; i < Math.max(local.length, sever.length); i++)
		{
			int localPart = i < local.length ? Integer.parseInt(local[i]) : 0;
			int severPart = i < sever.length ? Integer.parseInt(sever[i]) : 0;
			if (localPart != severPart)
			{
				return localPart < severPart;
			}
		}
		return false;
	}

	private void showTipDialog(String remark, final String downloadUrl,
			final String versionNum)
	{
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle("发现新版本:" + versionNum);
		if (isForceUpdate)
		{
			dialog.setMessage(remark + "\n(注意:本版本为强制更新,否则无法进入应用.)");
		}
		else
		{
			dialog.setMessage(remark);
		}

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "更新",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

						// With no nextInterface the update button only closes the dialog; the
						// grant receiver is registered before gotoCheckPermission so a grant sent
						// from that call is not missed.
						if (nextInterface != null)
						{
							IntentFilter filter = new IntentFilter(ACTION_GRANT);
							context.registerReceiver(grantReceiver, filter);
							nextInterface.gotoCheckPermission();// 下一步
						}
					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "暂不",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Declining a forced update exits the app instead of continuing.
						if (isForceUpdate)
						{
							// 退出应用程序
							AppApplication.getInstance().exitApp();
						}
						else
						{
							gotoNext();
						}

					}

				});
		dialog.show();
	}

	/**
	 * Cancelling unregisters the progress receiver and stops the service, whose onDestroy sets the
	 * stop flag that ends the running download's polling.
	 */
	private void showUpdateDialog()
	{
		updateDialog = new ProgressDialog(context);
		updateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		updateDialog.setTitle("正在下载...");
		updateDialog.setMessage("已下载0%");
		updateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						
						if (mReceiverIsReg)
						{
							LocalBroadcastManager.getInstance(context)
									.unregisterReceiver(downloadReceiver);
						}
						
						Intent intent = new Intent(context,
								DownloadApkService.class);
						context.stopService(intent);

						if (isForceUpdate)
						{
							// 退出应用程序
							AppApplication.getInstance().exitApp();
						}
						else
						{
							gotoNext();
						}

					}

				});
		updateDialog.show();
	}

	/**
	 * The only caller passes a null prompt, so the message shows the percentage.
	 */
	private void updateDownloadProgress(int step, String prompt)
	{
		updateDialog.setProgress(step);
		if (prompt == null)
		{
			updateDialog.setMessage("已下载:" + step + "%");
		}
		else
		{
			updateDialog.setMessage(prompt);
		}

	}

	/**
	 * Hands control back to the host; with no callback nothing further happens.
	 */
	private void gotoNext()
	{
		if (nextInterface != null)
		{
			nextInterface.updateOverNext();
		}
	}

}
