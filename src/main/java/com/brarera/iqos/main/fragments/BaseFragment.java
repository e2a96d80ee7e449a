package com.brarera.iqos.main.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.event.OpenScreenEvent;
import com.brarera.store.PMIAPPM05578.R;

/**
 * Base of every screen. It names the screen for analytics and hands toolbar and navigation state
 * to the host shell (GlobalActivity); on other hosts the toolbar helpers do nothing.
 */
public class BaseFragment extends Fragment {

    protected String screenName;
    protected String section;
    protected String tag;

    private boolean toolbarAnimating;

    public String getScreenName() {
        return screenName;
    }

    /**
     * The config section given in the arguments, else the fragment's own.
     */
    public String getSectionName() {
        Bundle args = getArguments();
        if (args != null && args.getString("config_section") != null) {
            return args.getString("config_section");
        }
        return section;
    }

    public BaseFragment getCurrentFragment() {
        return this;
    }

    public View getRootView() {
        return getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        handleFragmentEvent();
    }

    /**
     * Reports the screen as opened, when it has a name.
     */
    public void handleFragmentEvent() {
        if (screenName == null) {
            return;
        }
        OpenScreenEvent event = new OpenScreenEvent(screenName, getArguments());
        configureEvent(event);
        AnalyticsTracker.getInstance().trackEvent(event);
    }

    protected void configureEvent(OpenScreenEvent event) {
    }

    protected boolean canGoBack() {
        return true;
    }

    public void onVisibilityChange(boolean visible) {
    }

    /**
     * A screen leaving the shell's holder hands the shell its own toolbar back, so the next
     * screen shows only what it sets up.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GlobalActivity shell = shell();
        if (shell != null && getId() == R.id.holder) {
            shell.showShellToolbar();
        }
    }

    public void closeScreen() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void setToolbarAnimating(boolean animating) {
        toolbarAnimating = animating;
    }

    public boolean isToolbarAnimating() {
        return toolbarAnimating;
    }

    private GlobalActivity shell() {
        FragmentActivity activity = getActivity();
        return activity instanceof GlobalActivity ? (GlobalActivity) activity : null;
    }

    /**
     * A config text key shows its text; any other title is shown as given.
     */
    public void setToolbarTitle(String title) {
        GlobalActivity shell = shell();
        if (shell != null) {
            shell.setToolbarTitle(ConfigManager.getInstance().getText(title));
        }
    }

    public void setToolbarIcon(int icon) {
        GlobalActivity shell = shell();
        if (shell != null) {
            shell.setNavigationIcon(icon);
        }
    }

    public void setNavigationIcon(int icon) {
        setToolbarIcon(icon);
    }

    public void setLeftButtonIcon(int icon) {
        setToolbarIcon(icon);
    }

    public void setToolbarIconClickListener(View.OnClickListener listener) {
        GlobalActivity shell = shell();
        if (shell != null) {
            shell.setNavigationListener(listener);
        }
    }

    public void setNavigationListener(View.OnClickListener listener) {
        setToolbarIconClickListener(listener);
    }

    public void setNavigationClickListener(View.OnClickListener listener) {
        setToolbarIconClickListener(listener);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        setToolbarIconClickListener(listener);
    }

    public void setToolbarListener(View.OnClickListener listener) {
        setToolbarIconClickListener(listener);
    }

    public void setBackListener(View.OnClickListener listener) {
        setToolbarIconClickListener(listener);
    }

    /**
     * The toolbar's menu control (not the navigation icon) runs the listener.
     */
    public void setMenuListener(View.OnClickListener listener) {
        GlobalActivity shell = shell();
        if (shell != null) {
            shell.setMenuListener(listener);
        }
    }

    /**
     * A disabled back does nothing; enabled, back works as usual.
     */
    public void setBackDisabled(boolean disabled) {
        GlobalActivity shell = shell();
        if (shell != null) {
            shell.setBackAction(disabled ? () -> { } : null);
        }
    }

    /**
     * The back icon replaces the hamburger while shown.
     */
    public void setBackButtonVisible(boolean visible) {
        GlobalActivity shell = shell();
        if (shell != null) {
            if (visible) {
                shell.showBackIcon();
            } else {
                shell.showHamburgerIcon();
            }
        }
    }

    /**
     * Hiding leaves the icon as the screen set it: the error list sets its back icon, then its
     * own back listener.
     */
    public void setShowBack(boolean visible) {
        if (visible) {
            setBackButtonVisible(true);
        }
    }

    /**
     * The close icon goes back like the back icon.
     */
    public void setCloseButtonVisible(boolean visible) {
        setBackButtonVisible(visible);
        if (visible) {
            setToolbarIcon(R.drawable.close_drawer_black);
        }
    }

    public void setupToolbar() {
        setToolbarVisible(true);
        setBackButtonVisible(true);
    }

    public void initToolbar() {
        setupToolbar();
    }

    public void setToolbarVisible(boolean visible) {
        GlobalActivity shell = shell();
        if (shell != null) {
            shell.setToolbarVisible(visible);
        }
    }

    /**
     * The action bar's home (its logo), not the whole bar: the navigation icon stays.
     */
    public void setToolbarHomeVisible(boolean visible) {
        GlobalActivity shell = shell();
        if (shell != null) {
            shell.getSupportActionBar().setDisplayShowHomeEnabled(visible);
        }
    }

    /**
     * The drawer menu is open to the user only while visible.
     */
    public void setToolbarMenuVisible(boolean visible) {
        GlobalActivity shell = shell();
        if (shell != null) {
            shell.setNavigationEnabled(visible);
        }
    }

    public void showToolbarMenu(boolean visible) {
        setToolbarMenuVisible(visible);
    }

    public void setBottomNavigationVisible(boolean visible) {
        setToolbarMenuVisible(visible);
    }

    public void setNavigationVisible(boolean visible) {
        setToolbarMenuVisible(visible);
    }

    public void setRightButtonText(String text) {
        GlobalActivity shell = shell();
        if (shell != null) {
            shell.setActionButton(ConfigManager.getInstance().getText(text), null);
        }
    }

    public void setRightButtonAction(Runnable action) {
        GlobalActivity shell = shell();
        if (shell != null) {
            shell.setActionButton(null, action != null ? view -> action.run() : null);
        }
    }

    public void setActionButtonVisible(boolean visible) {
        GlobalActivity shell = shell();
        if (shell != null) {
            shell.setActionButtonVisible(visible);
        }
    }

    public void setToolbarActionVisible(boolean visible) {
        setActionButtonVisible(visible);
    }
}
