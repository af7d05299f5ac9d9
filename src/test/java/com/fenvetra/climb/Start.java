// The start: signs the package with the debug certificate, as a device would, and runs hillclimb's lifecycle.
package com.fenvetra.climb;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Replaces the signatures that Robolectric's package manager reports for this package, so
	 * hillclimb's check reads the given one. It must run before create.
	 */
	static void sign(Signature signature) {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.fenvetra.climb");
		info.signatures = new Signature[] { signature };
	}

	static Signature debugCertificate() throws Exception {
		// The path is relative to the working directory; if the file is missing, readAllBytes
		// throws.
		return new Signature(Files.readAllBytes(Paths.get("target/debug.cer")));
	}

	static ActivityController<hillclimb> launch(Signature signature) {
		sign(signature);
		ActivityController<hillclimb> controller = Robolectric.buildActivity(hillclimb.class).create().start().resume();
		// Idles after resume so that work posted during create and resume has run before the
		// caller looks.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void start() throws Exception {
		// Sends log output to standard out, so a run of this test shows what hillclimb logs.
		ShadowLog.stream = System.out;
		launch(debugCertificate()).pause().stop().destroy();
	}
}
