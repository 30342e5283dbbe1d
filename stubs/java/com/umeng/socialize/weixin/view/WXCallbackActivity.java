// Stand-in for Umeng share's WXCallbackActivity: a plain Activity; WXEntryActivity hands its intent to the
// WeChat SDK itself, so nothing is handed on here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
