// Stand-in for Umeng's Weibo callback screen: a plain Activity, as there is no Weibo here.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
