/*
 * Contract for a view-backed content block that takes arguments and exposes its view, with getView
 * defaulting to getSectionView.
 */
package com.brarera.iqos.sections;

import android.os.Bundle;
import android.view.View;

import com.brarera.iqos.presenter.ActivityProvider;

public interface Section extends ActivityProvider {

    void setArguments(Bundle arguments);

    View getSectionView();

    default View getView() {
        return getSectionView();
    }
}
