/*
 * Drives the main shell under Robolectric with the country package the BackendServer serves.
 * Screens are opened either by a "section" extra (open) or by tapping a navigation menu row
 * (fromMenu), and tests then check views, started intents, toasts and the requests the server
 * recorded. The server is started once for the class and never reset here, so tests read counters
 * such as uploads and request counts before acting and compare afterwards. There are two ways to
 * wait: idle runs main-looper work due now, while waitFor also advances the looper clock and gives
 * real background threads time, for up to 20 s.
 */
package com.brarera.iqos.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarera.iqos.MainLooper;
import com.brarera.iqos.Tap;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.WebTestSupport;
import com.brarera.iqos.main.activities.GalleryActivity;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.fragments.contactus.ContactUsFragment;
import com.brarera.iqos.main.fragments.feedback.FeedbackFragment;
import com.brarera.iqos.main.fragments.support.devicechooser.DeviceChooserSupportFragment;
import com.brarera.iqos.main.fragments.support.faqanswer.FaqAnswerFragment;
import com.brarera.store.PMIAPPM05578.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The content and account screens opened in the main shell the way notifications
 * and links open them, with the country package the backend stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    private static BackendServer server;
    private Application app;

    @BeforeClass
    public static void startBackend() {
        // The static server outlives individual tests. Its recorded requests and uploads
        // accumulate across the class.
        server = BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Country and language are set before the settings load. Assertions later expect English
        // texts and "GB" as the market.
        SettingsStore.getInstance().setSelectedCountryIso("GB");
        SettingsStore.getInstance().setLanguage("en");
        WebTestSupport.loadSettings(WebTestSupport.servedSettings());
    }

    @After
    public void dropSettings() {
        // The store keeps its sign-in in memory across tests.
        SettingsStore.getInstance().setAuthToken(null);
        SettingsStore.getInstance().setCredentials(null, null);
        // Deleting the file and resetting ConfigManager keeps a test that loaded edited settings,
        // such as the messenger contact test, from leaking them into the next one.
        settingsFile().delete();
        ConfigManager.getInstance().reset(app);
    }

    private static File settingsFile() {
        return new File(ConfigStore.getInstance().getFile("configuration/downloaded/"), ConfigStore.getPackageDir() + "settings.json");
    }

    private static void idle() {
        // This runs only tasks already due on the paused main looper. It does not move the looper
        // clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        // The deadline is 20000 ms of wall-clock time. Each pass moves the main looper clock on
        // 100 ms so delayed main-thread work runs, then sleeps 20 ms so network threads can
        // progress. The final assert fails the test if the condition never held.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt becomes an AssertionError so callers need not declare
                // InterruptedException.
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The shell with a "section" extra, as a notification or link opens a screen. */
    private GlobalActivity open(String section, Bundle args) {
        // Extra arguments go into the same intent as "section", so keys such as ARG_SECTION or
        // extra.url reach the screen together with it. setup() takes the activity through create,
        // start and resume.
        Intent intent = new Intent(app, GlobalActivity.class).putExtra("section", section);
        if (args != null) {
            intent.putExtras(args);
        }
        GlobalActivity activity = Robolectric.buildActivity(GlobalActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Fragment screen(GlobalActivity activity) {
        // Pending transactions are executed first so a fragment just committed is the one found in
        // the holder.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.holder);
    }

    private static View find(GlobalActivity activity, int id) {
        // The lookup is limited to the current screen's view. Toolbar and drawer views are looked
        // up on the activity instead.
        return screen(activity).getView().findViewById(id);
    }

    private static String text(GlobalActivity activity, int id) {
        return Tap.text(find(activity, id));
    }

    /** The shell at its start screen, as the launcher leaves it, with the menu's row of that title tapped. */
    private static GlobalActivity fromMenu(String title) {
        // No intent is given, so the shell opens at its start screen.
        GlobalActivity shell = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        idle();
        Tap.tap(shell.findViewById(R.id.hamburger_icon));
        MainLooper.frames(shell, 1000);
        ListView menu = shell.findViewById(R.id.navigation_list);
        // Only rows currently laid out are children, and child i stands for adapter position
        // firstVisible + i. With first visible position 2, child 0 is item 2. A title not among
        // the visible rows ends in the AssertionError below.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (title.equals(Tap.text(menu.getChildAt(i).findViewById(R.id.title)))) {
                Tap.item(menu, menu.getFirstVisiblePosition() + i);
                MainLooper.frames(shell, 1000);
                // the chosen screen shows at full alpha once the menu has faded the last one out
                assertEquals(1f, Tap.shown(screen(shell).getView()).getAlpha(), 0f);
                return shell;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    private String startedActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void supportShowsACategoryTilePerSectionThenTheHealthWarningAndTheTilesOpenTheirQuestionsAndTheDeviceChooser() {
        GlobalActivity activity = fromMenu("Support");
        RecyclerView tiles = (RecyclerView) find(activity, R.id.recycler_view);
        // Three items: two category tiles, then the health warning at index 2, whose text view is
        // the first child of that row.
        assertEquals(3, tiles.getAdapter().getItemCount());
        assertEquals("My device", Tap.text(tiles.getChildAt(0).findViewById(R.id.tile_icon_description)));
        View warning = ((android.view.ViewGroup) tiles.getChildAt(2)).getChildAt(0);
        assertEquals(ConfigManager.getInstance().getText("HEALTH_WARNING_TEXT"), Tap.text(warning));

        Tap.tap(tiles.getChildAt(1).findViewById(R.id.tile_icon));
        idle();
        // Tile 1 opens the FAQ category whose ARG_SECTION is FAQ_APP.
        assertEquals("FAQ_APP", screen(activity).getArguments().getString("ARG_SECTION"));
        assertEquals("The app", text(activity, R.id.faq_category_title));

        // An answer titles the toolbar with its category; back on FAQ home the title is gone.
        Tap.item((ListView) find(activity, R.id.list_view), 0);
        idle();
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals("The app", Tap.text(title));
        activity.onBackPressed();
        idle();
        Tap.tap(activity.findViewById(R.id.hamburger_icon));
        idle();
        assertTrue(screen(activity) instanceof com.brarera.iqos.main.fragments.faq.FaqFragment);
        assertEquals("", title.getText().toString());

        // The tiles are looked up again from the current screen, since the earlier reference
        // belongs to a view shown before the navigation.
        tiles = (RecyclerView) find(activity, R.id.recycler_view);
        Tap.tap(tiles.getChildAt(0).findViewById(R.id.tile_icon));
        idle();
        assertTrue(screen(activity) instanceof DeviceChooserSupportFragment);
        // Back from the chooser: the menu opens the drawer again.
        activity.onBackPressed();
        idle();
        menuOpensTheDrawer(activity);
    }

    /** The toolbar's menu icon is the shell's own: it opens the drawer. */
    private static void menuOpensTheDrawer(GlobalActivity activity) {
        Tap.tap(activity.findViewById(R.id.hamburger_icon));
        MainLooper.frames(activity, 1000);
        // The drawer checked is the one on the START edge.
        assertTrue(((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START));
    }

    @Test
    public void aQuestionOpensItsAnswerWhoseVideoPlaysInTheGallery() {
        Bundle args = new Bundle();
        // With FAQ_CATEGORY as the section and FAQ_DEVICE as its argument, the shell opens
        // straight on that category's question list. Question 0 has a video and question 1 only an
        // image.
        args.putString("ARG_SECTION", "FAQ_DEVICE");
        GlobalActivity activity = open("FAQ_CATEGORY", args);
        ListView questions = (ListView) find(activity, R.id.list_view);
        assertEquals(2, questions.getAdapter().getCount());
        View question = questions.getChildAt(0);
        assertEquals("How do I clean my holder?", Tap.text(question.findViewById(R.id.question_text)));
        Tap.item(questions, 0);
        idle();

        assertTrue(screen(activity) instanceof FaqAnswerFragment);
        assertEquals("Cleaning the holder", text(activity, R.id.answer_title));
        assertTrue(text(activity, R.id.answer_text).startsWith("Start a cleaning"));
        View play = find(activity, R.id.play_button);
        // The answer's media arrives asynchronously, so the play button is waited for rather than
        // checked at once.
        waitFor(play::isShown);
        pictureShows(activity);
        Tap.tap(play);
        // getNextStartedActivity hands over the intent the tap started, taking it out of the
        // recorded list.
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("https://www.example.com/media/cleaning.mp4", gallery.getStringExtra("video_url"));

        // An answer with only an image offers no play button.
        activity = open("FAQ_CATEGORY", args);
        Tap.item((ListView) find(activity, R.id.list_view), 1);
        idle();
        assertEquals("Charging", text(activity, R.id.answer_title));
        pictureShows(activity);
        assertFalse(find(activity, R.id.play_button).isShown());
        // a tap on the picture shows it in the gallery
        Tap.tap(find(activity, R.id.answer_image));
        Intent picture = shadowOf(app).getNextStartedActivity();
        // The gallery is built from the captured intent to check that the picture actually loads
        // there.
        View image = Robolectric.buildActivity(GalleryActivity.class, picture).setup().get().findViewById(R.id.image_gallery);
        waitFor(() -> ((android.widget.ImageView) image).getDrawable() != null);
        Tap.shown(image);
    }

    /** The answer's picture has come from the backend: it has a size and the spinner is gone. */
    private static void pictureShows(GlobalActivity activity) {
        waitFor(() -> !find(activity, R.id.progress_bar).isShown());
        Tap.shown(find(activity, R.id.answer_image));
    }

    @Test
    public void theSupportContactFooterOpensContactUsWhichDialsTheConfiguredNumberThroughAChooser() {
        GlobalActivity activity = fromMenu("Support");
        View contact = find(activity, R.id.contact_us_button);
        assertEquals("Contact us", Tap.text(contact));
        Tap.tap(contact);
        idle();
        assertTrue(screen(activity) instanceof ContactUsFragment);
        RecyclerView contacts = (RecyclerView) find(activity, R.id.contact_us_rv);
        assertEquals(3, contacts.getAdapter().getItemCount());
        assertEquals("Call us", Tap.text(contacts.getChildAt(0).findViewById(R.id.contact_description)));
        // Tapping the first contact row starts a chooser, and the dial intent travels inside it as
        // EXTRA_INTENT. The number comes from the loaded settings.
        Tap.tap(contacts.getChildAt(0));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent dial = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+441234567890", dial.getDataString());
    }

    @Test
    public void aMessengerContactWhoseAppIsMissingSaysSo() throws Exception {
        String served = WebTestSupport.servedSettings();
        // A messenger entry is added at the head of CONTACT_US_ITEMS by plain text replacement.
        // This depends on the served JSON containing that exact text. If it does not, the replace
        // does nothing, loadSettings still passes, and row 0 is not the added entry.
        WebTestSupport.loadSettings(served.replace("\"CONTACT_US_ITEMS\": [",
                "\"CONTACT_US_ITEMS\": [{\"type\": \"whatsapp\", \"title\": \"CONTACT_PHONE\", \"inapp\": \"+441234567890\"},"));
        GlobalActivity activity = open("CONTACT_US", null);
        Tap.tap(((RecyclerView) find(activity, R.id.contact_us_rv)).getChildAt(0));
        // No app for that messenger is installed under Robolectric, so the tap ends in this toast.
        assertEquals("WhatsApp is not installed on this phone.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlankFeedbackOnlyWarnsAndARealOneArrivesAtTheServer() {
        // Baselines are read first because the shared server already holds requests and uploads
        // from earlier tests.
        int asked = server.countRequests("ConsumerFeedback/UploadUrl");
        int uploads = server.uploads().size();
        GlobalActivity activity = fromMenu("Settings");
        Tap.tap(Tap.row((RecyclerView) find(activity, R.id.settings_content), R.id.item_title, "Send feedback").findViewById(R.id.item_root));
        idle();
        assertTrue(screen(activity) instanceof FeedbackFragment);
        Tap.tap(find(activity, R.id.feedback_button));
        idle();
        assertEquals("Please write a comment first.", ShadowToast.getTextOfLatestToast());
        // An unchanged upload-URL count shows that a blank comment sends nothing to the server.
        assertEquals(asked, server.countRequests("ConsumerFeedback/UploadUrl"));

        ((TextView) Tap.shown(find(activity, R.id.feedback_comments))).setText("Works well");
        Tap.tap(find(activity, R.id.feedback_button));
        // The entry at index uploads is the first one after the baseline. Its body is set once the
        // upload has arrived in full.
        waitFor(() -> server.uploads().size() > uploads && server.uploads().get(uploads).body != null);
        assertEquals("feedback", server.uploads().get(uploads).kind);
        String sent = server.uploads().get(uploads).entries.get("ConsumerFeedback.json");
        assertTrue(sent, sent.contains("Works well") && sent.contains("The app"));
    }

    @Test
    public void storesAroundTheDefaultPointArePinnedAndAPinShowsItsStoreAndFiltersNarrowThem() throws InterruptedException {
        GlobalActivity activity = open("STORE_LOCATOR", null);
        com.brarera.iqos.main.fragments.storelocator.StoreLocatorFragment locator =
                (com.brarera.iqos.main.fragments.storelocator.StoreLocatorFragment) screen(activity);
        // The map is created asynchronously, so the wait covers both its existence and the four
        // markers of the default search.
        waitFor(() -> locator.getMap() != null && locator.getMap().getMarkers().size() == 4);
        assertEquals("Central store", locator.getMap().getMarkers().get(0).getTitle());

        // A tap on a pin, as the map hands it on.
        com.google.android.m4b.maps.GoogleMap.OnMarkerClickListener pins =
                org.robolectric.util.ReflectionHelpers.getField(locator.getMap(), "markerClickListener");
        pins.onMarkerClick(locator.getMap().getMarkers().get(0));
        idle();
        assertEquals("Central store", Tap.text(locator.getPeekNameView()));
        assertEquals("Central store street 1, Berlin", Tap.text(locator.getPeekAddressView()));
        Tap.tap(locator.getView().findViewById(R.id.peek_view_layout));
        idle();
        RecyclerView details = (RecyclerView) locator.getView().findViewById(R.id.detail_place_info);
        assertEquals("Central store street 1, Berlin", Tap.text(details.getChildAt(0).findViewById(R.id.store_info_text)));

        android.widget.AutoCompleteTextView search = Tap.shown(locator.getSearchInput());
        // Filtering blocks on the places answer, so it runs off the main thread as on a device.
        Thread typing = new Thread(() -> ((android.widget.Filterable) search.getAdapter()).getFilter().filter("Alexanderplatz, Berlin"));
        typing.start();
        // join makes the test wait until the filter thread has finished before the adapter is
        // read.
        typing.join();
        assertEquals(1, search.getAdapter().getCount());
        View suggestion = search.getAdapter().getView(0, null, (android.view.ViewGroup) locator.getView());
        TextView place = suggestion.findViewById(R.id.title_text);
        assertEquals(View.VISIBLE, place.getVisibility());
        assertEquals("Alexanderplatz", place.getText().toString());

        Tap.tap(locator.getView().findViewById(R.id.filter_fab));
        idle();
        RecyclerView filters = (RecyclerView) locator.getView().findViewById(R.id.filter_list);
        // Row 4 of the filter list is the service-centre filter. Checking it and closing the list
        // sends a new search with IsServiceCenter set, which leaves 2 markers.
        assertEquals("Service centre", Tap.text(filters.getChildAt(4).findViewById(R.id.filter_title)));
        Tap.tap(filters.getChildAt(4).findViewById(R.id.filter_check));
        Tap.tap(locator.getView().findViewById(R.id.filter_close));
        waitFor(() -> locator.getMap().getMarkers().size() == 2);
        assertTrue(server.lastRequest("SearchLocation").bodyText().contains("\"IsServiceCenter\":true"));
    }

    @Test
    public void searchingAnAreaWithoutStoresClearsThePinsAndSaysSo() {
        GlobalActivity activity = open("STORE_LOCATOR", null);
        com.brarera.iqos.main.fragments.storelocator.StoreLocatorFragment locator =
                (com.brarera.iqos.main.fragments.storelocator.StoreLocatorFragment) screen(activity);
        waitFor(() -> locator.getMap() != null && locator.getMap().getMarkers().size() == 4);
        // The camera is moved to coordinates where the served search returns no stores, so
        // searching that area clears every pin.
        com.brarera.iqos.helpers.location.MapHelper.moveCameraToZoom(locator.getMap(),
                new com.google.android.m4b.maps.model.LatLng(48.8566, 2.3522), 12f);
        Tap.tap(locator.getSearchAreaButton());
        waitFor(() -> locator.getMap().getMarkers().isEmpty());
        assertEquals("No stores found here.", Tap.text(locator.getPlaceStatusView()));
    }

    @Test
    public void theMenusStoresAndShopOpenTheirConfiguredPages() {
        GlobalActivity activity = fromMenu("Stores");
        WebView page = (WebView) find(activity, R.id.web_view_browser);
        assertEquals("https://www.example.com/en/stores", shadowOf(page).getLastLoadedUrl());

        activity = fromMenu("Shop");
        page = (WebView) find(activity, R.id.web_view);
        // Only the prefix is checked, since more tracking parameters may follow utm_medium.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.example.com/en/shop?utm_medium=app"));
    }

    @Test
    public void aClosedShellsMenuStopsListeningForLogRecords() throws Exception {
        // Reflection reads the observer's private listener set. Equal sizes before creating and
        // after destroying a shell mean the menu removed its listener on the way down.
        java.lang.reflect.Field field = com.brarera.iqos.notifications.LogRecordObserver.class.getDeclaredField("listeners");
        field.setAccessible(true);
        java.util.Set<?> listeners = (java.util.Set<?>) field.get(com.brarera.iqos.notifications.LogRecordObserver.getInstance());
        int before = listeners.size();
        Robolectric.buildActivity(GlobalActivity.class).setup().pause().stop().destroy();
        idle();
        assertEquals(before, listeners.size());
    }

    @Test
    public void settingsSwitchesAreStoredAndTheDeviceDataConsentIsPostedThenDeleted() throws Exception {
        GlobalActivity activity = open("PROFILE_SETTINGS", null);
        RecyclerView rows = (RecyclerView) find(activity, R.id.settings_content);
        // The settings list has 13 rows, and row 0 is the Notifications header.
        assertEquals(13, rows.getAdapter().getItemCount());
        assertEquals("Notifications", Tap.text(rows.getChildAt(0)));

        boolean battery = SettingsStore.getInstance().isBatteryNotificationEnabled();
        // Switches are found by tag. The battery switch is stored at once, while the device-data
        // switch goes through the server and has to be waited for.
        Tap.tap(rows.findViewWithTag("switch_show_battery_notification"));
        assertEquals(!battery, SettingsStore.getInstance().isBatteryNotificationEnabled());

        android.widget.CompoundButton data = (android.widget.CompoundButton) rows.findViewWithTag("switch_send_device_data");
        boolean sharing = data.isChecked();
        Tap.tap(data);
        waitFor(() -> SettingsStore.getInstance().isDeviceDataSendingEnabled() != sharing);
        // If sharing was off, the first tap posts the consent and the second deletes it. If it was
        // on, the order is reversed.
        assertEquals(sharing ? "DELETE" : "POST", lastConsent().method);
        Tap.tap(data);
        waitFor(() -> SettingsStore.getInstance().isDeviceDataSendingEnabled() == sharing);
        assertEquals(sharing ? "POST" : "DELETE", lastConsent().method);
    }

    /** The last device-data consent posted or deleted. */
    private static BackendServer.Recorded lastConsent() {
        // Only consent requests on the terms endpoint whose body mentions "DCS" are kept. reduce
        // keeps the last of them, and get() throws if none was recorded.
        return server.requests().stream().filter(r -> r.path.endsWith("/ConsumerTermAndConditions") && r.bodyText().contains("DCS"))
                .reduce((first, second) -> second).get();
    }

    @Test
    public void theLegalStatementsRowShowsTheStatementsTheConsumerAccepted() {
        GlobalActivity activity = open("PROFILE_SETTINGS", null);
        boolean[] accepted = {false};
        // A one-element array lets the callback lambda set a flag it could not assign as a local
        // variable.
        SettingsStore.getInstance().acceptTerms("TC", activity, () -> accepted[0] = true, null, true);
        waitFor(() -> accepted[0]);
        View legal = Tap.row((RecyclerView) find(activity, R.id.settings_content), R.id.item_title, "Legal statements");
        Tap.tap(legal.findViewById(R.id.item_root));
        idle();
        assertTrue(screen(activity) instanceof com.brarera.iqos.main.fragments.legalstatements.LegalStatementsFragment);
        WebView statements = (WebView) find(activity, R.id.terms_text);
        // The statements are loaded as data with a base URL, not from a URL, so that call is what
        // is checked.
        waitFor(() -> shadowOf(statements).getLastLoadDataWithBaseURL() != null
                && shadowOf(statements).getLastLoadDataWithBaseURL().data.contains("Terms and conditions of use."));

        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof com.brarera.iqos.main.fragments.profile.settings.ProfileSettingsFragment);
        menuOpensTheDrawer(activity);
    }

    /** Signs in to a stand-in account as the sign-in screen does. */
    private static void signIn(GlobalActivity activity) {
        SettingsStore.getInstance().setCredentials("ann@example.com", "secret");
        // The token is cleared first, so hasAuthToken turns true only once the login answer has
        // been stored.
        SettingsStore.getInstance().setAuthToken(null);
        new com.brarera.iqos.helpers.webservices.token.LoginTokenRequest("ann@example.com", "secret",
                new com.brarera.iqos.helpers.webservices.token.TokenResponseHandler(), activity).execute();
        waitFor(() -> SettingsStore.getInstance().hasAuthToken());
    }

    @Test
    public void theProfileShowsTheSignedInConsumer() {
        // The sign-in needs an activity, so a separate FAQ shell is opened for it. The sign-in
        // lives in the singleton store, so the profile shell sees it, and @After clears it again.
        signIn(open("FAQ", null));
        GlobalActivity activity = open("PROFILE", null);
        android.view.ViewGroup values = (android.view.ViewGroup) find(activity, R.id.profile_values);
        waitFor(() -> values.getChildCount() > 0);
        assertEquals("First name: Ann", Tap.text(values.getChildAt(0)));
    }

    @Test
    public void sendingLogsFromAnAnswerUploadsTheLogArchive() {
        GlobalActivity activity = open("FAQ", null);
        signIn(activity);
        // The storage permission is granted up front, before the send button is tapped.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The button shows only on the screen opened by its section alone: an answer hides it.
        activity = open("SUPPORT_CATEGORY_DETAIL", null);
        int uploads = server.uploads().size();
        Tap.tap(find(activity, R.id.button_send));
        idle();
        java.util.List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // The confirmation is the last fragment added, a DialogFragment whose dialog is an
        // AlertDialog.
        android.app.AlertDialog popup = (android.app.AlertDialog) ((android.support.v4.app.DialogFragment) shown.get(shown.size() - 1)).getDialog();
        assertEquals("Send the app's logs to customer care?", shadowOf(popup).getMessage().toString());
        Tap.tap(popup.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> server.uploads().size() > uploads && server.uploads().get(uploads).body != null);
        assertEquals("logs", server.uploads().get(uploads).kind);
    }

    @Test
    public void theGalleryPlaysAVideo() {
        Intent video = new Intent(app, GalleryActivity.class).putExtra("video_url", "https://www.example.com/media/cleaning.mp4");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, video).setup().get();
        // A video_url extra makes the gallery host a VideoFragment.
        Fragment player = gallery.getSupportFragmentManager().findFragmentById(R.id.gallery_fragment);
        assertTrue(player instanceof com.brarera.iqos.main.fragments.gallery.VideoFragment);
        android.widget.VideoView view = player.getView().findViewById(R.id.video_view);
        waitFor(() -> "https://www.example.com/media/cleaning.mp4".equals(shadowOf(view).getVideoURIString()));
    }

    @Test
    public void theBrowserOpensAPlainLinkAndASignedInCampaignLink() {
        Bundle args = new Bundle();
        args.putString("extra.url", "www.example.com/en/news");
        GlobalActivity activity = open("BROWSER_WEB_VIEW", args);
        assertEquals("http://www.example.com/en/news", shadowOf((WebView) find(activity, R.id.web_view_browser)).getLastLoadedUrl());

        signIn(activity);
        // The same bundle is reused, with extra.url overwritten by the campaign key and the link
        // marked for sign-in.
        args.putString("extra.url", "SUMMER_CAMPAIGN");
        args.putBoolean("is.sso.link", true);
        // A phone east of UTC still opens the campaign before its token's UTC expiry.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default time zone is switched to one east of UTC and restored in finally, so later
        // tests run in the original zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            WebView page = (WebView) find(open("BROWSER_WEB_VIEW", args), R.id.web_view_browser);
            waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
            assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(server.getBaseUrl() + "campaign/SUMMER_CAMPAIGN"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void appInfoShowsTheAppNameVersionAndMarket() {
        GlobalActivity activity = open("SUPPORT_APP", null);
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), text(activity, R.id.app_name));
        assertTrue(text(activity, R.id.version).contains("3.9.1"));
        assertEquals("STORE", text(activity, R.id.app_environment));
        assertEquals("GB", text(activity, R.id.app_market));
    }

    @Test
    public void theVideoTestScreenPlaysTheStandInVideoWithItsSubtitlesAndReportsTheView() throws Exception {
        GlobalActivity activity = open("23_VIDEO_TEST_SCREEN", null);
        Tap.tap(find(activity, R.id.test_button));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        android.widget.VideoView video = gallery.findViewById(R.id.video_view);
        waitFor(() -> shadowOf(video).getVideoURIString() != null);
        String uri = shadowOf(video).getVideoURIString();
        // Only the prefix is checked, since the rest of the path follows the video identifier.
        assertTrue(uri, uri.startsWith(server.getBaseUrl() + "video/b7ee90d7-7e9b-4a8b-897a-26f651d87538/"));

        // The platform's player prepares the video and is 2 s in; later the playback is 11 s in.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(uri),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(12000, 0));
        android.media.MediaPlayer player = new android.media.MediaPlayer();
        player.setDataSource(uri);
        player.prepare();
        player.start();
        shadowOf(player).setCurrentPosition(2000);
        // The prepared callback is invoked by hand with the player, since the VideoView's shadow
        // does not prepare a player itself.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        TextView subtitles = gallery.findViewById(R.id.subs_box);
        waitFor(() -> subtitles.getText().length() > 0);
        assertEquals("Place the holder in the charger.", Tap.text(subtitles));
        // Seeking to 11000 ms makes the reported view end at 11000 / 1000 = 11.0 seconds, as
        // asserted below.
        video.seekTo(11000);
        waitFor(() -> !server.videoViews().isEmpty());
        assertEquals(11.0, server.videoViews().get(0).get("timeEnd").getAsDouble(), 0.001);
    }

    @Test
    public void theMediaLoaderTestScreenShowsItsImage() {
        GlobalActivity activity = open("MEDIA_LOADER_TEST_SCREEN", null);
        // The image is the first child of the screen's root view. The test waits for its drawable
        // and then for a laid-out height.
        android.widget.ImageView image = (android.widget.ImageView) ((android.view.ViewGroup) screen(activity).getView()).getChildAt(0);
        waitFor(() -> image.getDrawable() != null);
        waitFor(() -> image.getHeight() > 0);
        Tap.shown(image);
    }
}
