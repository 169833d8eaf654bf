/*
 * Downloads the app's APK through the system DownloadManager and installs it once complete. The
 * first startDownLoad enqueues the download and saves its id in default shared preferences. While
 * that id is stored, later calls query the download instead: in progress shows a toast, success
 * checks the APK's signatures against the installed app before opening the installer, and failure
 * removes the download and clears the preferences so the next call starts over. All state is
 * static.
 */
package com.seltario.hongbao.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadUtil {
	private static DownloadManager downloadManager;
	private static SharedPreferences prefs;
	private static final String DOWNLOAD_ID = "download_id2";
	private static int isOpen = 0;
	private static Context mContext; 
	private static String URL;

	private static String DOWNLOAD_FOLDER_NAME = "hongbao";
	private static String DOWNLOAD_FILE_NAME = "jiayouhongbao.apk";

	public static void startDownLoad(Context context , String downloadUrl) {

		// Only the first call fills these; later calls keep the first context and URL, which
		// install uses to restart a lost download.
		if (downloadManager == null && prefs == null) {
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			mContext = context;
			URL = downloadUrl;
		}
		if(!prefs.contains(DOWNLOAD_ID)){
			Uri resource = Uri.parse(downloadUrl);
			DownloadManager.Request request = new DownloadManager.Request(resource);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			// Saved as hongbao/jiayouhongbao.apk under the public Download directory (Android 10+
			// accepts only standard directories). queryDownloadStatus rebuilds the same path.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_FOLDER_NAME + File.separator + DOWNLOAD_FILE_NAME);
			request.setTitle("加油红包");
			request.setDescription("正在下载加油红包");
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			long id = downloadManager.enqueue(request);
			prefs.edit().putLong(DOWNLOAD_ID, id).apply();
		}else{
			queryDownloadStatus();
		}
	}

	/**
	 * 将字符串编码成GB2312格式
	 * 
	 * @param string 以"/"分隔的地址
	 * @return 编码后的地址
	 */
	private static String encodeGB(String string) {
		String[] infos = string.split("/");
		for (int i = 1; i < infos.length; i++) {
			try {
				infos[i] = URLEncoder.encode(infos[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		for (int i = 1; i < infos.length; i++) {
			infos[0] = infos[0] + "/" + infos[i];
		}
		return infos[0].replaceAll("\\+", "%20");
	}

	private static void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(prefs.getLong(DOWNLOAD_ID, 0));
		Cursor c = downloadManager.query(query);
		// If there is no row for the id, for example a download removed outside the app, nothing
		// changes, and the stored id stays.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// PAUSED and PENDING have no break, so they fall through and also log RUNNING and show
			// the wait toast.
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				// 正在下载，提示用户稍候
				Log.v("down", "STATUS_RUNNING");
				Toast.makeText(mContext, "正在下载,请稍候...", Toast.LENGTH_SHORT).show();
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// 完成，安装apk
				Log.v("down", "下载完成");
				try {
					String path = (new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())).append(File.separator).append(DOWNLOAD_FOLDER_NAME).append(File.separator).append(DOWNLOAD_FILE_NAME).toString();
					DownloadUtil.install(mContext, path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DownloadManager.STATUS_FAILED:
				// 清除已下载的内容和记录
				Log.v("down", "STATUS_FAILED");
				downloadManager.remove(prefs.getLong(DOWNLOAD_ID, 0));
				// clear() empties the whole default preferences file, not just DOWNLOAD_ID, so the
				// next startDownLoad enqueues a fresh download.
				prefs.edit().clear().apply();
				break;
			}
		}
		c.close();
	}

	public static boolean install(Context context, String filePath) {
		boolean result = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		if(file.exists()){
			// An empty file or a directory returns false without deleting anything or restarting.
			if (file != null && file.length() > 0 && file.exists()
					&& file.isFile()) {
				// An APK that fails the signature check is deleted and the preferences cleared, so
				// the next call downloads it again.
				if (!isSignedLikeInstalledApp(context, filePath)) {
					file.delete();
					if (prefs != null) {
						prefs.edit().clear().apply();
					}
					return false;
				}
				intent.setDataAndType(Uri.parse("file://" + filePath),
						"application/vnd.android.package-archive");
				// Needed because the context may not be an Activity, and such a context cannot
				// start an activity without a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				result = true;
			}
		}else{
			// Uses mContext and URL from the first startDownLoad call, not the context argument.
			Toast.makeText(mContext, "该文件已丢失，正在重新下载...", Toast.LENGTH_SHORT).show();

			prefs.edit().clear().apply();
			startDownLoad(mContext,URL);
		}
		

		return result;
	}

	private static boolean isSignedLikeInstalledApp(Context context, String filePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Compared as sets, so order does not matter but every certificate must match:
			// installed {A} against archive {A} passes, while archive {A, B} fails.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
