package com.brarera.iqos.main.fragments.device.rename;

import android.support.annotation.NonNull;
import android.view.View;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableEditText;
import com.brarera.iqos.presenter.ViewContract;

/**
 * The renaming view.
 */
public interface RenameView extends ViewContract {

  /**
   * Takes the device name view.
   *
   * @return The view.
   */
  @NonNull  ConfigurableEditText getNameEdit();

  /**
   * Takes the "done" button.
   *
   * @return The button.
   */
  @NonNull View getDoneButton();

  /**
   * Takes the unpair button.
   *
   * @return The button.
   */
  @NonNull ConfigurableButton getUnpairButton();
}
