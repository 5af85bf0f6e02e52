/*
 * Starts pairing by looking up a public no-argument createBond method on the given class through
 * reflection, invoking it on the device and unboxing its Boolean result.
 */
package com.welterio.common.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class BluetoothUtils {

	/**
	 * 与设备配对，返回是否已开始配对
	 */
	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}
}
