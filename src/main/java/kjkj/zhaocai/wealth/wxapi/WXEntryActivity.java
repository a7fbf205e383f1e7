/*
 * Empty subclass that inherits all behaviour from Umeng's weixin callback activity.
 */
package kjkj.zhaocai.wealth.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
