/*
 * Binds one device to a pager page: it loads charger and holder images, preferring downloaded
 * asset files through Glide and falling back to drawables by product type, and dims or shows them
 * from the device's connection and holder plug state. register attaches two callbacks to
 * DeviceConnectionManager and unregister removes them; each callback reposts to the main thread
 * before touching views. A ready-to-use connection feeds the holder's battery state into the plug
 * listener, so both paths meet in HolderStateListener. Holders compare equal by device, which lets
 * DeviceItemRegistry keep one per device.
 */
package com.brarera.iqos.main.fragments.device.list.item;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.PendingChargerDevice;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent;
import com.brarera.store.PMIAPPM05578.R;

import java.io.File;

public class DeviceItemHolder {

    /**
     * Maps connection state to the charger's alpha: connected and ready-to-use show it fully, any
     * other state dims it to 0.2.
     */
    class ConnectionStateListener implements DeviceConnectionManager.ConnectionStateCallback {

        private void onStateChanged(final ConnectionState connectionState) {

            switch (connectionState) {
                case STATE_CONNECTED:
                    break;
                case STATE_READY_TO_USE:
                    // Only ChargerDevice holders register or call updateStatus. The battery state
                    // comes from the protocol's extended header; without one the connection is
                    // disconnected, and without a connection the holder is treated as unplugged.
                    Connection connection = DeviceConnectionManager.getInstance().getConnection((ChargerDevice) device);
                    if (connection != null) {
                        if (connection.getProtocol() != null && connection.getProtocol().getExtendedHeader() != null) {
                            stateListener.onPlugStateChanged(connection.getProtocol().getExtendedHeader().getBatteryState());
                        } else {
                            connection.disconnect();
                        }
                    } else {
                        stateListener.onPlugStateChanged(BatteryEvent.BatteryState.UNPLUGGED);
                    }
                    break;
                default:
                    // Other states dim the charger and, except for VESPUCCI, hide the holder
                    // through the plug listener; the return skips the full alpha below.
                    chargerView.setAlpha(0.2f);
                    if (device.getProductType() != DeviceInfo.ProductType.VESPUCCI)
                        stateListener.onPlugStateChanged(BatteryEvent.BatteryState.UNPLUGGED);
                    return;
            }
            chargerView.setAlpha(1.0f);
        }

        @Override
        public void onConnectionStateChanged(final ConnectionState connectionState) {
            final ConnectionStateListener currentListener = this;
            // Views are touched only from the main looper, so the callback may be invoked on any
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                currentListener.onStateChanged(connectionState);
            });
        }
    }

    /**
     * Shows the holder fully for any plugged state and hides it when unplugged; VESPUCCI holders
     * are only ever hidden here, never shown.
     */
    class HolderStateListener implements DeviceConnectionManager.PlugStateCallback {

        private void onHolderStateChanged(final BatteryEvent.BatteryState batteryState) {

            switch (batteryState) {
                case UNPLUGGED:
                    holderView.setAlpha(0.2f);
                    holderView.setVisibility(View.GONE);
                    return;

                default:
                    if (device.getProductType() != DeviceInfo.ProductType.VESPUCCI) {
                        holderView.setAlpha(1.0f);
                        holderView.setVisibility(View.VISIBLE);
                    }
                    return;
            }
        }

        @Override
        public void onPlugStateChanged(final BatteryEvent.BatteryState newState) {
            final HolderStateListener currentListener = this;
            // Reposts even when reached from onStateChanged on the main thread, so the holder
            // update lands one message later.
            new Handler(Looper.getMainLooper()).post(() -> {
                currentListener.onHolderStateChanged(newState);
            });
        }
    }

    private DeviceInfo device;
    private ImageView chargerView;
    private ImageView holderView;
    private ConfigurableTextView statusText;
    private HolderStateListener stateListener;
    private ConnectionStateListener connectionListener;
    /**
     * The device the callbacks were added for, kept apart from device, which loadDeviceImages may
     * replace, so unregister removes them from the same object.
     */
    private ChargerDevice registeredDevice;

    public DeviceItemHolder(final DeviceInfo device, final View view) {
        this.stateListener = new HolderStateListener();
        this.connectionListener = new ConnectionStateListener();
        this.device = device;

        chargerView = view.findViewById(R.id.charger);
        holderView = view.findViewById(R.id.holder);
        statusText = view.findViewById(R.id.status_text);

        // Both images start dimmed until connection state is known; updateStatus may then raise
        // them.
        chargerView.setAlpha(0.2f);
        holderView.setAlpha(0.2f);

        // loadDeviceImages may swap device for the stored copy, so updateStatus runs after it and
        // reads that copy.
        loadDeviceImages();
        updateStatus();
    }

    /**
     * Uses the device's downloaded asset file when it exists, with Glide's disk cache off since
     * the file is already local; otherwise the drawable.
     */
    private void loadChargerImage(final int resourceId) {
        if (device != null && device.getAssetKey() != null) {
            File imageFile = ConfigStore.getInstance().getAssetFile(device.getAssetKey());
            if (imageFile != null && imageFile.exists()) {
                Glide.with(IQOSApplication.getInstance().getApplicationContext())
                        .load(imageFile)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(chargerView);
                return;
            }
        }

        setChargerImage(resourceId);
    }

    /**
     * Tries, in order, the holder device's own asset, then an asset key derived from the
     * charger's, then the drawable.
     */
    private void loadHolderImage(final int resourceId) {
        if (device != null && device instanceof ChargerDevice) {
            if (((ChargerDevice) device).getHolderDevice() != null && ((ChargerDevice) device).getHolderDevice().getAssetKey() != null) {
                File imageFile = ConfigStore.getInstance().getAssetFile(((ChargerDevice) device).getHolderDevice().getAssetKey());
                if (imageFile != null && imageFile.exists()) {
                    Glide.with(IQOSApplication.getInstance().getApplicationContext())
                            .load(imageFile)
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .into(holderView);
                    return;
                }
            } else {
                if (device instanceof ChargerDevice || device instanceof PendingChargerDevice) {
                    String key = device.getAssetKey();
                    if (key != null && !key.isEmpty() && key.contains("A15")) {
                        // Derives the holder key by substring swaps, e.g. "X_D0201_A15" becomes
                        // "X_D0101_A14"; only keys containing "A15" are tried.
                        key = key.replace("D0201", "D0101");
                        key = key.replace("A15", "A14");
                        File imageFile = ConfigStore.getInstance().getAssetFile(key);
                        if (imageFile != null && imageFile.exists()) {
                            Glide.with(IQOSApplication.getInstance().getApplicationContext())
                                    .load(imageFile)
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .into(holderView);
                            return;
                        }
                    }
                }
            }
        }

        // Also reached for PendingChargerDevice and whenever an asset file is missing; for
        // VESPUCCI resourceId is 0, so the holder is left without a drawable.
        setHolderImage(resourceId);
    }

    private void loadDeviceImages() {
        if (device instanceof ChargerDevice) {
            // Replaces the device with the repository's copy by address, so images reflect stored
            // data such as its holder device; a null result skips all image loading.
            device = ChargerDeviceRepository.getInstance().getByAddress(device.getAddress());
        } else if (device instanceof PendingChargerDevice) {
            // Pending devices stay dimmed with the holder hidden.
            chargerView.setAlpha(0.2f);
            holderView.setAlpha(0.2f);
            holderView.setVisibility(View.GONE);
        }

        int chargerResId = 0;
        int holderResId = 0;

        if (device != null) {
            switch (device.getProductType()) {
                case CORTEZ:
                case SOYUZ:
                    chargerResId = R.drawable.cortez_charger;
                    holderResId = R.drawable.cortez_holder;
                    break;
                case VESPUCCI:
                    chargerResId = R.drawable.vespucci;
                    break;
                default:
                    chargerResId = R.drawable.default_charger_image;
                    // A ChargerDevice whose holder is HOLDER_2_4_THS gets
                    // default_holder_2_4_image; every other device here, including one with no
                    // holder, gets default_holder_image.
                    holderResId = (device instanceof ChargerDevice && ((ChargerDevice) device).getHolderDevice() != null && ((ChargerDevice) device).getHolderDevice().getProductType() == DeviceInfo.ProductType.HOLDER_2_4_THS)
                            ? R.drawable.default_holder_2_4_image
                            : R.drawable.default_holder_image;
                    break;
            }

            loadChargerImage(chargerResId);
            loadHolderImage(holderResId);
        }
    }

    /**
     * Only ChargerDevice and PendingChargerDevice are changed; any other type keeps its current
     * look.
     */
    private void updateStatus() {
        if (device instanceof ChargerDevice) {
            Connection connection = DeviceConnectionManager.getInstance().getConnection((ChargerDevice) device);
            if (connection != null) {
                // Feeds the current state through the same listener a callback uses, so the page
                // matches the connection without waiting for a change.
                connectionListener.onConnectionStateChanged(connection.getState());
            } else {
                chargerView.setAlpha(0.2f);
                holderView.setAlpha(0.2f);
                holderView.setVisibility(View.GONE);
            }

            // The status text shows only for unpaired devices.
            statusText.setVisibility(DeviceInfo.RegistrationStatus.UNPAIRED.equals(device.getStatus()) ? View.VISIBLE : View.GONE);
        } else if (device instanceof PendingChargerDevice) {
            chargerView.setAlpha(0.2f);
            holderView.setAlpha(0.2f);
            holderView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by DeviceItemRegistry.refreshAll; reloads the stored device before updating status.
     */
    public void refresh() {
        this.loadDeviceImages();
        this.updateStatus();
    }

    public void setHolderImage(final int resourceId) {
        holderView.setImageResource(resourceId);
    }

    /**
     * VESPUCCI devices get only the connection callback, matching the listeners that skip plug
     * handling for them; updateStatus then shows the current state at once.
     */
    void register() {
        if (device instanceof ChargerDevice) {
            registeredDevice = (ChargerDevice) device;
            if (device.getProductType() != DeviceInfo.ProductType.VESPUCCI)
                DeviceConnectionManager.getInstance().addPlugStateCallback((ChargerDevice) device, stateListener);

            DeviceConnectionManager.getInstance().addConnectionCallback((ChargerDevice) device, connectionListener);
            this.updateStatus();
        }
    }

    public void setChargerImage(final int resourceId) {
        chargerView.setImageResource(resourceId);
    }

    public DeviceInfo getDevice() {
        return this.device;
    }

    /**
     * Clears registeredDevice, so a second call does nothing.
     */
    void unregister() {
        if (registeredDevice != null) {
            if (registeredDevice.getProductType() != DeviceInfo.ProductType.VESPUCCI)
                DeviceConnectionManager.getInstance().removePlugStateCallback(registeredDevice, stateListener);

            DeviceConnectionManager.getInstance().removeConnectionCallback(registeredDevice, connectionListener);
            registeredDevice = null;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceItemHolder)) return false;

        DeviceItemHolder holder = (DeviceItemHolder) o;
        // Identity follows the device, so device must not be null when a holder is hashed or
        // compared.
        return device.equals(holder.device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
