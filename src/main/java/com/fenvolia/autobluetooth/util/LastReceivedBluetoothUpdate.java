package com.fenvolia.autobluetooth.util;

import android.content.Context;

import com.fenvolia.autobluetooth.activity.ActivityConfigBluetoothUpdate;
import com.fenvolia.common8.LastReceivedUpdate;
import com.fenvolia.common8.LastReceivedUpdateFactory;

/**
 * The stored scan reading the Bluetooth Update condition is queried against; storing one logs it
 * and asks Tasker to query that condition.
 */
public class LastReceivedBluetoothUpdate extends LastReceivedUpdate<BluetoothUpdate> {
	/**
	 * One factory serves the whole process and holds the last reading. The context passed to the
	 * static getter is not used.
	 */
	private static LastReceivedUpdateFactory<BluetoothUpdate, LastReceivedBluetoothUpdate> factory = new LastReceivedUpdateFactory<BluetoothUpdate, LastReceivedBluetoothUpdate>() {
		@Override
		public LastReceivedBluetoothUpdate instantiateLastUpdate(Context context, BluetoothUpdate update) {
			return new LastReceivedBluetoothUpdate(context, update);
		}
	};

	public LastReceivedBluetoothUpdate(Context context, BluetoothUpdate update) {
		super(context, update, true);
	}

	@Override
	protected Class<?> getActivityConfigClass() {
		return ActivityConfigBluetoothUpdate.class;
	}

	@Override
	protected void insertLog(String message) {
		UtilAutoBluetooth.insertLogBluetooth(context, message);
	}

	/**
	 * Null until the first stored reading has left the factory's queue.
	 */
	public static LastReceivedBluetoothUpdate getLastReceivedUpdate(Context context) {
		// The context is ignored; the reading comes from the shared static factory.
		return factory.getLastUpdate();
	}

	public static void setLastReceivedUpdate(Context context, BluetoothUpdate update) {
		factory.setLastUpdate(context, update);
	}
}
