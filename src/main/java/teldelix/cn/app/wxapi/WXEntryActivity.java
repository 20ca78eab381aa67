/*
 * Empty subclass of AbsWXCallbackActivity, so all its behavior is inherited from that class.
 */
package teldelix.cn.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity{

}
