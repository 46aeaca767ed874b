/*
 * Holds the ids and user data shared across the SDK in a double-checked singleton, and fetches a
 * per-app event configuration on a background thread. getServerConfig stores the ids and sends a
 * GET request; Gson parses the JSON reply into ConfigBean. Each entry then maps an event key to
 * its allowed attribute names in mEventKeyMap. isReportData and checkEventAttributes read that map
 * to decide whether an event is reported and which properties it keeps, so until a fetch fills the
 * map every event passes and nothing is stripped. A reply other than 200 triggers a limited number
 * of retries.
 */
package com.ld.analytics.sdk;

import com.google.gson.Gson;
import com.ld.analytics.sdk.bean.ConfigBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LdApiManager {
    private static final String CONFIG_URL = "https://middledata.analytics.example";
    private static final String REPORT_DATA_URL = CONFIG_URL + "/collection/upload";
    private String mUserId = "";
    private String mAppId = "";
    private String mChannelId = "";
    private String mSunChannelId = "";
    private String mCount = "";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile LdApiManager mInstance;
    /**
     * Maps each event key to its allowed attribute names; it is cleared and rebuilt on every 200
     * reply.
     */
    private final Map<String, List<String>> mEventKeyMap = new HashMap<>();
    /**
     * Counts retries after replies other than 200; getServerConfig's retry branch compares it
     * against 5.
     */
    private int mRequestNumber = 0;

    public static LdApiManager getInstance() {
        if (mInstance == null) {
            synchronized (LdApiManager.class) {
                if (mInstance == null) {
                    mInstance = new LdApiManager();
                }
            }
        }
        return mInstance;
    }

    public void getServerConfig(String appId, String channelId, String sunChannelId) {
        mAppId = appId;
        mChannelId = channelId;
        mSunChannelId = sunChannelId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Only appId goes into the query; the channel ids are just kept for their
                    // getters.
                    URL url = new URL(CONFIG_URL + "/collection/config" + "?appId=" + mAppId);
                    connection = (HttpURLConnection) url.openConnection();
                    // 设置请求方法为 GET
                    connection.setRequestMethod("GET");
                    // 设置连接超时时间和读取超时时间
                    connection.setConnectTimeout(1000);
                    // Connect and read each get one second. A timeout throws into the catch and is
                    // not retried, unlike a status other than 200.
                    connection.setReadTimeout(1000);
                    // 建立实际的连接
                    int responseCode = connection.getResponseCode();// 获取 HTTP 响应码
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        //服务器正常返回数据
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder jsonStringBuilder = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            jsonStringBuilder.append(line);
                        }
                        reader.close();
                        inputStream.close();
                        String json = jsonStringBuilder.toString();
                        // The map is cleared before parsing, so if Gson or the loop below throws,
                        // the map stays empty and isReportData then allows every key.
                        mEventKeyMap.clear();
                        Gson gson = new Gson();
                        ConfigBean bean = gson.fromJson(json, ConfigBean.class);
                        for (ConfigBean.DataBean dataBean : bean.data) {
                            // If eventKey repeats, the later entry's list overwrites the earlier
                            // one.
                            mEventKeyMap.put(dataBean.eventKey, dataBean.eventAttributes);
                        }
                    } else {
                        //服务器未返回数据，尝试重新获取
                        if (mRequestNumber < 5) {
                            mRequestNumber++;
                            getServerConfig(mAppId, mChannelId, mSunChannelId);
                        } else {
                            mRequestNumber = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after both success and failure, because the catch does not return.
                if (connection != null) {
                    //断开连接
                    connection.disconnect();
                }
            }
        }).start();
    }

    public String getBatchUploadUrl() {
        return REPORT_DATA_URL;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getSunChannelId() {
        return mSunChannelId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setCurrentMultiCount(String count) {
        this.mCount = count;
    }

    public String getCurrentMultiCount() {
        return mCount;
    }

    public boolean isReportData(String key) {
        // An empty map means no configuration has loaded yet, or it held no entries, so every key
        // is reported.
        if (mEventKeyMap.size() == 0) {
            return true;
        }
        return mEventKeyMap.containsKey(key);
    }

    public void checkEventAttributes(String key, JSONObject jsonObject) {
        // Events with no config entry, or with a null list, keep all their attributes.
        if (mEventKeyMap.containsKey(key)) {
            List<String> list = mEventKeyMap.get(key);
            if (list != null) {
                removeAttributes(jsonObject, list);
            }
        }
    }

    //移除上报数据里的未在服务配置的字段
    private void removeAttributes(JSONObject jsonObject, List<String> needKeyList) {
        // Example: properties {a, b, c} with allowed list [a, c] become {a, c}; b is logged and
        // then removed through the key iterator.
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (needKeyList.contains(key)) {
                continue;
            }
            LdLogUtils.d("remove key = " + key);
            keys.remove();
        }

    }
}
