package com.zk.chameleon.channel;

import com.zk.chameleon.channel.utils.LogUtil;

import org.json.JSONObject;

class ZKChannelInterface$3$1 implements IDispatcherCb {
	final ZKChannelInterface$3 outer;
	
	ZKChannelInterface$3$1(final ZKChannelInterface$3 outer) {
		this.outer = outer;
	}

	@Override
	public void onFinished(int resultCode, JSONObject resultJson) {
		LogUtil.d("ZKFX", "登录回调");
		// Stores the raw channel result for every result code, including failures and null.
		ZKChannelInterface.mJSONObject = resultJson;

		if (resultCode == 0) {
			ZKChannelInterface.handleLoginSuccess(outer.activity, resultCode, resultJson, outer.channelUnionCallBack, outer.accountActionListener);
		} else if (resultCode == 4) {
			outer.accountActionListener.onAccountLogout();
		} else {
			// Failures pass a null message, unlike the main login flow.
			outer.channelUnionCallBack.onFailure(resultCode, null);
		}
	}
}
