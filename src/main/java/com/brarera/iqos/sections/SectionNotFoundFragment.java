/*
 * Placeholder section for codes SectionFactory does not recognise: it shows the invalid-tile
 * layout and fills in no content.
 */
package com.brarera.iqos.sections;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.store.PMIAPPM05578.R;

public final class SectionNotFoundFragment extends SectionFragment {

    public SectionNotFoundFragment(FragmentActivity activity, ViewGroup container, Bundle arguments) {
        super(activity, container, arguments);
    }

    @Override
    protected View createView() {
        // With attachToRoot false, the container supplies only layout parameters and the view is
        // not added to it here.
        return activity.getLayoutInflater().inflate(R.layout.tile_type_not_valid, container, false);
    }

    @Override
    protected void initContent() {
        // do nothing
    }

    @Override
    protected String getDefaultSectionName() {
        // Reported as the screen name when no config_section argument is set.
        return "SECTION_NOT_FOUND";
    }
}
