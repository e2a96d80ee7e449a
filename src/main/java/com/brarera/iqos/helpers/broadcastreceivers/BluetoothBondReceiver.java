/*
 * Listens for Bluetooth bond state changes and clears BluetoothDeviceHelper's device cache when a
 * device goes from bonding to bonded or from bonded to unbonded.
 */
package com.brarera.iqos.helpers.broadcastreceivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.brarera.iqos.helpers.BluetoothDeviceHelper;

public class BluetoothBondReceiver extends BroadcastReceiver {

    private static final String tag = "a";

    public static void register(Context context) {
        // Registration happens only on API 26 and above; each call registers a new receiver
        // instance with the given context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final IntentFilter pairingIntentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            context.registerReceiver(new BluetoothBondReceiver(), pairingIntentFilter);
        }
    }

    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as -1, which matches no bond state, so such intents leave the
        // cache untouched.
        final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
        final int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

        if ((bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDED)
                || (previousBondState == BluetoothDevice.BOND_BONDING && bondState == BluetoothDevice.BOND_BONDED)) {
            BluetoothDeviceHelper.clearDeviceCache();
        }
    }
}
