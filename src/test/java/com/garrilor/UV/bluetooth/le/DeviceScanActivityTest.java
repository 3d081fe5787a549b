/*
 * Robolectric tests of DeviceScanActivity, the launch screen: its GIF animation, the Bluetooth LE
 * feature check, which scan results it takes, how it starts DeviceControlActivity and how it
 * handles that screen's result. Bluetooth comes from Robolectric's shadow adapter, and time moves
 * only through idle, which runs main-looper tasks due within the given span. idle, animation and
 * controlScreenRequest are static so the control-screen test and StartApp reuse them.
 */
package com.garrilor.UV.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
	private Application app;
	private BluetoothAdapter adapter;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = app.getSystemService(BluetoothManager.class).getAdapter();
	}

	static void idle(long millis) {
		// idleFor advances the paused main looper's clock by millis and runs every task due by
		// then; idle(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static AnimationDrawable animation(Activity activity) {
		LinearLayout root = activity.findViewById(R.id.gifImageView1);
		// The animation is the background of the first child of the gifImageView1 layout; the cast
		// fails if that background is not an AnimationDrawable.
		return (AnimationDrawable) root.getChildAt(0).getBackground();
	}

	/** Lets the scan period pass and returns what the scan screen asked to start. */
	static IntentForResult controlScreenRequest(DeviceScanActivity activity) {
		// 2 000 ms is the wait used throughout; the request is taken off Robolectric's queue, so a
		// second call does not return it again.
		idle(2000);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void launchPlaysTheGifFourLoopsThenStops() {
		AnimationDrawable gif = animation(Robolectric.setupActivity(DeviceScanActivity.class));
		// Two frames are expected; the corner pixel of the second frame is 0, which is fully
		// transparent in ARGB.
		assertEquals(2, gif.getNumberOfFrames());
		assertEquals(0xff7b1fa2, ((BitmapDrawable) gif.getFrame(0)).getBitmap().getPixel(48, 48));
		assertEquals(0xffce93d8, ((BitmapDrawable) gif.getFrame(1)).getBitmap().getPixel(48, 48));
		assertEquals(0, ((BitmapDrawable) gif.getFrame(1)).getBitmap().getPixel(2, 2));
		Drawable first = gif.getCurrent();
		// After 600 ms the frame has changed; the animation still runs at 3 600 ms and has stopped
		// by 4 400 ms, so the four loops end between those two marks.
		idle(600);
		assertNotSame(first, gif.getCurrent());
		idle(3000);
		assertTrue(gif.isRunning());
		idle(800);
		assertFalse(gif.isRunning());
	}

	@Test
	public void launchWithoutBluetoothLeToastsAndFinishes() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		// Only create is run, because the activity finishes inside onCreate when the feature is
		// missing.
		DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class).create().get();
		assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void scanTakesTheMeterAndOpensTheControlScreenWithItsAddress() {
		// An RSSI of -99 is taken here while -100 in the next test is left, which places the cut
		// between them.
		UvMeter meter = new UvMeter("00:11:22:33:44:55", -99);
		DeviceScanActivity activity = Robolectric.setupActivity(DeviceScanActivity.class);
		assertTrue(adapter.isEnabled());
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		meter.answerScan();
		// No callback left means the scan stopped as soon as the meter was found.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		IntentForResult request = controlScreenRequest(activity);
		assertEquals(2, request.requestCode);
		assertEquals(DeviceControlActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(meter.address, request.intent.getStringExtra("DEVICE_ADDRESS"));
	}

	@Test
	public void scanLeavesOtherNamesAndWeakSignals() {
		UvMeter weak = new UvMeter("00:11:22:33:44:55", -100);
		BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(other).setName("Other");
		DeviceScanActivity activity = Robolectric.setupActivity(DeviceScanActivity.class);
		weak.answerScan();
		// A named device at a strong -40 is also ignored, so both the name and the signal are
		// checked; the scan keeps its one callback and the control screen gets an empty address.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(other, -40, new byte[0]);
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		assertEquals("", controlScreenRequest(activity).intent.getStringExtra("DEVICE_ADDRESS"));
	}

	@Test
	public void pauseStopsTheScanAndDestroyReleasesTheGif() {
		ActivityController<DeviceScanActivity> controller = Robolectric.buildActivity(DeviceScanActivity.class).setup();
		AnimationDrawable gif = animation(controller.get());
		// Pausing stops both the scan and the animation; destroying recycles the frame bitmaps.
		controller.pause();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		assertFalse(gif.isRunning());
		controller.stop().destroy();
		assertTrue(((BitmapDrawable) gif.getFrame(0)).getBitmap().isRecycled());
	}

	@Test
	public void resultsFinishOrScanAgain() {
		DeviceScanActivity done = Robolectric.setupActivity(DeviceScanActivity.class);
		// RESULT_OK finishes the scan screen.
		shadowOf(done).receiveResult(controlScreenRequest(done).intent, Activity.RESULT_OK, null);
		assertTrue(done.isFinishing());

		DeviceScanActivity again = Robolectric.setupActivity(DeviceScanActivity.class);
		Intent request = controlScreenRequest(again).intent;
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// Any other result code, here 3, restarts the scan, taking the callbacks from none to one,
		// and keeps the screen open.
		shadowOf(again).receiveResult(request, 3, null);
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		assertFalse(again.isFinishing());

		DeviceScanActivity cancelled = Robolectric.setupActivity(DeviceScanActivity.class);
		// RESULT_CANCELED finishes the screen even for request code 1.
		cancelled.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
	}
}
