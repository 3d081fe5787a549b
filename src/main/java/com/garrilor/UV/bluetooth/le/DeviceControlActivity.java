/*
 * Screen that either connects at once to the address it was started with or, when that address is
 * shorter than three characters, first runs its own ten-second LE scan. Connecting means binding
 * BluetoothLeService; the service connection, scan callback, touch and reset listeners, scan
 * timeout and broadcast receiver are separate objects, each built with this activity, which can
 * reach its package-visible fields. The GATT receiver is registered only between onResume and
 * onPause, so broadcasts sent while the screen is paused are not seen.
 */
package com.garrilor.UV.bluetooth.le;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Connects to the UV meter at the address the scan screen found, or scans for it itself, and
 * shows its readings. Status codes go out as broadcasts: 101 found by this screen's scan, 102
 * none found or disconnected, 103 closed by the user.
 */
public class DeviceControlActivity extends Activity {
	static final String TAG = DeviceControlActivity.class.getSimpleName();
	/**
	 * Milliseconds between scanLeDevice(true) and the run of the ScanTimeoutRunnable it posts; the
	 * tests expect status 102 exactly at this mark when nothing answers.
	 */
	private static final long SCAN_PERIOD = 10000;

	ImageButton connectButton;
	private TextView connectionState;
	private TextView dataField;
	String deviceAddress;
	boolean deviceFound = false;
	boolean scanning;
	/**
	 * Mode byte of the last reading shown; it starts at 0, and while it holds 0x0c displayData
	 * ignores new readings.
	 */
	int displayMode;
	BluetoothAdapter bluetoothAdapter;
	/**
	 * One instance for the activity's lifetime, because stopLeScan identifies the scan to stop by
	 * the same callback object that was given to startLeScan.
	 */
	final BluetoothAdapter.LeScanCallback leScanCallback = new ControlLeScanCallback(this);
	DeviceListAdapter deviceListAdapter;
	BluetoothLeService bluetoothLeService;
	final DeviceServiceConnection serviceConnection = new DeviceServiceConnection(this);
	private final GattUpdateReceiver gattUpdateReceiver = new GattUpdateReceiver(this);
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_control);
		connectButton = findViewById(R.id.connect_button);
		connectButton.setOnTouchListener(new ConnectTouchListener(this));
		findViewById(R.id.reset_button).setOnClickListener(new ResetClickListener(this));
		connectionState = findViewById(R.id.connection_state);
		dataField = findViewById(R.id.data_value);
		handler = new Handler();
		deviceListAdapter = new DeviceListAdapter(this);

		deviceAddress = getIntent().getStringExtra("DEVICE_ADDRESS");
		bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// A full address such as "00:11:22:33:44:55" has 17 characters and connects at once; the
		// empty string the scan screen sends when it found nothing starts this screen's own scan.
		if (deviceAddress.length() >= 3) {
			connectDevice();
		} else {
			scanLeDevice(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		filter.addAction("com.example.bluetooth.le.EXTRA_UV_DATA");
		registerReceiver(gattUpdateReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(gattUpdateReceiver);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	void scanLeDevice(final boolean enable) {
		if (enable) {
			// The timeout is posted before the scan starts, and stopping the scan with
			// scanLeDevice(false) leaves that posted task in place.
			handler.postDelayed(new ScanTimeoutRunnable(this), SCAN_PERIOD);
			scanning = true;
			bluetoothAdapter.startLeScan(leScanCallback);
		} else {
			scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}

	void connectDevice() {
		// Binding is asynchronous: the service reaches this activity only through
		// serviceConnection's callback, so bluetoothLeService can still be null right after this
		// call.
		bindService(new Intent(this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	void closeConnection() {
		// Before the bind has completed there is no service and nothing to disconnect; disconnect
		// only drops the link, the GATT object stays until the service is unbound.
		if (bluetoothLeService != null) bluetoothLeService.disconnect();
	}

	void sendStatus(int code) {
		// Goes out as an app-wide broadcast rather than an activity result, so any receiver
		// filtering on ACTION_STATUS gets the code from EXTRA_STATUS.
		final Intent intent = new Intent("com.example.bluetooth.le.ACTION_STATUS");
		intent.putExtra("com.example.bluetooth.le.EXTRA_STATUS", code);
		sendBroadcast(intent);
	}

	void updateConnectionState(final int resourceId) {
		connectionState.setText(resourceId);
	}

	/**
	 * data is [mode, UV index]. Mode 0x0c holds the shown reading until Reset.
	 */
	void displayData(byte[] data) {
		// The check runs before the mode is stored, so a 0x0c reading is itself shown: {0x0c, 9}
		// finds displayMode 0, stores 12 and shows 9, while a following {0x00, 3} finds 12 and is
		// dropped.
		if (displayMode != 0x0c) {
			displayMode = data[0];
			// Masking gives the unsigned value, so a byte sent as 200 shows as "200" and not
			// "-56"; data must hold at least two bytes.
			dataField.setText(String.valueOf(data[1] & 0xff));
		}
	}
}
