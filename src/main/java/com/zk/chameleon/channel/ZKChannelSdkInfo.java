/*
 * Reads channel, game, package, certification, store-type and channel-class settings from the
 * application's manifest meta-data and caches each one in its own static field. Every getter reads
 * its key on the first call and reuses the stored value after that; a null result is not cached,
 * so the next call reads again. H5ChannelInterface uses getAdChannelProject to find the ad manager
 * class.
 */
package com.zk.chameleon.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 获取SDK信息
 */
public class ZKChannelSdkInfo {
	/**
	 * Manifest meta-data key names read by the getters below.
	 */
	private static final String AGENT_ZK_CHANNEL_NAME = "ZKFX_CHANNEL_CLASS";
	private static final String AGENT_ZK_AD_CHANNEL_NAME = "ZKFX_AD_CHANNEL_CLASS";
	private static final String AGENT_ZK_ChannelID = "ZKFX_CHLID";
	private static final String AGENT_ZK_GameID = "ZKFX_GAMEID";
	private static final String AGENT_ZK_PackageID = "ZKFX_PACKID";
	private static final String AGENT_ZK_CERTIFYOPEN = "ZK_CERTIFYOPEN";
	private static final String UNION_ZK_APP_STORE_TYPE = "ZK_APP_STORE_TYPE";

	private static String channel_id;
	private static String game_id;
	private static String package_id;
	private static String mChannelCommonProject;
	private static String mAdChannelCommonProject;
	private static String mChannelAppStoreType;
	private static String certifyOpen;
	/**
	 * Lazy cache without synchronization; concurrent first calls may each read the meta-data, and
	 * both get the same value.
	 */
	protected static String getAppStoreType(Context context) {
		if(mChannelAppStoreType == null)
			mChannelAppStoreType = getMetaData(context, UNION_ZK_APP_STORE_TYPE);

		return mChannelAppStoreType;
	}

	protected static String getChannelProject(Context context) {
		if(mChannelCommonProject == null)
			mChannelCommonProject = getMetaData(context, AGENT_ZK_CHANNEL_NAME);

		return mChannelCommonProject;
	}
	public static String getAgentChannelID(Context context) {
		if(channel_id == null)
			channel_id = getMetaData(context, AGENT_ZK_ChannelID);

		return channel_id;
	}
	public static String getAgentGameID(Context context) {
		if(game_id == null)
			game_id = getMetaData(context, AGENT_ZK_GameID);

		return game_id;
	}
	public static String getAgentPackageID(Context context) {
		if(package_id == null)
			package_id = getMetaData(context, AGENT_ZK_PackageID);

		return package_id;
	}
	public static String getCertifyopen(Context context) {
		if(certifyOpen == null)
			certifyOpen = getMetaData(context, AGENT_ZK_CERTIFYOPEN);

		return certifyOpen;
	}

	protected static String getAdChannelProject(Context context)
	{
		if(mAdChannelCommonProject == null)
			mAdChannelCommonProject = getMetaData(context, AGENT_ZK_AD_CHANNEL_NAME);

		return mAdChannelCommonProject;
	}

	/**
	 * Unlike H5ChannelInterface.getMetaData, a missing key gives null rather than the string
	 * "null".
	 */
	private static String getMetaData(Context context, String name) {
		String data = null;
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(Constants.TAG, "sdkinfo getMetaData catch exception, error message:" + e.getMessage());
			e.printStackTrace();
			return data;
		}

		if (appInfo.metaData != null) {
			// A missing key, a failed lookup or an absent bundle leaves the field null, which
			// triggers a re-read on the next call.
			Object value = appInfo.metaData.get(name);
			// Non-string values are converted with String.valueOf, so an integer meta-data value
			// 1001 comes back as "1001".
			data = value != null ? String.valueOf(value) : null;
		} else {
			Log.w(Constants.TAG, "sdkinfo metaData is null");
		}

		return data;
	}

}
