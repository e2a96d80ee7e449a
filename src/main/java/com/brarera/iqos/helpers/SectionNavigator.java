/*
 * Drives fragment navigation for an activity through one FragmentManager, where each screen's name
 * is also its back stack entry name. canNavigateTo, onBackPressed and isInternalLink read the top
 * entry's name to refuse repeat navigation, decide whether back finishes the activity, and judge
 * links. Every transaction goes through showFragment, which picks the transition from an explicit
 * TransitionAnimation or from the section list that holds the screen name. The start screen is the
 * sign-in flow when login settings make sign-in mandatory and no auth token is stored, and the
 * factory's default screen otherwise.
 */
package com.brarera.iqos.helpers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.navigation.FragmentFactory;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.fragments.NavigationFragment;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SectionNavigator {
    /**
     * Cleared once openStartScreen has shown the default screen.
     */
    boolean shouldAutoNavigate = true;
    private static final String TAG = "d";
    /**
     * The five name lists are read only by showFragment, to choose a transition when none is
     * passed.
     */
    private final List<String> settingsSections;
    private final List<String> addDeviceSections;
    private final List<String> supportSections;
    private final List<String> pairingSections;
    private final List<String> coachmarkSections;
    private FragmentManager fragmentManager;

    public SectionNavigator(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        settingsSections = new ArrayList<>();
        settingsSections.add("PAIR_BLUETOOTH_NAMING");
        settingsSections.add("DEVICE_LIST");
        settingsSections.add("STORES");
        settingsSections.add("FAQ");
        settingsSections.add("PROFILE_SETTINGS");
        settingsSections.add("TERMS&COND");
        settingsSections.add("STORE_LOCATOR");
        settingsSections.add("SIGN_IN");

        addDeviceSections = new ArrayList<>();
        addDeviceSections.add("ADD_DEVICE_SPLASH");
        addDeviceSections.add("ADD_DEVICE_SPLASH");

        supportSections = new ArrayList<>();
        supportSections.add("SUPPORT_CATEGORY_DETAIL");
        supportSections.add("FAQ_CATEGORY");
        supportSections.add("DEVICE_ABOUT");
        supportSections.add("DEVICE_ERRORS");
        supportSections.add("START_CLEANING");
        supportSections.add("FIND_DEVICE");
        supportSections.add("SUPPORT_APP");
        supportSections.add("ACCEPTED_TERMS&COND");
        supportSections.add("CONTACT_US");
        supportSections.add("SELECTOR");
        supportSections.add("LAST_KNOWN_LOCATION");
        supportSections.add("DEVICE_CHOOSER_SUPPORT");
        supportSections.add("SYSTEM");
        supportSections.add("FIRMWARE_CHECK");
        supportSections.add("CONNECTED_CARE");
        supportSections.add("LEGAL_STATEMENTS");

        pairingSections = new ArrayList<>();
        pairingSections.add("PAIR_BLUETOOTH_30_SCAN");

        coachmarkSections = new ArrayList<>();
        coachmarkSections.add("DEVICE_COACHMARK");
        coachmarkSections.add("WHATS_NEW");
    }

    /**
     * NavigationFragment screens go into the overlay holder and all others into the main holder.
     */
    private int getContainerId(Fragment fragment) {
        if (fragment instanceof NavigationFragment) {
            return R.id.overlay_holder;
        } else {
            return R.id.holder;
        }
    }

    /**
     * Clears the back stack first, so the new screen becomes the only entry.
     */
    private void addFragment(Fragment fragment, int containerId, String screenName) {
        replaceFragment(fragment, containerId, screenName, null);
    }

    private void replaceFragment(Fragment fragment, int containerId, String screenName, TransitionAnimation animation) {
        clearBackStack();
        showFragment(fragment, containerId, screenName, animation);
    }

    /**
     * popBackStack is asynchronous. The captured count of pops is queued ahead of the transaction
     * committed in showFragment, so the pops run before the new screen is added.
     */
    private void clearBackStack() {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < backStackEntryCount; i++) {
            fragmentManager.popBackStack();
        }
    }

    private boolean isBackStackEmpty() {
        return fragmentManager.getBackStackEntryCount() < 1;
    }

    /**
     * True only when sign-in is mandatory, no auth token is stored, and the name is the screen
     * openStartScreen would show. onBackPressed uses it to finish the activity there instead of
     * reopening the same screen.
     */
    private boolean isMandatorySignInScreen(String screenName) {
        return ConfigManager.getInstance().isNestedTrue("LOGIN_SCREEN_SETTINGS", "SIGN_IN_MANDATORY")
                && !SettingsStore.getInstance().hasAuthToken()
                && signInStartScreen().equals(screenName);
    }

    /**
     * The screen openStartScreen opens while sign-in is mandatory and there is no auth token.
     */
    private String signInStartScreen() {
        // SIGN_IN for retail builds or when the pre-sign-in step is configured to be skipped,
        // PRE_SIGN_IN otherwise.
        return BuildFlags.isRetail() || ConfigManager.getInstance().isNestedTrue("LOGIN_SCREEN_SETTINGS", "SHOULD_SKIP_PRE_SIGN_IN")
                ? "SIGN_IN" : "PRE_SIGN_IN";
    }

    public void openStartScreen() {
        if (ConfigManager.getInstance().isNestedTrue("LOGIN_SCREEN_SETTINGS", "SIGN_IN_MANDATORY") &&
                !SettingsStore.getInstance().hasAuthToken()) {
            boolean skipPreSignInScreen = ConfigManager.getInstance().isNestedTrue("LOGIN_SCREEN_SETTINGS", "SHOULD_SKIP_PRE_SIGN_IN");
            String screenName = signInStartScreen();

            Fragment fragment = FragmentFactory.createFragment(screenName, null);
            // This condition matches the one in signInStartScreen, so the toolbar-hiding argument
            // is set exactly when the screen is SIGN_IN.
            if (skipPreSignInScreen || BuildFlags.isRetail()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("SING_IN_TOOLBAR_VISIBLE", false);
                fragment.setArguments(bundle);
            }
            addFragment(fragment, R.id.holder, screenName);

        } else {
            // The default screen is not added again when it is already on top, and
            // shouldAutoNavigate stays set in that case.
            if (canNavigateTo(FragmentFactory.getDefaultScreen())) {
                addFragment(FragmentFactory.createFragment(FragmentFactory.getDefaultScreen(), null), R.id.holder, FragmentFactory.getDefaultScreen());
                shouldAutoNavigate = false;
            }
        }
    }

    public void onBackPressed(Activity activity) {
        // Back finishes the activity on an empty stack or when only the default screen or the
        // mandatory sign-in start screen is left; a single other screen is replaced by the start
        // screen.
        if (isBackStackEmpty() || (fragmentManager.getBackStackEntryCount() == 1
                && (FragmentFactory.getDefaultScreen().equals(fragmentManager.getBackStackEntryAt(0).getName())
                || isMandatorySignInScreen(fragmentManager.getBackStackEntryAt(0).getName())))) {
            activity.finish();
        } else if (fragmentManager.getBackStackEntryCount() == 1) {
            openStartScreen();
        } else {
            // With two or more entries only the top is popped, showing the screen beneath it.
            fragmentManager.popBackStack();
        }
    }

    /**
     * Does nothing when there is no FragmentManager.
     */
    public void showFragment(Fragment fragment, int containerId, String screenName, TransitionAnimation animation) {
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // An explicit animation always wins. Otherwise the lists are checked in the order
            // add-device, support, settings, pairing, coachmark, the first match decides, and
            // names in no list get the platform default.
            if (animation != null) {
                transaction.setCustomAnimations(animation.enter, animation.exit, animation.popEnter, animation.popExit);
            } else {
                if (addDeviceSections.contains(screenName)) {
                    // no custom animation
                } else if (supportSections.contains(screenName)) {
                    // Same four animators as TransitionAnimation.LEFT_RIGHT_ANIMATION. The pairing
                    // and coachmark branches match UP_DOWN_ANIMATION and
                    // FADE_IN_FADE_OUT_ANIMATION.
                    transaction.setCustomAnimations(R.animator.enter_from_right, R.animator.fragment_fade_out_left_right,
                            R.animator.fragment_fade_in_left_right, R.animator.exit_to_right);
                } else if (settingsSections.contains(screenName)) {
                    // no custom animation
                } else if (pairingSections.contains(screenName)) {
                    transaction.setCustomAnimations(R.animator.slide_up, 0, 0, R.animator.slide_down);

                } else if (coachmarkSections.contains(screenName)) {
                    transaction.setCustomAnimations(R.animator.fragment_fade_in_left_right,
                            R.animator.fragment_fade_out_left_right,
                            R.animator.fragment_fade_in_left_right,
                            R.animator.fragment_fade_out_left_right);
                }
            }
            // The screen name becomes the back stack entry name, which canNavigateTo,
            // isInternalLink and onBackPressed compare against later.
            transaction.replace(containerId, fragment)
                    .addToBackStack(screenName)
                    .commit();
        }
    }

    /**
     * Merges bundle into any arguments the factory already set, with the caller's values winning
     * on equal keys. reset clears the back stack before showing the screen. Nothing happens when
     * canNavigateTo refuses.
     */
    public void navigateTo(String screenName, Bundle bundle, String title, boolean reset, TransitionAnimation animation) {
        if (canNavigateTo(screenName)) {
            Fragment fragment = FragmentFactory.createFragment(screenName, title);
            if (bundle != null) {
                Bundle fragmentBundle = fragment.getArguments();
                if (fragmentBundle == null) {
                    fragment.setArguments(bundle);
                } else {
                    fragmentBundle.putAll(bundle);
                    fragment.setArguments(fragmentBundle);
                }
            }
            int containerId = getContainerId(fragment);
            if (reset) {
                replaceFragment(fragment, containerId, screenName, animation);
            } else {
                showFragment(fragment, containerId, screenName, animation);
            }
        }
    }

    /**
     * With an empty back stack any name is accepted, even null. Otherwise null is refused, and so
     * is the name already on top, except BROWSER_WEB_VIEW, which may stack on itself. For example,
     * top FAQ refuses FAQ but accepts DEVICE_LIST.
     */
    public boolean canNavigateTo(String screenName) {
        boolean canNavigate = true;
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            String currentScreenName = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            canNavigate = screenName != null && !(screenName.equals(currentScreenName) && !screenName.equals("BROWSER_WEB_VIEW"));
        }
        return canNavigate;
    }

    /**
     * Classifies link properties; an empty back stack counts every link as internal.
     */
    public boolean isInternalLink(Map properties) {
        boolean isInternal = true;

        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        if (backStackEntryCount > 0) {

            String sectionName = null;
            // Keys are checked in priority order: section_link names a screen, sso_link or url
            // mean an external link, and the localized or in-app URL keys open the in-app browser
            // screen.
            if (properties.containsKey("section_link")) {

                sectionName = ObjectUtils.castTo(properties.get("section_link"), String.class);

            } else if (properties.containsKey("sso_link") || properties.containsKey("url")) {

                return false;

            } else if (properties.containsKey("LOCALIZED_URL") ||
                    properties.containsKey("url_in_app") ||
                    properties.containsKey("LOCALIZED_SSO_LINK")) {
                sectionName = "BROWSER_WEB_VIEW";
            }
            String currentScreenName = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            // With no recognised key sectionName stays null and the link is external. Otherwise it
            // is internal unless it targets the screen already on top, and the browser screen is
            // always internal; for example, top FAQ with section_link FAQ gives false.
            isInternal = (sectionName != null && (!sectionName.equals(currentScreenName) || sectionName.equals("BROWSER_WEB_VIEW")));
        }
        return isInternal;
    }

    /**
     * Opens the start screen only when the back stack is empty, leaving an existing stack
     * untouched.
     */
    public void ensureStartScreen() {
        if (isBackStackEmpty()) {
            openStartScreen();
        }
    }
}
