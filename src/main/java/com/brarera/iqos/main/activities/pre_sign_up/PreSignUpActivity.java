/*
 * Hosts the pre-sign-up screens in one fragment holder and decides on each resume whether the
 * age-verification screen must be shown again. Screens arrive through showScreen, navigateTo and
 * onNavigated. The first two share replaceFragment, which keeps currentFragment and firstLaunch up
 * to date. Back-stack entries are named by joining rule name and config section, and navigateTo
 * relies on that naming to turn a move to the previous screen into a back press. onNavigated does
 * nothing until setupViews has set containerId, which onCreate does after the first screen is
 * shown.
 */
package com.brarera.iqos.main.activities.pre_sign_up;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obdefen.support.misc.BitmapCache;
import com.newrelic.agent.android.NewRelic;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.TransitionAnimation;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.download.ConnectivityReceiver;
import com.brarera.iqos.helpers.navigation.FragmentFactory;
import com.brarera.iqos.helpers.navigation.NavigationListener;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.activities.ActivityCallbacks;
import com.brarera.iqos.main.activities.BaseActivity;
import com.brarera.iqos.main.forms.SoftGateHelper;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class PreSignUpActivity extends BaseActivity implements NavigationListener, ActivityCallbacks, PreSignUpView {
    /**
     * Interaction name given to New Relic in onCreate; it is the simple class name,
     * "PreSignUpActivity".
     */
    private static final String INTERACTION_NAME = PreSignUpActivity.class.getSimpleName();

    /**
     * True until the first replaceFragment call, so the first screen is committed without a
     * back-stack entry and popping later entries never removes it from the holder.
     */
    private boolean firstLaunch = true;
    /**
     * Fragment last placed by replaceFragment, used by showScreen to skip reopening; fragments
     * added by onNavigated and back presses do not update it.
     */
    private BaseFragment currentFragment;
    private View healthWarningView;
    /**
     * Zero until setupViews runs; onNavigated drops every request while it is zero.
     */
    int containerId;

    /**
     * Creates the fragment with the given config section, attaches data as its arguments as passed
     * (possibly null), records it as currentFragment and swaps it into the holder.
     * commitAllowingStateLoss does not throw after the activity state is saved, but such a change
     * can be lost if the activity is recreated.
     */
    private void replaceFragment(@NonNull final String ruleName, @Nullable final Bundle data, @NonNull String configSection) {
        BaseFragment fragment = (BaseFragment)
                FragmentFactory.createFragment(ruleName, configSection);
        fragment.setArguments(data);
        currentFragment = fragment;

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.holder, fragment);
        if (firstLaunch) {
            firstLaunch = false;
        } else {
            // The name joins rule and section with no separator, e.g. "FAQ" and "main" give
            // "FAQmain"; navigateTo compares against this exact string.
            transaction.addToBackStack(ruleName + configSection);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public View getHealthWarningView() {
        return healthWarningView;
    }

    @Override
    public void onNavigated(@NonNull final String ruleName, @Nullable final Bundle data, @NonNull String configSection) {
        // Requests are dropped when the container id is unset or its view is not in the current
        // layout.
        if (containerId == 0 || findViewById(containerId) == null) {
            return;
        }
        // The factory gets no config section here; the fragment receives it instead in its
        // arguments under "config_section".
        final BaseFragment fragment = (BaseFragment) FragmentFactory.createFragment(ruleName, null);

        // A caller-supplied bundle is changed in place by the added key; only a null one is
        // replaced with a new bundle.
        final Bundle input = data != null ? data : new Bundle();
        input.putString("config_section", configSection);
        fragment.setArguments(input);

        // Unlike replaceFragment, this always stacks the entry, does not set currentFragment, and
        // uses commit, which throws if state has already been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(ruleName + configSection)
                .commit();
    }

    @Override
    public void navigateTo(@NonNull String ruleName, @Nullable Bundle data, @NonNull String configSection,
                           @NonNull TransitionAnimation transitionAnimation) {
        try {
            // Navigating to the screen just below the top of the back stack goes back instead
            int index = getSupportFragmentManager().getBackStackEntryCount() - 2;
            // With entries [A, B, C] the count is 3, so index 1 is B, and navigating to B pops C;
            // with fewer than two entries the check is skipped.
            if (index >= 0) {
                FragmentManager.BackStackEntry entry =
                        getSupportFragmentManager().getBackStackEntryAt(index);
                if ((ruleName + configSection).equals(entry.getName())) {
                    onBackPressed();
                    return;
                }
            }
            // Outside test mode, a store-locator rule opened while offline shows the offline popup
            // and nothing is replaced.
            if (!ConnectivityReceiver.isConnected() && !BuildFlags.isTestMode() && FragmentFactory.isStoreLocator(ruleName)) {
                PopupManager.showOfflineScenarios(this);
                return;
            }

            replaceFragment(ruleName, data, configSection);
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    protected void continueFlow() {
        proceed();
    }

    /**
     * Screens opened by name go into the holder; the screen already shown is not opened again.
     */
    @Override
    public void showScreen(String screen, Bundle args) {
        // Only currentFragment is compared, so a screen left visible by onNavigated or by a back
        // press is not recognised as already shown.
        if (currentFragment != null && screen.equals(currentFragment.getScreenName())) {
            return;
        }
        // An empty config section makes the back-stack name just the screen name.
        replaceFragment(screen, args, "");
    }

    /**
     * Screens opened through the navigation listener go into the same holder.
     */
    @Override
    protected void setupViews() {
        containerId = R.id.holder;
    }

    @Override
    public void onBackPressed() {
        // A backPressAction, when set, replaces the default handling entirely, so the fragment
        // back stack is not popped.
        if (backPressAction != null) {
            backPressAction.run();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName(INTERACTION_NAME);
        setContentView(R.layout.pre_sign_up);
        healthWarningView = findViewById(R.id.health_warning);

        // The preference defaults to true, so the age-verification screen is shown at creation
        // unless it was stored as false; a non-String config value yields an empty screen name.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SHOULD_SHOW_SOFT_GATE_KEY", true)) {
            Object ageVerification = ConfigManager.getInstance().getDefaultValue("AGE_VERIFICATION_SCREEN");
            showScreen(ageVerification instanceof String ? (String) ageVerification : "", null);
        }
        // The first screen is placed through replaceFragment, which targets R.id.holder directly,
        // so it does not need containerId set beforehand.
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared bitmap cache each time the activity is destroyed.
        BitmapCache.getInstance().clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoftGateHelper.recordLaunchTime(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Boolean.TRUE.equals makes a missing or non-Boolean config value count as false.
        boolean isLoginBeforeTerms = Boolean.TRUE.equals(ConfigManager.getInstance().getDefaultValue("LOGIN_BEFORE_T&C"));

        // The gate is skipped only when country and language are both stored and either an auth
        // token exists or the soft gate is not due with login-before-terms off; e.g. no token,
        // gate not due, flag true shows the gate.
        if ((SettingsStore.getInstance().hasAuthToken() || (!SoftGateHelper.isSoftGateDue(this) && !isLoginBeforeTerms))
                && SettingsStore.getInstance().getSelectedCountryIso() != null && SettingsStore.getInstance().getLanguage() != null) {
            return;
        } else {
            Object ageVerification = ConfigManager.getInstance().getDefaultValue("AGE_VERIFICATION_SCREEN");
            String name = ageVerification instanceof String ? (String) ageVerification : "";

            // The flag is stored before showing the screen; when onCreate already showed it, this
            // showScreen call returns early if the current fragment reports the same screen name.
            PreferenceManager
                    .getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean("SHOULD_SHOW_SOFT_GATE_KEY", true)
                    .apply();
            showScreen(name, null);
        }
    }
}
