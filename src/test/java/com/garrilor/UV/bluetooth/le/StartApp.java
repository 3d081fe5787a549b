/*
 * Walks the whole app path in one Robolectric run and prints what the screens show: the scan
 * screen with its animation, the meter found, the control screen opened for its address, then four
 * readings one second apart. A receiver on the application prints each ACTION_STATUS code as it is
 * delivered. Nothing is asserted, so the run fails only on an exception.
 */
package com.garrilor.UV.bluetooth.le;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Starts the app as Android does, with Robolectric as the host and the stand-in meter answering,
 * and prints what its screens show: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// Registered on the application before any screen starts, so it hears every status; its
		// onReceive runs while the looper is idled.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("status broadcast: " + intent.getIntExtra("com.example.bluetooth.le.EXTRA_STATUS", 0));
			}
		}, new IntentFilter("com.example.bluetooth.le.ACTION_STATUS"));
		UvMeter meter = new UvMeter("00:11:22:33:44:55", -60);

		DeviceScanActivity scan = Robolectric.setupActivity(DeviceScanActivity.class);
		AnimationDrawable gif = DeviceScanActivityTest.animation(scan);
		System.out.println("scan screen: animation of " + gif.getNumberOfFrames() + " frames, playing " + gif.isRunning());
		meter.answerScan();
		IntentForResult request = DeviceScanActivityTest.controlScreenRequest(scan);
		System.out.println("scan screen opens the control screen for " + request.intent.getStringExtra("DEVICE_ADDRESS"));

		// Must come before the control screen is built, since its onCreate binds the service at
		// once.
		DeviceControlActivityTest.registerService(app);
		DeviceControlActivity control = Robolectric.buildActivity(DeviceControlActivity.class, request.intent).setup().get();
		// The first pass sends nothing and prints the screen just after connecting; then 4, 7 and
		// 9 go out in mode 0x00, which displayData shows.
		for (int index : new int[] {0, 4, 7, 9}) {
			if (index > 0) meter.send(0x00, index);
			// A second per pass lets the connection, discovery and each reading broadcast land
			// before printing.
			DeviceScanActivityTest.idle(1000);
			System.out.println("control screen: " + ((TextView) control.findViewById(R.id.connection_state)).getText()
					+ ", reading '" + ((TextView) control.findViewById(R.id.data_value)).getText() + "'");
		}
	}
}
