/*
 * Sets up process-wide state when the app starts. It records screen metrics, device model and
 * version, and a device identifier in static fields. It creates image and data folders under an
 * external-storage folder named after the package, and builds the emoticon tables. Other classes
 * read these static fields, such as sdPath, uuid and focusFlag, directly; Android calls onCreate
 * before any activity is created, and sdPath stays null until then. Instances also hold bitmaps
 * for an agent's photos and avatar, shared through the getters.
 */
package com.hl95.android.peibanivr;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.hl95.android.peibanivr.util.FileHelper;
import com.hl95.android.peibanivr.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MyApplication extends Application {

	private static final String TAG = "MyApplication";

	/**
	 * Other components reach this list through getAgentPhotoBitmaps, which returns this same
	 * instance, so changes made there show up here.
	 */
	public List<Bitmap> mPhotosBitmap = new ArrayList<Bitmap>();

	/**
	 * mEmoticons and mEmoticons_Zem receive the same 63 codes in the same order, and mEmoticonsId
	 * maps each code to its drawable id.
	 */
	public static List<String> mEmoticons = new ArrayList<String>();
	public static Map<String, Integer> mEmoticonsId = new HashMap<String, Integer>();
	public static List<String> mEmoticons_Zem = new ArrayList<String>();
	public static String fromis = "lz";

	/***
	 * 获取model 本机型号
	 */
	public static String model;
	/***
	 * 获取本机版本号
	 */
	public static String version;

	/***
	 * 获取安卓手机版本号
	 */
	public static String release;

	/***
	 * 手机设备对接值
	 */
	public static String phoneOS;

	/***
	 * 手机版本名
	 */
	public static String phoneVer;

	/***
	 * 手机唯一ID
	 * */
	public static String uuid;

    public static float screenDensity;
	public static int screenWidth;// 屏宽
	public static int screenHeight;// 屏高

	/**
	 * Set in onCreate from FileHelper.isExistSD; the image and data folders are only created when
	 * it is true.
	 */
	public static boolean ifSDExist;// SD卡是否存在

	public static boolean focusFlag = false;// 控制关注列表重新加载
    public static boolean sipcallFlag = false;// 判断是否为Sip Call
	public static boolean newUserFlag = true;// 判断注册用户是新用户还是租户登录用户

	public static Context applicationContext = null;

	public static String sdPath = null;

	public static boolean first = false;

	public static boolean reg_user_flag = false;

	private Bitmap mAgentAvatar;

	private String user_login_info_file = sdPath + "/data/" + "user_login_info.txt";

	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = this;
		// Every cache and image path in the app appends "/data/" or "/image/" to this folder, so
		// it must be set before those paths are built.
		sdPath = Environment.getExternalStorageDirectory() + "/" + getPackageName();

		getMobileInfo();

		ifSDExist = FileHelper.isExistSD(MyApplication.this);

		if (ifSDExist) {
			File image_file = new File(sdPath + "/image/");
			// first becomes true only when the image folder had to be created, which happens on
			// the first start with storage present or after that folder was removed.
			if (!image_file.exists()) {
				image_file.mkdirs();
				first = true;
			}
			File cache_file = new File(sdPath + "/data/");
			if (!cache_file.exists()) 
				cache_file.mkdirs();
		} else {
			ToastUtil.getInstance().showShotToast(R.string.no_sd_card);
		}

		/**
		 * 预设表情
		 */
		for (int i = 1; i < 64; i++) {
			// The loop runs i = 1 to 63, giving codes "[zem1]" to "[zem63]". The id lookup uses
			// the bare name such as "zem1", and getIdentifier returns 0 when no drawable has that
			// name.
			String filename = "[zem" + i + "]";
			int resId = getResources().getIdentifier("zem" + i, "drawable",
					getPackageName());
			mEmoticons.add(filename);
			mEmoticons_Zem.add(filename);
			mEmoticonsId.put(filename, resId);
		}
	}

	@SuppressWarnings("deprecation")
	private void getMobileInfo() {
		// 获取屏幕宽高
		DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;

		// 本机型号
		model = Build.MODEL;
		// 本机api版本
		version = Build.VERSION.SDK;
		// 安卓本机版本
		phoneVer = Build.VERSION.RELEASE;

		// 本机唯一id
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		uuid = tm.getDeviceId();
		// Falls back to an identifier derived from the device id, the SIM serial and the Android
		// ID when the telephony id is empty or equals the fixed value tested here.
		if (TextUtils.isEmpty(uuid) || uuid.trim().equals("000000000000000")) {
			final String tmDevice, tmSerial, androidId;
			// Prefixing "" turns a null result into the text "null", so hashCode is never called
			// on null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

			// The Android ID hash fills the high 64 bits. The device id hash is shifted into the
			// upper half of the low 64 bits and combined with the SIM serial hash, so the same
			// inputs give the same UUID on each start.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			uuid = deviceUuid.toString();
		}

		Log.i(TAG, "model=" + model);
		Log.i(TAG, "phoneVer=" + phoneVer);
		Log.i(TAG, "uuid=" + uuid);

		// 手机设备对接值
		phoneOS = model + "_" + version;
		Log.i(TAG, "phoneOS=" + phoneOS);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e("BaseApplication", "onLowMemory");
	}

	/**
	 * 模拟环境上由生命周期onTerminate() , 中止程序
	 * **/
	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.e("BaseApplication", "onTerminate");
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public List<Bitmap> getAgentPhotoBitmaps() {
		return mPhotosBitmap;
	}

	public void setAgentAvatar(Bitmap bitmap) {
		mAgentAvatar = bitmap;
	}

	public Bitmap getAgentAvatar() {
		return mAgentAvatar;
	}
}
