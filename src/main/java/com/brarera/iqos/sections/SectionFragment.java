/*
 * Base for sections that are plain views rather than platform fragments. Construction builds the
 * view and fills it at once, and the arguments supply the screen name reported through
 * ViewContract.
 */
package com.brarera.iqos.sections;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.iqos.presenter.ViewContract;

public abstract class SectionFragment implements Section, ViewContract {

    protected final FragmentActivity activity;
    protected ViewGroup container;
    protected View view;
    private Bundle arguments;

    /**
     * Both constructors run createView and then initContent from inside this constructor, so
     * subclass field initializers have not yet run when those methods execute. This constructor
     * leaves arguments null.
     */
    protected SectionFragment(FragmentActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        setUpView();
    }

    public SectionFragment(FragmentActivity activity, ViewGroup container, Bundle arguments) {
        this.activity = activity;
        this.container = container;
        // Arguments are stored before setUpView so initContent can read them through getArguments.
        this.arguments = arguments;
        setUpView();
    }

    private void setUpView() {
        view = createView();
        initContent();
    }

    protected abstract View createView();

    abstract protected void initContent();

    /**
     * Replacing arguments later does not rebuild the view; only later getArguments and
     * getScreenName calls see them.
     */
    @Override
    public void setArguments(Bundle bundle) {
        this.arguments = bundle;
    }

    @Override
    public FragmentActivity getActivity() {
        return activity;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

    }

    @Override
    public Bundle getArguments() {
        return arguments;
    }

    @Override
    public View getSectionView() {
        return view;
    }

    @Override
    public View getView() {
        return getSectionView();
    }

    /**
     * Returns the config_section argument when present, otherwise the subclass default name.
     */
    @Override
    public String getScreenName() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String sectionName = arguments.getString("config_section");
            if (sectionName != null) {
                return sectionName;
            }
        }
        return getDefaultSectionName();

    }

    abstract protected String getDefaultSectionName();


}
