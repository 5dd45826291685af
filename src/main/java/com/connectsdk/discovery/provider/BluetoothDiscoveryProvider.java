/*
 * Finds nearby Bluetooth devices in two ways at once: an LE scan, using the scanner API on
 * Lollipop and later or the adapter's LE callback on older levels, and classic discovery, whose
 * ACTION_FOUND broadcasts reach a registered receiver. Found devices pass through onDeviceFound,
 * which stores each hardware address once in a concurrent map. a() starts scanning, b() stops it,
 * c() restarts it and d() stops it and clears the map. stopScan undoes what a() set up, using the
 * adapter that isBluetoothReady cached.
 */
package com.connectsdk.discovery.provider;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothDiscoveryProvider implements DiscoveryProvider {
	private static final String TAG = BluetoothDiscoveryProvider.class.getSimpleName();

	private Context context;
	
	/**
	 * Keyed by device address, so a device is recorded only once until d() clears the map.
	 */
	ConcurrentHashMap<String, ServiceDescription> devices;
	CopyOnWriteArrayList<com.connectsdk.discovery.i> listeners;

	private BluetoothAdapter adapter;
	private BroadcastReceiver receiver;
	DiscoveryFilter filter;
	private Object scanCallback;
	/**
	 * Stops a second a() call from starting another scan and registering a second receiver;
	 * stopScan clears it.
	 */
	private boolean scanning = false;


	public BluetoothDiscoveryProvider(Context context) {
		this.context = context.getApplicationContext();
		
		devices = new ConcurrentHashMap<>();
		listeners = new CopyOnWriteArrayList<>();
	}

	/**
	 * Returns false if LE is unsupported, there is no manager or adapter, Bluetooth is off, or a
	 * SecurityException is thrown. It caches the adapter as a side effect, and stopScan relies on
	 * that.
	 */
	private boolean isBluetoothReady() {
		try {
			if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				return false;
			}

			BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (manager == null) return false;

			adapter = manager.getAdapter();

			return adapter == null ? false : adapter.isEnabled();
		} catch (SecurityException ex) {
			return false;
		}
	}

	// Registers a newly found device once per address and notifies on the main handler
	static void onDeviceFound(BluetoothDiscoveryProvider provider, BluetoothDevice device) {
		String address = device.getAddress();

		// Keys are addresses, so this loop has the same result as a containsKey check: a known
		// device returns early without being rebuilt.
		for (String knownAddress : provider.devices.keySet()) {
			if (knownAddress.equals(address)) {
				return;
			}
		}

		ServiceDescription serviceDescription = new ServiceDescription();
		serviceDescription.c = device.getAddress();
		serviceDescription.x = device.getAddress();
		serviceDescription.y = device.getName();
		serviceDescription.z = device.getType();
		serviceDescription.B = device.getBluetoothClass().getDeviceClass();
		serviceDescription.A = device.getBluetoothClass().getMajorDeviceClass();
		serviceDescription.C = device.getBondState();

		List<String> uuids = new ArrayList<>();
		ParcelUuid[] parcelUuids = device.getUuids();
		// getUuids returns null when the device has no cached UUIDs, so D then holds an empty
		// list.
		if (parcelUuids != null) {
			for (ParcelUuid uuid : parcelUuids) {
				uuids.add(uuid.toString());
			}
		}
		serviceDescription.D = uuids;

		serviceDescription.a = 1;
		serviceDescription.R = com.connectsdk.a.a_2.b();
		provider.devices.put(address, serviceDescription);
		// Requires a(DiscoveryFilter) to have been called first, because the filter field is read
		// here for every new device.
		serviceDescription.s = provider.filter.a;

		com.connectsdk.a.a_2.a(new d(provider, serviceDescription));
	}

	@Override
	public final void a(DiscoveryFilter filter) {
		this.filter = filter;
	}

	@Override
	public final void a(com.connectsdk.discovery.i listener) {
		listeners.add(listener);
	}

	@Override
	public final void a() {
		// When Bluetooth is off or unavailable, stopScan also tears down any scan started earlier,
		// so nothing stays registered.
		if (!isBluetoothReady()) {
			stopScan();

			return;
		}

		if (scanning) {
			return;
		}

		scanning = true;

		// Below JELLY_BEAN_MR2 no LE scan starts and scanCallback stays null, but classic
		// discovery below still runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			b_2 scanCallback = new b_2(this);

			BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
			scanner.startScan(scanCallback);

			// This is stored as Object because the callback type depends on the API level.
			// stopScan casts it back using the same version check.
			this.scanCallback = scanCallback;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			c scanCallback = new c(this);

			adapter.startLeScan(scanCallback);
			this.scanCallback = scanCallback;
		}

		// The receiver is registered before startDiscovery so that ACTION_FOUND broadcasts from
		// this discovery round are not missed.
		receiver = new a_2(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(receiver, filter);

		adapter.startDiscovery();
	}

	@Override
	public final void b() {
		stopScan();
	}

	@Override
	public final void c() {
		stopScan();
		// Stopping first clears the scanning flag, without which a() would return early and never
		// restart.
		a();
	}

	@Override
	public final void d() {
		stopScan();

		if (devices != null)
			devices.clear();
	}

	private void stopScan() {
		try {
			// Cleared before any call that might throw, so a later a() can always start again.
			scanning = false;

			if (adapter != null) {
				if (adapter.isDiscovering()) {
					adapter.cancelDiscovery();
				}

				if (scanCallback != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
						scanner.stopScan((ScanCallback) scanCallback);
					} else {
						adapter.stopLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
					}
				}
			}
		} catch (SecurityException ignored) {
		} finally {
			// The finally block clears the callback and unregisters the receiver even after a
			// SecurityException; nulling receiver keeps a second stopScan from unregistering it
			// twice, which Android rejects.
			scanCallback = null;
			if (receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}
		}
	}
}
