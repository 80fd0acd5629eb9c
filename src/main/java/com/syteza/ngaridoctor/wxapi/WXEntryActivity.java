/*
 * Receives callbacks from the WeChat SDK. The activity hands each launching intent to the shared
 * IWXAPI, which calls back onReq or onResp on this activity. A response shows the success toast
 * only for ERR_OK, and every other error code shows the cancel toast. The activity then closes
 * itself.
 */
package com.syteza.ngaridoctor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.WxApiFactory;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.zlys.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// wxApi is assigned only here, so onNewIntent depends on onCreate having run first on this
		// instance.
		wxApi = WxApiFactory.getApi();
		wxApi.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest intent when an existing instance
		// receives it instead of a new one being created.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {

		}

	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 发送成功回调

			ToastHelper.showResource(R.string.errcode_success, Config.shortTimeout);
			break;
		default:
			ToastHelper.showResource(R.string.errcode_cancel, Config.shortTimeout);
			break;
		}
		// 处理后关闭
		finish();
	}

}
