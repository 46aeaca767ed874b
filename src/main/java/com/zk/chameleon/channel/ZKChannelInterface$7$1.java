package com.zk.chameleon.channel;

import android.util.Log;

import org.json.JSONObject;

class ZKChannelInterface$7$1 implements IDispatcherCb {
	final ZKChannelInterface$7 outer;
	
	ZKChannelInterface$7$1(final ZKChannelInterface$7 outer) {
		this.outer = outer;
	}

	@Override
	public void onFinished(int code, JSONObject object) {
		// Only -1, 0 and 1 are handled; any other exit code calls nothing.
		switch (code) {
			case -1:
				Log.d("ZKFX", "alert cp exit");
				outer.zkChannelUnionCallBack.onFailure(-1, "游戏退出框");
				break;
			case 0:
				Log.d("ZKFX", "channel exit success");
				outer.zkChannelUnionCallBack.onSuccess(0);
				break;
			case 1:
				Log.d("ZKFX", "channel exit fail");
				outer.zkChannelUnionCallBack.onFailure(1, "继续游戏");
				break;
		}
	}
}
