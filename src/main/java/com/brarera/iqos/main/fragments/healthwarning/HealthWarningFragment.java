/*
 * A section fragment that shows the static health warning layout. createView inflates the layout
 * for the section container without attaching it, and initContent adds nothing. The section
 * defaults to the name content_bottom, and setArguments only passes the bundle on to
 * SectionFragment.
 */
package com.brarera.iqos.main.fragments.healthwarning;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.iqos.presenter.ViewContract;
import com.brarera.iqos.sections.SectionFragment;
import com.brarera.store.PMIAPPM05578.R;

public class HealthWarningFragment extends SectionFragment implements ViewContract {

    public HealthWarningFragment(@NonNull FragmentActivity activity, @NonNull ViewGroup container, @Nullable Bundle args) {
        super(activity, container, args);
    }

    @Override
    protected View createView() {
        return this.activity.getLayoutInflater().inflate(R.layout.health_warning, this.container, false);
    }

    @Override
    protected void initContent() {

    }


    @Override
    protected String getDefaultSectionName() {
        return "content_bottom";
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }
}
