/*
 * Keeps pushed ad messages in a private SharedPreferences file with one entry per message, keyed
 * by a small integer, each stored as seventeen fields joined by SPLIT_STRING. saveNewMessage
 * writes entries, getAllMessages parses them, and updateMessageState, removeMessage and
 * removeExpiredMsgs rewrite or prune them. Downloaded files live in DOWNLOAD_FILE_ROOT plus the
 * advert id on external storage, and paths built from file names are checked with isInsideDir.
 * startAdsService fills AdRequest fields and schedules an alarm to AdsReceiver, while
 * onClickMessage advances a message's state, opens a URL or starts a download, and cancels the
 * notification whose id is the advert id.
 */
package com.drararo.ads;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.drararo.ads.NetworkPackage.ADResponsePackage;
import com.drararo.ads.imsi.ImsiProvider;
import com.drararo.ads.imsi.ImsiSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class AdsUtils {
	// 下载文件的根目录
	public static final String DOWNLOAD_FILE_ROOT = "download/ads/";
	/**
	 * Matched literally by split through indexOf, not as a regular expression, so no escaping is
	 * needed; stored field values must not contain this sequence or getAllMessages reads later
	 * fields from the wrong positions.
	 */
	private static final String SPLIT_STRING = "|#*";
	/**
	 * 10 * 24 * 3600000 = 864,000,000 ms, ten days; the int product stays below 2,147,483,647
	 * before widening to long.
	 */
	private static final long MSG_KEEP_TIME = 10 * 24 * 3600000;
	/**
	 * The first alarm fires this long after setAlarmRequest runs, in both modes.
	 */
	private static final long DELAY_REQUEST_TIME = 30 * 1000;
	private static final long REQUEST_SPACE_TIME = 60 * 1000 * 60;// 一小时
	private static final String PREFERS_NAME = "prefs_name";
	private static final boolean DEBUG = false;
	public static int requestMode = 1;
	/**
	 * Passed as flag to updateNotification to leave the notification's own flags untouched.
	 */
	public static int FLAG_NO_FLAG = -99;

	/**
	 * Returns an empty file at DOWNLOAD_FILE_ROOT/advertId/fileName, replacing any old one, or
	 * null when storage is not mounted, the name escapes the advert directory, or creation fails.
	 */
	public static File createFile(Context context, String fileName, int advertId) {
		File file = null;
		String filePath;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			filePath = DOWNLOAD_FILE_ROOT + advertId;
			File packageDir = new File(Environment.getExternalStorageDirectory(), filePath);
			// createNewFile makes no parent directories, so the advert directory must exist first.
			if (!packageDir.exists())
				packageDir.mkdirs();
			filePath += "/" + fileName;
			file = new File(Environment.getExternalStorageDirectory(), filePath);
			// A name such as "../other.apk" resolves outside the advert directory and is refused.
			if (!isInsideDir(packageDir, file))
				return null;
			// createNewFile returns false without error for an existing file, so the old one is
			// removed to get an empty file.
			if (file.exists())
				file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
		}
		return file;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers start the installer from a Context that is not an
	 * Activity.
	 */
	public static Intent createInstallIntent(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Deletes only the files directly inside the advert directory, then the directory itself; a
	 * nested subdirectory keeps the directory alive and the result is false, as it is when storage
	 * is not mounted.
	 */
	public static boolean deleteADDirectory(int advertId) {
		String state = Environment.getExternalStorageState();
		boolean deleteResult = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String dirPath = DOWNLOAD_FILE_ROOT + advertId;
			File packageDir = new File(Environment.getExternalStorageDirectory(), dirPath);
			if (packageDir.exists() && packageDir.isDirectory()) {
				File[] subs = packageDir.listFiles();
				if (subs != null) {
					for (File sub : subs) {
						sub.delete();
					}
				}
			}
			deleteResult = packageDir.delete();
		}
		return deleteResult;
	}

	/**
	 * Removes one downloaded file when it resolves inside the advert directory, then optionally
	 * cancels that advert's notification.
	 */
	public static void deleteFile(Context context, String fileName, int advertId, boolean notify) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String dirPath = DOWNLOAD_FILE_ROOT + advertId;
			File packageDir = new File(Environment.getExternalStorageDirectory(), dirPath);
			File file = new File(packageDir, fileName);
			if (isInsideDir(packageDir, file))
				file.delete();
		}

		// This runs even when external storage is not mounted.
		if (notify && advertId >= 0) {
			// With delete set, updateNotification reads only advertId, so the rest of this stub
			// stays at defaults.
			ADResponsePackage rsp = new ADResponsePackage();
			rsp.advertId = advertId;
			AdsUtils.updateNotification(context, null, -1, rsp, FLAG_NO_FLAG, false, true);
		}
	}

	// 文件日志已关闭
	public static void fileLog(Context context, String text) {
	}

	/**
	 * The result has one element per stored key, or is null when nothing is stored; each value
	 * must be a String that splits into at least seventeen fields in serialMessage's order, or
	 * parsing throws.
	 */
	public static ADResponsePackage[] getAllMessages(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERS_NAME, Context.MODE_PRIVATE);
		Map<String, ?> map = settings.getAll();
		ADResponsePackage rsp = null;
		ADResponsePackage[] rsps = null;
		if (map != null && map.size() > 0) {
			Set<String> keys = map.keySet();
			Iterator<String> its = keys.iterator();
			rsps = new ADResponsePackage[map.size()];
			int index = 0;
			String value, fields[];
			while (its.hasNext()) {
				rsp = new ADResponsePackage();
				String key = its.next();
				value = settings.getString(key, null);
				fields = split(value, SPLIT_STRING);
				// Every key in this file must be numeric, as saveNewMessage writes them.
				rsp.shareId = Integer.valueOf(key);
				rsp.address = fields[0];
				rsp.body = fields[1];
				rsp.url = fields[2];
				rsp.date = Long.valueOf(fields[3]);
				rsp.type = Byte.valueOf(fields[4]);
				rsp.apkName = fields[5];
				rsp.advertId = Integer.valueOf(fields[6]);
				rsp.apkPackage = fields[7];
				rsp.state = Integer.valueOf(fields[8]);
				rsp.title = fields[9];
				rsp.appType = fields[10];
				rsp.appSize = Integer.valueOf(fields[11]);
				rsp.appVersion = fields[12];
				rsp.iconUrl = fields[13];
				rsp.captureUrls = fields[14];
				rsp.showDialog = Integer.valueOf(fields[15]);
				rsp.autoDownload = Integer.valueOf(fields[16]);
				rsps[index++] = rsp;
			}
		}
		return rsps;
	}

	/**
	 * Joins "advertId,state" pairs with ';', so messages (7,1) and (9,2) give "7,1;9,2"; order
	 * follows map iteration, and null comes back when nothing is stored.
	 */
	public static String getAllMsgsState(Context context) {
		StringBuffer buffer = null;
		ADResponsePackage[] rsps = getAllMessages(context);
		if (rsps != null && rsps.length > 0) {
			for (ADResponsePackage rsp : rsps) {
				if (buffer == null) {
					buffer = new StringBuffer();
				} else
					buffer.append(";");
				buffer.append(rsp.advertId);
				buffer.append(",");
				buffer.append(rsp.state);
			}
			return buffer.toString();
		}
		return null;
	}

	/**
	 * Opens the path from assets or from the file system and returns null when opening or decoding
	 * fails.
	 */
	public static Bitmap getBitmapByPath(Context context, String filePath, boolean fromAssets) {
		Bitmap bitmap = null;
		if (fromAssets) {
			AssetManager am = context.getAssets();
			try {
				InputStream is = am.open(filePath);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			InputStream is;
			try {
				is = new FileInputStream(filePath);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			// Marking the bitmap as DENSITY_DEFAULT makes drawing scale it by the screen density.
			bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			log("density == " + bitmap.getDensity());
		}
		return bitmap;
	}

	/**
	 * Returns the path only when the file exists inside its advert directory; otherwise null,
	 * including when storage is not mounted.
	 */
	public static String getFilePath(String fileName, int advertId) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String filePath = DOWNLOAD_FILE_ROOT + advertId + "/" + fileName;
			File file = new File(Environment.getExternalStorageDirectory(), filePath);
			File baseDir = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FILE_ROOT
					+ advertId);
			if (!isInsideDir(baseDir, file))
				return null;
			if (file.exists()) {
				return file.getPath();
			}
		}
		return null;
	}

	/**
	 * Scans all stored messages and returns the first with this apkPackage in map iteration order;
	 * blank names return null before preferences are read.
	 */
	public static ADResponsePackage getMessageByPackage(Context context, String packageName) {
		ADResponsePackage[] rsps;
		if (packageName == null || packageName.trim().equals(""))
			return null;
		rsps = getAllMessages(context);
		if (rsps != null && rsps.length > 0) {
			for (ADResponsePackage rsp : rsps) {
				if (packageName.equals(rsp.apkPackage)) {
					return rsp;
				}
			}
		}
		return null;
	}

	private static int getProjectId(Context context) {
		// Takes the first line of the asset, falling back to 100008 when the asset is missing or
		// not a number.
		int projectId = readIntFromAssets(context, "ads/p.txt", 100008);
		log("projectId == " + projectId);
		return projectId;
	}

	private static int getStartMode(Context context) {
		// Mode 0 gives a one-shot alarm in setAlarmRequest; any other value, including the default
		// 1, gives a repeating one.
		int mode = readIntFromAssets(context, "ads/m.txt", 1);
		Log.d("android__log", "-------startMode == " + mode);
		return mode;
	}

	/**
	 * Stores the IMSI in AdRequest.imsi only when one is present; false makes startAdsService
	 * stop.
	 */
	private static boolean hasIMSI(Context context) {
		ImsiSource source = ImsiProvider.getSource(context);
		if (!source.hasImsi())
			return false;
		AdRequest.imsi = source.getImsi();
		log("imsi = " + AdRequest.imsi);
		return true;
	}

	/**
	 * Applies the same path check as getFilePath; blank names return false before storage is
	 * touched.
	 */
	public static boolean isFileExist(String fileName, int advertId) {
		if (fileName == null || fileName.trim().equals(""))
			return false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String filePath = DOWNLOAD_FILE_ROOT + advertId + "/" + fileName;
			File file = new File(Environment.getExternalStorageDirectory(), filePath);
			File baseDir = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FILE_ROOT
					+ advertId);
			if (!isInsideDir(baseDir, file))
				return false;
			return file.exists();
		}
		return false;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator keeps ".../ads/12/x" from matching directory ".../ads/1", and
			// the directory itself never counts as inside; canonicalization failure counts as
			// outside.
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean isSystemApp(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) > 0;
	}

	// 日志已关闭
	public static void log(String msg) {
	}

	/**
	 * Types 2 and 4 open rsp.url; others download an APK named after apkPackage. When showDialog
	 * is 1, a dialog is shown instead if the package has no stored message, the stored one has
	 * state 0, or the APK is missing; that path returns leaving the activity open and the state
	 * unchanged.
	 */
	public static void onClickMessage(Activity activity, ADResponsePackage rsp) {
		ADResponsePackage oldRsp = getMessageByPackage(activity, rsp.apkPackage);
		// Taken from the stored copy before rsp.state is overwritten below.
		boolean isNew = oldRsp == null || oldRsp.state == 0;

		if (rsp.type == 4 || rsp.type == 2) {
			// State 2 marks the message clicked; updateMessageState ignores it unless it is higher
			// than the stored state.
			rsp.state = 2;
			updateMessageState(activity, rsp);
			AdDownloader.openUrl(activity, rsp.url);
			AdsUtils.updateNotification(activity, null, -1, rsp, FLAG_NO_FLAG, false, true);
			activity.finish();
		} else {
			if (rsp.showDialog == 1) {
				if (isNew || !AdsUtils.isFileExist(rsp.apkPackage + ".apk", rsp.advertId)) {
					AdDialog dialog = new AdDialog(activity, rsp);
					dialog.show();
					return;
				}
			}
			rsp.state = 2;
			AdsUtils.updateMessageState(activity, rsp);

			AdDownloadInfo dinfo = new AdDownloadInfo();
			dinfo.taskId = rsp.advertId;
			dinfo.fileName = rsp.apkPackage + ".apk";
			dinfo.packageName = rsp.apkPackage;
			dinfo.subtitle = rsp.title;
			dinfo.defaultLength = rsp.appSize;
			dinfo.notifyProgress = true;
			dinfo.downloadUrl = rsp.url;
			AdDownloader.download(activity, dinfo, new ActivityInstallCallback(activity));
			AdsUtils.updateNotification(activity, null, -1, rsp, FLAG_NO_FLAG, false, true);
			activity.finish();
		}
	}

	/**
	 * Queries launcher activities and starts the first one whose package matches, in a new task;
	 * false for blank names or packages without a launcher activity.
	 */
	public static boolean openApplication(Context context, String packageName) {
		if (packageName == null || packageName.trim().equals("")) {
			return false;
		}
		PackageManager manager = context.getPackageManager();
		Intent localIntent = new Intent(Intent.ACTION_MAIN, null);
		localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> localList = manager.queryIntentActivities(localIntent, 0);
		ResolveInfo launcher = null;
		if (localList != null) {
			for (int i = 0, count = localList.size(); i < count; i++) {
				ResolveInfo info = localList.get(i);
				if (packageName.equals(info.activityInfo.packageName)) {
					launcher = info;
					break;
				}
			}
		}
		if (launcher == null) {
			return false;
		}
		ComponentName name = new ComponentName(packageName, launcher.activityInfo.name);
		Intent intent = new Intent();
		intent.setComponent(name);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	public static boolean packageExist(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean exist = true;
		try {
			// Absence is signalled by NameNotFoundException; GET_GIDS only chooses which extra
			// data is loaded.
			pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
		} catch (PackageManager.NameNotFoundException e) {
			exist = false;
		}
		return exist;
	}

	/**
	 * Any failure returns defaultValue: a missing asset, an empty one where readLine gives null,
	 * or text with spaces or non-digits.
	 */
	public static int readIntFromAssets(Context context, String filePath, int defaultValue) {
		BufferedReader br = null;
		int intValue = defaultValue;
		try {
			AssetManager am = context.getAssets();
			br = new BufferedReader(new InputStreamReader(am.open(filePath,
					AssetManager.ACCESS_BUFFER)));
			String line = br.readLine();
			intValue = Integer.valueOf(line);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return intValue;
	}

	/**
	 * Drops messages older than ten days by date, and otherwise type 0 at state 1, types 2 and 4
	 * at state 2, types 1 and 3 at state 3; other types stay until they expire. All removals share
	 * one editor and one commit.
	 */
	public static void removeExpiredMsgs(Context context) {
		ADResponsePackage[] rsps = getAllMessages(context);
		SharedPreferences settings = null;
		if (rsps != null) {
			settings = context.getSharedPreferences(PREFERS_NAME, Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			for (ADResponsePackage rsp : rsps) {
				String key = rsp.shareId + "";
				// rsp.date must be epoch milliseconds; a message dated eleven days ago goes here
				// whatever its type.
				if (rsp.date + MSG_KEEP_TIME < System.currentTimeMillis()) {
					editor.remove(key);
					continue;
				}
				switch (rsp.type) {
				case 0:
					if (rsp.state == 1) {
						editor.remove(key);
					}
					break;
				case 2:
				case 4:
					/**
					 * 网页 网站 被点击之后就会被删除
					 */
					if (rsp.state == 2) {
						editor.remove(key);
					}
					break;
				case 1:
				case 3:
					if (rsp.state == 3) {
						editor.remove(key);
					}
					break;
				}
			}
			editor.commit();
		}
	}

	/**
	 * Removes by shareId alone; false when the key is absent or the commit fails.
	 */
	public static boolean removeMessage(Context context, ADResponsePackage rsp) {
		SharedPreferences settings = context.getSharedPreferences(PREFERS_NAME, Context.MODE_PRIVATE);
		String key = rsp.shareId + "";
		boolean isSuccess = false;
		if (!settings.contains(key))
			return false;
		Editor editor = settings.edit();
		editor.remove(key);
		isSuccess = editor.commit();
		return isSuccess;
	}

	public static boolean saveNewMessage(Context context, ADResponsePackage rsp) {
		SharedPreferences settings = context.getSharedPreferences(PREFERS_NAME, Context.MODE_PRIVATE);
		int shareId = 0;
		// Takes the lowest unused non-negative key: with "0", "1" and "3" stored, the loop stops
		// at 2.
		while (settings.contains(shareId + "")) {
			shareId++;
		}
		// Written back so the caller can later update or remove this entry by shareId.
		rsp.shareId = shareId;
		Editor editor = settings.edit();
		editor.putString(shareId + "", serialMessage(rsp));
		return editor.commit();
	}

	/**
	 * Field order must match getAllMessages; a null field is appended as the text "null" and reads
	 * back as that string.
	 */
	public static String serialMessage(ADResponsePackage rsp) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(rsp.address);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.body);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.url);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.date);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.type);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.apkName);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.advertId);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.apkPackage);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.state);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.title);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.appType);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.appSize);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.appVersion);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.iconUrl);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.captureUrls);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.showDialog);
		buffer.append(SPLIT_STRING);
		buffer.append(rsp.autoDownload);
		return buffer.toString();
	}

	private static void setAlarmRequest(Context context, int mode) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent serviceIntent = new Intent(context, AdsReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Cancelling the matching PendingIntent first keeps repeated calls from leaving an older
		// schedule running.
		alarmManager.cancel(pendingIntent);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// RTC_WAKEUP wakes the device; mode 0 fires once after 30 s, other modes fire after 30 s
		// and then every hour.
		if (mode == 0) {
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis() + DELAY_REQUEST_TIME, pendingIntent);
		} else {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis() + DELAY_REQUEST_TIME, REQUEST_SPACE_TIME,
					pendingIntent);
		}
	}

	/**
	 * Splits on a literal delimiter: "a|#*|#*b" gives ["a", "", "b"], while "a|#*" gives ["a"]
	 * because no trailing empty field is added; null or empty input or delimiter returns null.
	 */
	public static String[] split(String input, String delimiter) {
		if (input == null || input.equals("") || delimiter == null || delimiter.equals(""))
			return null;
		int index = 0;
		int lastIndex = 0;
		List<String> list = new ArrayList<String>();
		while ((index = input.indexOf(delimiter, lastIndex)) != -1) {
			list.add(input.substring(lastIndex, index));
			lastIndex = index + delimiter.length();
		}
		if (input.length() > lastIndex)
			list.add(input.substring(lastIndex));
		String fields[] = new String[list.size()];
		int i = 0;
		ListIterator<String> itor = list.listIterator();
		while (itor.hasNext()) {
			fields[i++] = itor.next();
		}
		return fields;
	}

	/**
	 * Without an IMSI nothing is scheduled; otherwise AdRequest.projectId and requestMode are set
	 * before the alarm is scheduled.
	 */
	public static void startAdsService(Context context) {
		if (!AdsUtils.hasIMSI(context)) {
			return;
		}
		AdsUtils.requestMode = 0;
		AdRequest.projectId = AdsUtils.getProjectId(context);
		setAlarmRequest(context, AdsUtils.getStartMode(context));
	}

	/**
	 * Rewrites the entry at rsp.shareId only if that key exists, judging the change against the
	 * first stored message with the same advertId. A stored state 3 is final; otherwise the new
	 * state must be higher, or 3. Stored 1 and new 2 is written; stored 2 and new 1 returns false.
	 */
	public static boolean updateMessageState(Context context, ADResponsePackage rsp) {
		if (rsp == null)
			return false;
		SharedPreferences settings = context.getSharedPreferences(PREFERS_NAME, Context.MODE_PRIVATE);
		String key = rsp.shareId + "";
		if (!settings.contains(key))
			return false;
		ADResponsePackage[] rsps;
		rsps = getAllMessages(context);
		if (rsps == null)
			return false;
		for (ADResponsePackage orsp : rsps) {
			if (orsp.advertId == rsp.advertId) {
				if (orsp.state == 3) {
					return false;
				}
				if (orsp.state >= rsp.state && rsp.state != 3) {
					// 之前的状态大于或等于当前的状态
					return false;
				}
				Editor editor = settings.edit();
				editor.remove(key);
				editor.putString(key, serialMessage(rsp));
				return editor.commit();
			}
		}
		return false;
	}

	/**
	 * With delete set, only the notification with id advertId is cancelled. Otherwise a
	 * notification showing title and body is posted under that id, replacing any earlier one, and
	 * its PendingIntent uses advertId as request code so each advert keeps its own intent.
	 */
	public static void updateNotification(Context context, Intent intent, int iconId,
			ADResponsePackage rsp, int flag, boolean alertLed, boolean delete) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (delete) {
			manager.cancel(rsp.advertId);
		} else {
			Notification notification = new Notification(iconId, rsp.title,
					System.currentTimeMillis());
			PendingIntent pendingIntent = PendingIntent.getActivity(context, rsp.advertId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, rsp.title, rsp.body, pendingIntent);

			// Assigning flag replaces all flags, so it comes before the alertLed block, which ORs
			// FLAG_SHOW_LIGHTS in.
			if (flag != FLAG_NO_FLAG)
				notification.flags = flag;
			if (alertLed) {
				notification.defaults |= Notification.DEFAULT_LIGHTS;// 默认led灯设置
				notification.defaults |= Notification.DEFAULT_VIBRATE;// 默认震动
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;// 显示灯
				// Green LED lit 500 ms, dark 2000 ms, repeating.
				notification.ledARGB = Color.GREEN;// ledARGB表示灯光颜色
				notification.ledOnMS = 500; // 亮持续时间
				notification.ledOffMS = 2000; // 暗的时间
			}
			manager.notify(rsp.advertId, notification);
		}
	}
}
