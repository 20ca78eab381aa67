/*
 * Stand-in for the base class that the app framework hosting this app ships and no package registry
 * serves. It keeps only the job WXEntryActivity inherits: WeChat's open SDK reads the intent WeChat
 * sends, its answer goes on to the app, and the screen closes. Exchanging a login code with WeChat's
 * servers (a sign-in service) is not done here.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AbsWXCallbackActivity extends Activity implements IWXAPIEventHandler {
    /** Action of the broadcast, sent to this app's package alone, that carries WeChat's answer. */
    public static final String ACTION_RESP = AbsWXCallbackActivity.class.getName() + ".RESP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /** Hands the answer on as {@link BaseResp#toBundle} writes it. */
    @Override
    public void onResp(BaseResp resp) {
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        sendBroadcast(new Intent(ACTION_RESP).setPackage(getPackageName()).putExtras(answer));
    }
}
