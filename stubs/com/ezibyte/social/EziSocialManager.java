// Stand-in for the EziSocial Facebook plug-in: accepts the calls; no sign-in service here.
package com.ezibyte.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class EziSocialManager {
	public static void initWithActivity(Activity activity, String appId, boolean autoLogin, Bundle savedInstanceState) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void applicationPaused() {
	}

	public static void applicationResumed() {
	}

	public static void applicationDestroyed() {
	}
}
