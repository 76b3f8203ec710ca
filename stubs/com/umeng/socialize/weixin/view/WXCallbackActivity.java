// Stand-in for Umeng's WeChat callback screen: a plain Activity, as there is no WeChat here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
