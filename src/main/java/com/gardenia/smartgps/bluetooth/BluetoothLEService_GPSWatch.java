/*
 * Holds one GATT link to the watch and turns its events into broadcasts. A client binds, gets the
 * service through LocalBinder, then calls initialize and connect with the watch's address.
 * mGattCallback broadcasts CONNECTED and starts service discovery at once, then broadcasts
 * SERVICES_DISCOVERED, so the client can read getSupportGattServices and enable notifications.
 * Each notification becomes an ACTION_DATA_AVAILABLE broadcast whose EXTRA_DATA is a hex text.
 * Every method works on the shared mBluetoothGatt, which close releases and which the last unbind
 * also closes.
 */
package com.gardenia.smartgps.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

/**
 * Bound service that holds the GATT link to the GPS watch and reports it to main_application
 * through the four broadcasts of its makeGattUpdateIntentFilter.
 */
public class BluetoothLEService_GPSWatch extends Service
{
	public final static String ACTION_GATT_CONNECTED = "com.fila.gps.bluetooth.le.GPSWatch.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.fila.gps.bluetooth.le.GPSWatch.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.fila.gps.le.bluetooth.GPSWatch.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.aldi_project.fila.gps.le.GPSWatch.EXTRA_DATA";
	public final static String EXTRA_DATA = "DATA_RECEIVED";

	/**
	 * Set by initialize; connect refuses to run while it is null.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The one live link. It is null before connect and after close, and every method that uses it
	 * returns early while it is null.
	 */
	private BluetoothGatt mBluetoothGatt;
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Handed out by onBind, so a client in the same process gets this service object itself and
	 * calls its methods directly.
	 */
	public class LocalBinder extends Binder
	{
		public BluetoothLEService_GPSWatch getService()
		{ return BluetoothLEService_GPSWatch.this; }
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			// Only the two settled states are broadcast and status is not read, so a state such as
			// connecting sends nothing. Discovery starts right here, so SERVICES_DISCOVERED
			// follows CONNECTED without a separate request.
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				broadcastUpdate(ACTION_GATT_CONNECTED);
				gatt.discoverServices();
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			// A failed discovery broadcasts nothing; servicediscover can start it again.
			if (status == BluetoothGatt.GATT_SUCCESS)
			{ broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED); }
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			// Each byte as two upper-case hex digits and a space, trailing space included: the
			// parsers in main_application read the bytes at those positions.
			StringBuilder data = new StringBuilder();
			// %02X prints a byte unsigned, so the bytes 0x0A and -1 give "0A FF ".
			for (byte b : characteristic.getValue())
			{ data.append(String.format("%02X ", b)); }
			final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			intent.putExtra(EXTRA_DATA, data.toString());
			sendBroadcast(intent);
		}
	};

	private void broadcastUpdate(String action)
	{
		sendBroadcast(new Intent(action));
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Releasing the link when the last client unbinds means the next connect starts from a
		// fresh link.
		close();
		return super.onUnbind(intent);
	}

	public boolean initialize()
	{
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null)
		{ mBluetoothAdapter = bluetoothManager.getAdapter(); }
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address)
	{
		if (mBluetoothAdapter == null || address == null)
		{ return false; }
		// A new link each time: the one left over from an earlier connection is released first.
		close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// With autoConnect false this is a direct attempt, and its outcome arrives later through
		// mGattCallback, so true only means the attempt began.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void disconnect()
	{
		// Keeps the link object, so the DISCONNECTED broadcast still arrives; only close releases
		// it.
		if (mBluetoothGatt != null)
		{ mBluetoothGatt.disconnect(); }
	}

	public void close()
	{
		if (mBluetoothGatt != null)
		{
			mBluetoothGatt.close();
			// Nulled so that later calls see no link and a later connect does not close it a
			// second time.
			mBluetoothGatt = null;
		}
	}

	public void servicediscover()
	{
		if (mBluetoothGatt != null)
		{ mBluetoothGatt.discoverServices(); }
	}

	public List<BluetoothGattService> getSupportGattServices()
	{
		// Returns null when there is no link; before discovery finishes the list may be empty.
		if (mBluetoothGatt == null)
		{ return null; }
		return mBluetoothGatt.getServices();
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled)
	{
		if (mBluetoothGatt == null)
		{ return; }
		// The local flag only lets notifications reach onCharacteristicChanged. Writing the client
		// configuration descriptor is what asks the watch to send them, so a characteristic
		// without that descriptor changes only locally.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
		if (descriptor != null)
		{
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data)
	{
		if (mBluetoothGatt == null)
		{ return; }
		// The value is stored on the characteristic object itself and then written over the link.
		characteristic.setValue(data);
		mBluetoothGatt.writeCharacteristic(characteristic);
	}
}
