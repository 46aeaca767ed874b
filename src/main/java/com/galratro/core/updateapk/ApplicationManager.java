/*
 * Asks the server whether a newer app version exists and, for a positive update type, shows an
 * update dialog instead of answering the caller. updateApplication builds the signed request and
 * passes the raw server result on. updateApp wraps that call, reads tips, url and type from the
 * JSON reply, and either posts a CheckUpdateDialog on the UI thread or hands the reply straight
 * back to the caller.
 */
package com.galratro.core.updateapk;

import android.app.Activity;
import android.content.Context;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;

import java.util.Map;

import org.json.JSONObject;

public class ApplicationManager {

    /**
     * Shared by every instance. Only this class can set it, and it only ever sets it to true, so
     * once a dialog has been posted, later replies skip the dialog and go to the caller.
     */
    private static Boolean updateShow = false;

    /**
     * 更新新版检测
     *
     * @param callBack
     */
    public void updateApplication(Context context, UnionCallBack callBack) {

        LogUtil.d("invokeFristProtocol1");
        Map<String, Object> paramMap = com.galratro.core.common.bean.ServiceInfo.getServerPublicParamsV3();

        paramMap.put("client_id", com.galratro.core.common.bean.DeviceInfo.getInstance().getUUIDDRM());
        paramMap.put("imei", "unknow");
        paramMap.put("oaid", PreferenceUtil.getString(context, "zkOaid"));

        paramMap = com.galratro.core.common.bean.ServiceInfo.putSign(paramMap);

        com.galratro.core.httpServer.AccountHttpHelper.getInstance().updateApplication(paramMap, callBack);
    }

    public void updateApp(final Context context, final UnionCallBack unionCallBack) {
        updateApplication(context, new UnionCallBack() {

            @Override
            public void onSuccess(Object jsonObject) {
                // The success payload is cast to JSONObject, so the server helper must deliver a
                // JSONObject here.
                JSONObject object = (JSONObject) jsonObject;
                final String tips = object.optString("tips");
                final String url = object.optString("url");
                final int type = object.optInt("type");
                // optInt yields 0 for a missing type, so a reply without it is treated as no
                // update.
                if (type > 0 && !updateShow) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CheckUpdateDialog updateDialog = new CheckUpdateDialog();
                            updateDialog.setContext(context);
                            // Type 1 marks a forced update. Any other positive type, such as 2,
                            // lets the user skip.
                            updateDialog.setTip(tips, url, type == 1 ? true : false);
                            updateDialog.setCallBack(unionCallBack);
                            updateDialog.show(((Activity) context).getFragmentManager(), "CheckUpdateDialog");
                        }
                    });

                    updateShow = true;
                } else {
                    unionCallBack.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(String error) {
                // Failures reach the caller through onSuccess, carrying the error string as the
                // result.
                unionCallBack.onSuccess(error);
            }
        });

    }

}
