/*
 * Base for the menu fragments. onAttach hands each fragment the device id, the adapter shared by
 * MainMenuActivity and the vibrator, and getSiteIP turns the device id into the address of the
 * parent site.
 */
package com.torbeno.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.om.SiteInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 各功能畫面的父Fragment, 提供共同資料
 */
public class MainMenuFragment extends Fragment {
	protected static final String TAG = MainMenuFragment.class.getName();
	/** 平板的id, 與Activity讀法相同 */
	public static String DEVICEID;
	protected LikDBAdapter DBAdapter;
	/** 下載時傳給server的日期格式(lineDate) */
	protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	protected Vibrator myVibrator;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// DEVICEID is static, so each attach overwrites the value that all fragments read.
		DEVICEID = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		DBAdapter = MainMenuActivity.DBAdapter;
		myVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** newInstance時設定的index(選單項目id) */
	public int getIndex() {
		return getArguments() == null ? 0 : getArguments().getInt("index", 0);
	}

	/** 平板所屬site的上層site之SiteIPList(type) */
	protected SiteIPList getSiteIP(String type) {
		SiteInfo siteInfo = new SiteInfo();
		siteInfo.setSiteName(DEVICEID);
		// Two lookups are made: the device's own SiteInfo, whose site name is the device id, gives
		// Parent, and then the parent row is loaded; for example, a device whose Parent is HQ
		// yields the HQ rows of the given type.
		siteInfo.getSiteInfoBySiteName(DBAdapter);
		siteInfo.setSiteName(siteInfo.getParent());
		siteInfo.getSiteInfoBySiteName(DBAdapter);
		Log.d(TAG, "parent:" + siteInfo.getSiteName());
		SiteIPList siteIPList = new SiteIPList();
		siteIPList.setSiteName(siteInfo.getSiteName());
		siteIPList.setType(type);
		List<SiteIPList> siteIPLists = siteIPList.getSiteIPListBySiteNameAndType(DBAdapter);
		// Returns the first row by SerialID, or null when the parent has no address of that type.
		if (siteIPLists.size() > 0)
			return siteIPLists.get(0);
		return null;
	}
}
