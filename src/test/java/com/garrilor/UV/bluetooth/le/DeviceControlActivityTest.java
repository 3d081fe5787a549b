/*
 * Robolectric tests that run DeviceControlActivity against a UvMeter answering through Bluetooth
 * shadows, covering connection by address, discovery by the screen's own scan and its timeout, the
 * hold mode 0x0c, closing from the connect button and the return to the scan screen. Each test
 * makes FEATURE_BLUETOOTH_LE present and registers the service binder before the activity is
 * built, then advances the main looper with idle so posted callbacks and broadcasts are delivered
 * before anything is asserted. Status codes are read back, in sending order, from every
 * ACTION_STATUS broadcast the application has sent.
 */
package com.garrilor.UV.bluetooth.le;

import static com.garrilor.UV.bluetooth.le.DeviceScanActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {
	/**
	 * 17 characters, so start(ADDRESS) takes the connect path while start("") takes the scan path.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";
	private Application app;
	private UvMeter meter;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// An RSSI of -60 is well above the cut the scan screen applies, where -99 is taken and
		// -100 is left.
		meter = new UvMeter(ADDRESS, -60);
	}

	/** Android's part in binding: BluetoothLeService's own binder reaches the activity. */
	static void registerService(Application app) {
		// Call this before the activity is created, because onCreate binds at once; the binder is
		// that of a service already created by setupService.
		Intent intent = new Intent(app, BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, BluetoothLeService.class),
				Robolectric.setupService(BluetoothLeService.class).onBind(intent));
	}

	private DeviceControlActivity start(String address) {
		registerService(app);
		Intent intent = new Intent(app, DeviceControlActivity.class).putExtra("DEVICE_ADDRESS", address);
		// setup runs create, start and resume, so the GATT receiver is registered; idle(0) then
		// runs what is already posted, such as the bind callback and the meter's connection
		// report.
		DeviceControlActivity activity = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup().get();
		idle(0);
		return activity;
	}

	/**
	 * A status broadcast without the extra would show up here as 0.
	 */
	private List<Integer> statuses() {
		List<Integer> codes = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.example.bluetooth.le.ACTION_STATUS".equals(intent.getAction())) {
				codes.add(intent.getIntExtra("com.example.bluetooth.le.EXTRA_STATUS", 0));
			}
		}
		return codes;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String reading(DeviceControlActivity activity, int mode, int index) {
		// send returns false until the app has written ENABLE_NOTIFICATION_VALUE, so this fails if
		// notifications were never enabled; idle(0) lets the resulting broadcast reach the screen
		// before the field is read.
		assertTrue(meter.send(mode, index));
		idle(0);
		return text(activity, R.id.data_value);
	}

	@Test
	public void connectsToTheAddressAndTurnsNotificationsOn() {
		DeviceControlActivity activity = start(ADDRESS);
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(app.getString(R.string.connected), text(activity, R.id.connection_state));
		// Passing here shows that the 2902 descriptor was written with the enable value after
		// services were found.
		assertTrue(meter.send(0x00, 1));
	}

	@Test
	public void ownScanFindsTheMeterAndConnects() {
		DeviceControlActivity activity = start("");
		// The activity's scan is the only registered callback, so it alone receives the meter.
		meter.answerScan();
		// Advancing the whole scan period shows that finding the meter leaves only 101, with no
		// 102 when the timeout comes.
		idle(10000);
		assertEquals(List.of(101), statuses());
		assertEquals(ADDRESS, activity.deviceAddress);
		assertEquals(app.getString(R.string.connected), text(activity, R.id.connection_state));
	}

	@Test
	public void ownScanWithoutTheMeterReports102() {
		start("");
		// 9 900 ms is short of SCAN_PERIOD, so no status yet; the next 100 ms reach 10 000 exactly
		// and bring 102.
		idle(9900);
		assertEquals(List.of(), statuses());
		idle(100);
		assertEquals(List.of(102), statuses());
	}

	@Test
	public void readingsShowUnlessMode0cHoldsOneUntilReset() {
		DeviceControlActivity activity = start(ADDRESS);
		// Trace: 5 and 200 in mode 0x00 show as sent, 9 in mode 0x0c shows and is then held
		// against 3, and after Reset the 3 shows again.
		assertEquals("5", reading(activity, 0x00, 5));
		assertEquals("200", reading(activity, 0x00, 200));
		assertEquals("9", reading(activity, 0x0c, 9));
		assertEquals("9", reading(activity, 0x00, 3));
		activity.findViewById(R.id.reset_button).performClick();
		assertEquals("3", reading(activity, 0x00, 3));
	}

	@Test
	public void releasingTheConnectButtonClosesTheConnection() {
		DeviceControlActivity activity = start(ADDRESS);
		// Pressing swaps the button image; releasing is expected to clear the address, broadcast
		// 103 then 102, show disconnected and unbind the service.
		activity.connectButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(R.drawable.imgbtn_conn_unclick, shadowOf(activity.connectButton.getDrawable()).getCreatedFromResId());
		activity.connectButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(R.drawable.imgbtn_conn_click, shadowOf(activity.connectButton.getDrawable()).getCreatedFromResId());
		assertEquals("", activity.deviceAddress);
		// The disconnection is reported through posted callbacks, which only run when the looper
		// is idled.
		idle(0);
		assertEquals(List.of(103, 102), statuses());
		assertEquals(app.getString(R.string.disconnected), text(activity, R.id.connection_state));
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void backFromTheControlScreenFinishesTheScanScreen() {
		// The control screen is built from the very intent the scan screen started, and its
		// RESULT_OK on back is fed back to the scan screen, which is expected to finish.
		DeviceScanActivity scan = Robolectric.setupActivity(DeviceScanActivity.class);
		meter.answerScan();
		IntentForResult request = DeviceScanActivityTest.controlScreenRequest(scan);
		registerService(app);
		DeviceControlActivity control = Robolectric.buildActivity(DeviceControlActivity.class, request.intent).setup().get();
		control.onBackPressed();
		assertTrue(control.isFinishing());
		shadowOf(scan).receiveResult(request.intent, shadowOf(control).getResultCode(), shadowOf(control).getResultIntent());
		assertTrue(scan.isFinishing());
	}
}
