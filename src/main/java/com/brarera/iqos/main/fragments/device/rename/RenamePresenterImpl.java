package com.brarera.iqos.main.fragments.device.rename;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableEditText;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.event.DeviceRegistrationEvent;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.device.WildcardMatcher;
import com.brarera.iqos.reader.utils.DeviceManager;

import java.util.List;

/**
 * Renaming.
 */
@Deprecated
class RenamePresenterImpl extends BasePresenter<RenameView> implements RenamePresenter {

  /**
   * The log tag.
   */
  private static final String TAG = "c";

  /**
   * The controlled device.
   */
  private DeviceInfo device;

  /**
   * Tells if the receiver is registered.
   */
  private boolean receiverRegistered;

  /**
   * Tells that the device must be reloaded on resume.
   */
  private boolean pendingReload;

  /**
   * Tells if the screen must be closed after the editing.
   */
  private boolean closeOnFinish = true;

  /**
   * The default ctor.
   */
  RenamePresenterImpl(@NonNull final RenameView view) {
    super(view);
  }

  /**
   * The receiver that reloads the device.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      // The flag is checked because a broadcast can still arrive after unregisterReceiver has
      // cleared it; such late deliveries are ignored.
      if (receiverRegistered) {
        reloadDevice();
      }
    }
  };

  /**
   * Switches the "Done" button.
   *
   * @param enabled {@code true} if the button must be enabled.
   */
  private void setDoneEnabled(final boolean enabled) {
    getView().getDoneButton().setEnabled(enabled);
  }

  /**
   * Catches the "done" key and saves the device name when it is valid.
   */
  private boolean onEditorAction(@NonNull final ConfigurableEditText nameEdit, final TextView v, final int actionId, final KeyEvent event) {
    // Done saves only when the field is valid, matching the enabled state of the Done button.
    if (actionId == EditorInfo.IME_ACTION_DONE && nameEdit.isValid()) {
      save();
    }

    // Returning false leaves the key event to the default editor handling.
    return false;
  }

  /**
   * Tells if both entries describe the same device.
   */
  private boolean isSameDevice(@NonNull final DeviceInfo one, @NonNull final DeviceInfo another) {
    // A match on serial (case-insensitive), identify code or address is enough. A null serial or
    // address on the first entry never matches.
    final boolean sameSerial = one.getSerialNumber() != null && one.getSerialNumber().equalsIgnoreCase(another.getSerialNumber());
    final boolean sameCode = WildcardMatcher.matches(one.getCodeIdentify(), another.getCodeIdentify());
    final boolean sameAddr = one.getAddress() != null && one.getAddress().equals(another.getAddress());

    return sameSerial || sameCode || sameAddr;
  }

  /**
   * Tells the editor about the current name.
   */
  private void showCurrentName() {
    getView().getNameEdit().setText(device.getName());
  }

  /**
   * Hides the keyboard and goes back if needed.
   */
  private void finishEditing() {
    com.brarera.iqos.helpers.config.ConfigManager.hideKeyboard(
            currentActivity(),
            getView().getNameEdit().getWindowToken());

    if (closeOnFinish) {
      pressBack();
    }
  }

  /**
   * Turns off the receiver and marks that in a flag.
   */
  private void unregisterReceiver() {
    android.support.v4.content.LocalBroadcastManager.getInstance(currentActivity()).unregisterReceiver(receiver);
    receiverRegistered = false;
  }

  /**
   * Hides the "Unpair" button if necessary.
   */
  private void updateUnpairVisibility() {
    final ConfigurableButton button = getView().getUnpairButton();
    final ConfigManager configManager = ConfigManager.getInstance();
    // && binds tighter than ||, so a holder that was paired is shown even when the config hides
    // the button. Example: config hidden, paired HolderDevice gives VISIBLE; config hidden,
    // ChargerDevice gives GONE.
    final boolean visibility = configManager.isVisible(button.getMap())
                                       && device instanceof ChargerDevice
                                       || device instanceof HolderDevice && ((HolderDevice) device).wasPaired();

    button.setVisibility(visibility ? View.VISIBLE : View.GONE);
  }

  /**
   * Gets the device data from the device manager and updates the UI; goes back when the device is gone.
   */
  private void reloadDevice() {
    final List<DeviceInfo> list = DeviceManager.getInstance().getAllDevices();

    for (int i = 0; i < list.size(); i++) {
      final DeviceInfo one = list.get(i);

      // A device number of 0 counts as unset, so matching then relies on isSameDevice only.
      final boolean sameId = device.getDeviceNumber() != 0L && device.getDeviceNumber() == one.getDeviceNumber();

      if (sameId || isSameDevice(device, one)) {
        // The stored entry replaces the current one, so later saves work on the up-to-date device.
        device = one;
        updateUnpairVisibility();
        break;
      }
      // Reached only when the last entry does not match, so the screen closes when the device is
      // no longer known. An empty list skips the loop and the screen stays open.
      if (i >= list.size() - 1) {
        pressBack();
      }
    }
  }

  /**
   * Processes the "Done" button by saving the new device name.
   */
  @Override
  public void save() {
    // The text is stored exactly as typed; only the validity check gates it.
    final String name = getView().getNameEdit().getText().toString();

    device.setName(name);

    switch (device.getDeviceType()) {
      case CHARGER:
        if (DeviceManager.getInstance().renameCharger((ChargerDevice) device)) {
          AnalyticsTracker.getInstance().trackEvent(new DeviceRegistrationEvent(DeviceRegistrationEvent.RegistrationAction.UPDATE));
        }
        break;
      case HOLDER:
        DeviceManager.getInstance().saveHolder((HolderDevice) device);
        break;
      case PENDING:
        DeviceManager.getInstance().renamePendingCharger(device.getSerialNumber(), device.getName());
        break;
      default:
        break;
    }

    // Runs after saving for every device type, including types the switch does not handle.
    finishEditing();
  }

  /**
   * Processes the "Unpair" button.
   */
  @Override
  public void onUnpaired() {
  }

  /**
   * Stops the receiver and marks the device for reloading.
   */
  @Override
  public void pause() {
    unregisterReceiver();
    pendingReload = true;
  }

  /**
   * Reloads the device if it is marked for reloading.
   */
  @Override
  public void resume() {
    if (pendingReload) {
      pendingReload = false;
      reloadDevice();
    }
  }

  /**
   * Passes arguments (raw ones) to the presenter.
   *
   * @param arguments The argument {@link Bundle}
   */
  @Override
  public void bindArguments(@NonNull final Bundle arguments) {
    // The arguments must hold a serializable "device". The managed instance replaces it when the
    // manager knows it; otherwise the passed copy is kept.
    device = (DeviceInfo) arguments.getSerializable("device");

    final DeviceManager deviceManager = DeviceManager.getInstance();
    final DeviceInfo resolvedDevice = deviceManager.resolveDevice(device);

    if (resolvedDevice != null) {
      device = resolvedDevice;
    }

    showCurrentName();

    final ConfigurableEditText nameEdit = getView().getNameEdit();

    nameEdit.setSingleLine();
    nameEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(nameEdit, v, actionId, event));
    // The name is shown before this check, so the initial state of Done reflects the current name.
    // The listener then keeps it in sync.
    getView().getDoneButton().setEnabled(nameEdit.isValid());
    nameEdit.setValidationChangeListener(this::setDoneEnabled);

    updateUnpairVisibility();
  }

  /**
   * The exit handler.
   */
  @Override
  public void onBackPressed() {
    // Back closes the editor without saving the typed name.
    finishEditing();
  }
}
