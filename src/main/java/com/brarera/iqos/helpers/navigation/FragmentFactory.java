/*
 * Maps screen keys to new fragment instances and names the starting screen. createFragment picks a
 * fragment class by an exact string match on the key and, when a section name is given, passes it
 * to the fragment as an argument. Any key it does not know yields InvalidSectionFragment, so a
 * caller always gets a fragment back. isStoreLocator checks a key against the same literal the
 * store locator branch uses.
 */
package com.brarera.iqos.helpers.navigation;

import android.os.Bundle;

import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.main.fragments.InvalidSectionFragment;
import com.brarera.iqos.main.fragments.appinfo.AppInfoFragment;
import com.brarera.iqos.main.fragments.storelocator.StoreLocatorFragment;
import com.brarera.iqos.main.fragments.device.system.DeviceSystemFragment;
import com.brarera.iqos.main.fragments.terms.AcceptedTermsFragment;
import com.brarera.iqos.main.fragments.terms.TermsFragment;
import com.brarera.iqos.main.fragments.termssummary.TermsSummaryFragment;
import com.brarera.iqos.main.fragments.whatsnew.WhatsNewFragment;
import com.brarera.iqos.main.fragments.addevicesplash.AddDeviceSplashFragment;
import com.brarera.iqos.main.fragments.buy.BuyHeetsFragment;
import com.brarera.iqos.main.fragments.cleaning.CleaningFragment;
import com.brarera.iqos.main.fragments.device.connectedcare.inbox.InboxFragment;
import com.brarera.iqos.main.fragments.device.connectedcare.ConnectedCareFragment;
import com.brarera.iqos.main.fragments.device.about.DeviceAboutFragment;
import com.brarera.iqos.main.fragments.device.detail.DeviceDetailFragment;
import com.brarera.iqos.main.fragments.device.registration.RegistrationFragment;
import com.brarera.iqos.main.fragments.device.rename.RenameFragment;
import com.brarera.iqos.main.fragments.device.errors.ErrorsFragment;
import com.brarera.iqos.main.fragments.device.list.DeviceListFragment;
import com.brarera.iqos.main.fragments.contactus.ContactUsFragment;
import com.brarera.iqos.main.fragments.coachmark.CoachmarkFragment;
import com.brarera.iqos.main.fragments.support.devicechooser.DeviceChooserSupportFragment;
import com.brarera.iqos.main.fragments.support.faqanswer.FaqAnswerFragment;
import com.brarera.iqos.main.fragments.faq.FaqFragment;
import com.brarera.iqos.main.fragments.faq.questions.FaqQuestionsFragment;
import com.brarera.iqos.main.fragments.feedback.FeedbackFragment;
import com.brarera.iqos.main.fragments.finddevice.FindDeviceFragment;
import com.brarera.iqos.main.fragments.firmwarecheck.FirmwareCheckFragment;
import com.brarera.iqos.main.fragments.firmwareinstall.FirmwareInstallFragment;
import com.brarera.iqos.main.fragments.lastlocation.LastLocationFragment;
import com.brarera.iqos.main.fragments.legalstatements.LegalStatementsFragment;
import com.brarera.iqos.main.fragments.signin.SignInFragment;
import com.brarera.iqos.main.fragments.presignin.PreSignInFragment;
import com.brarera.iqos.main.fragments.profile.ProfileFragment;
import com.brarera.iqos.main.fragments.pairing.naming.DeviceNamingFragment;
import com.brarera.iqos.main.fragments.pairing.bluetooth.scan.DeviceScanFragment;
import com.brarera.iqos.main.fragments.profile.settings.ProfileSettingsFragment;
import com.brarera.iqos.main.fragments.question.multiple.MultipleQuestionFragment;
import com.brarera.iqos.main.fragments.question.single.SingleQuestionFragment;
import com.brarera.iqos.main.fragments.test.MediaLoaderTestFragment;
import com.brarera.iqos.main.fragments.test.VideoTestFragment;
import com.brarera.iqos.main.fragments.selector.SelectorFragment;
import com.brarera.iqos.main.fragments.softgate.SoftGateFragment;
import com.brarera.iqos.main.fragments.softgate.failure.SoftGateFailureFragment;
import com.brarera.iqos.main.fragments.stores.StoresFragment;
import com.brarera.iqos.main.fragments.browser.BrowserFragment;

public class FragmentFactory {

    /**
     * This key matches the DEVICE_LIST case, so createFragment(getDefaultScreen(), null) gives a
     * DeviceListFragment.
     */
    public static String getDefaultScreen() {
        return "DEVICE_LIST";
    }

    /**
     * A null page is turned into an empty string first, because a switch on a null String throws
     * NullPointerException; only the exact text "STORE_LOCATOR" returns true.
     */
    public static boolean isStoreLocator(String page) {
        // A final local String set from a literal is a compile-time constant, which is what lets
        // it serve as a case label.
        final String STORE_LOCATOR = "STORE_LOCATOR";

        switch (page != null ? page : "") {
            case STORE_LOCATOR:
                return true;
        }
        return false;
    }

    /**
     * page must not be null: a switch on a null String throws NullPointerException. Each call
     * builds a fresh fragment with its no-argument constructor, and no instance is cached or
     * reused.
     */
    public static BaseFragment createFragment(String page, String sectionName) {

        BaseFragment retVal;
        // Matching uses String.equals, so keys are case-sensitive: "device_list" falls through to
        // the default branch.
        switch (page) {
            case "SUPPORT_APP":
                retVal = new AppInfoFragment();
                break;
            case "DEVICE_LIST":
                retVal = new DeviceListFragment();
                break;
            case "DEVICE_DETAIL":
                retVal = new DeviceDetailFragment();
                break;
            case "DEVICE_EDIT":
                retVal = new RenameFragment();
                break;
            case "QUESTION_TYPE_SINGLE":
                retVal = new SingleQuestionFragment();
                break;
            case "QUESTION_TYPE_MULTIPLE":
                retVal = new MultipleQuestionFragment();
                break;
            case "SOFT_GATE":
                retVal = new SoftGateFragment();
                break;
            case "SOFT_GATE_FAILURE":
                retVal = new SoftGateFailureFragment();
                break;
            case "MEDIA_LOADER_TEST_SCREEN":
                retVal = new MediaLoaderTestFragment();
                break;
            case "23_VIDEO_TEST_SCREEN":
                retVal = new VideoTestFragment();
                break;
            case "PAIR_BLUETOOTH_NAMING":
                retVal = new DeviceNamingFragment();
                break;
            case "PAIR_BLUETOOTH_30_SCAN":
                retVal = new DeviceScanFragment();
                break;
            case "FAQ_CATEGORY":
                retVal = new FaqQuestionsFragment();
                break;
            case "PROFILE_SETTINGS":
                retVal = new ProfileSettingsFragment();
                break;
            case "SUPPORT_CATEGORY_DETAIL":
                retVal = new FaqAnswerFragment();
                break;
            case "BROWSER_WEB_VIEW":
                retVal = new BrowserFragment();
                break;
            case "SELECTOR":
                retVal = new SelectorFragment();
                break;
            case "FAQ":
                retVal = new FaqFragment();
                break;
            case "PRE_SIGN_IN":
                retVal = new PreSignInFragment();
                break;
            case "SIGN_IN":
                retVal = new SignInFragment();
                break;
            case "DEVICE_ERRORS":
                retVal = new ErrorsFragment();
                break;
            case "STORES":
                retVal = new StoresFragment();
                break;
            case "CONTACT_US":
                retVal = new ContactUsFragment();
                break;
            case "FEEDBACK":
                retVal = new FeedbackFragment();
                break;
            // Keys are compared as plain text, so this one must arrive with its literal ampersand,
            // and keys that begin with a digit match the same way.
            case "TERMS&COND":
                retVal = new TermsFragment();
                break;
            case "ACCEPTED_TERMS&COND":
                retVal = new AcceptedTermsFragment();
                break;
            // The same literal is tested by isStoreLocator; renaming the key means changing both
            // places.
            case "STORE_LOCATOR":
                retVal = new StoreLocatorFragment();
                break;
            case "TERMS_SUMMARY":
                retVal = new TermsSummaryFragment();
                break;
            case "FIND_DEVICE":
                retVal = new FindDeviceFragment();
                break;
            case "ADD_DEVICE_SPLASH":
                retVal = new AddDeviceSplashFragment();
                break;
            case "DEVICE_ABOUT":
                retVal = new DeviceAboutFragment();
                break;
            case "START_CLEANING":
                retVal = new CleaningFragment();
                break;
            case "PROFILE":
                retVal = new ProfileFragment();
                break;
            case "BUY_HEETS":
                retVal = new BuyHeetsFragment();
                break;
            case "DEVICE_REGISTRATION_DETAILS":
                retVal = new RegistrationFragment();
                break;
            case "LAST_KNOWN_LOCATION":
                retVal = new LastLocationFragment();
                break;
            case "DEVICE_CHOOSER_SUPPORT":
                retVal = new DeviceChooserSupportFragment();
                break;
            case "DEVICE_COACHMARK":
                retVal = new CoachmarkFragment();
                break;
            case "WHATS_NEW":
                retVal = new WhatsNewFragment();
                break;
            case "SYSTEM":
                retVal = new DeviceSystemFragment();
                break;
            case "FIRMWARE_CHECK":
                retVal = new FirmwareCheckFragment();
                break;
            case "LEGAL_STATEMENTS":
                retVal = new LegalStatementsFragment();
                break;
            case "FIRMWARE_INSTALL":
                retVal = new FirmwareInstallFragment();
                break;
            case "CONNECTED_CARE":
                retVal = new ConnectedCareFragment();
                break;
            case "INBOX":
                retVal = new InboxFragment();
                break;
            // This label falls through to default, so the explicit key and any unknown key both
            // give InvalidSectionFragment, and retVal is assigned on every path.
            case "SECTION_NOT_FOUND":
            default:
                retVal = new InvalidSectionFragment();
                break;
        }
        // Only a non-null section name creates a Bundle; otherwise no arguments are set here. For
        // example, createFragment("FAQ", "help") returns a FaqFragment whose arguments hold
        // config_section = "help".
        if (sectionName != null) {
            Bundle args = new Bundle();
            // The key is a plain literal, so code reading it must use the same string.
            args.putString("config_section", sectionName);
            // The fragment is new and not yet added, so setArguments is allowed here.
            retVal.setArguments(args);
        }
        return retVal;
    }
}
