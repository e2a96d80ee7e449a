package com.brarera.iqos.main.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarera.iqos.helpers.SectionNavigator;
import com.brarera.iqos.helpers.TransitionAnimation;
import com.brarera.iqos.helpers.logout.LogoutManager;
import com.brarera.iqos.helpers.navigation.NavigationListener;
import com.brarera.iqos.helpers.navigation.Navigator;
import com.brarera.iqos.main.activities.SplashScreenActivity;
import com.brarera.iqos.main.activities.TermsActivity;
import com.brarera.iqos.main.activities.main.navigation.CustomDrawerLayout;
import com.brarera.iqos.main.activities.main.navigation.NavigationDrawerController;
import com.brarera.iqos.main.activities.main.navigation.NavigationMenuAdapter;
import com.brarera.store.PMIAPPM05578.R;

/**
 * The main shell: a toolbar with the hamburger button, the drawer menu and one back stack of
 * screens in the holder. It opens the "section" extra that notifications send, else the start
 * screen.
 */
public class GlobalActivity extends TermsActivity implements Navigator, NavigationListener, LogoutManager.LogoutListener {

    private SectionNavigator sectionNavigator;
    private NavigationDrawerController drawerController;
    private NavigationMenuAdapter menuAdapter;
    private CustomDrawerLayout drawerLayout;
    private Toolbar toolbar;
    private AppBarLayout appBar;
    private View blockingView;
    private boolean navigationLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global);
        toolbar = findViewById(R.id.toolbar);
        appBar = findViewById(R.id.app_bar);
        blockingView = findViewById(R.id.blocking_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        setSupportActionBar(toolbar);

        sectionNavigator = new SectionNavigator(getSupportFragmentManager());
        // The controller fades its frame's first child, the screen's own view: the holder's.
        drawerController = new NavigationDrawerController(this, drawerLayout, toolbar,
                (FrameLayout) findViewById(R.id.holder), sectionNavigator);
        drawerLayout.addDrawerListener(drawerController);

        ListView menu = findViewById(R.id.navigation_list);
        menuAdapter = new NavigationMenuAdapter(this);
        menu.setAdapter(menuAdapter);
        menu.setOnItemClickListener((parent, view, position, id) ->
                drawerController.setPendingItem(menuAdapter.getMenuItem(position), position));

        if (savedInstanceState == null) {
            openIntentSection(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        menuAdapter.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openIntentSection(intent);
    }

    /**
     * A "section" extra opens that screen over the start screen; its other extras are its
     * arguments.
     */
    private void openIntentSection(Intent intent) {
        sectionNavigator.ensureStartScreen();
        String section = intent != null ? intent.getStringExtra("section") : null;
        if (section != null) {
            navigateTo(section, intent.getExtras());
        }
    }

    @Override
    public void navigateWithCallback(String screen, Bundle args, String configSection, TransitionAnimation animation) {
        sectionNavigator.navigateTo(screen, args, configSection, false, animation);
    }

    @Override
    public void navigateTo(String screen, Bundle args) {
        navigateWithCallback(screen, args, null, null);
    }

    @Override
    public void onNavigated(String screen, Bundle arguments, String configSection) {
        navigateWithCallback(screen, arguments, configSection, null);
    }

    @Override
    public void onBackPressed() {
        // Back closes an overlay screen (What's New, coachmark) even while it locks navigation.
        boolean overlay = getSupportFragmentManager().findFragmentById(R.id.overlay_holder) != null;
        if ((navigationLocked && !overlay) || interceptBackPressed()) {
            return;
        }
        if (drawerLayout.isDrawerOpen(android.view.Gravity.START)) {
            drawerLayout.closeDrawer(android.view.Gravity.START);
            return;
        }
        sectionNavigator.onBackPressed(this);
    }

    /**
     * Null clears the action, so back works as usual again.
     */
    public void setBackAction(Runnable action) {
        backPressAction = action;
    }

    public void setNavigationLocked(boolean locked) {
        navigationLocked = locked;
    }

    public void setNavigationEnabled(boolean enabled) {
        drawerController.setDrawerEnabled(enabled);
    }

    public void setNavigationListener(View.OnClickListener listener) {
        drawerController.setHamburgerClickListener(listener);
    }

    public void showBackIcon() {
        drawerController.setDrawerEnabled(false);
        drawerController.setHamburgerIcon(R.drawable.back);
        drawerController.setHamburgerClickListener(view -> onBackPressed());
    }

    public void showHamburgerIcon() {
        drawerController.setupHamburgerListener();
    }

    public void setNavigationIcon(int icon) {
        drawerController.setHamburgerIcon(icon);
    }

    public void setToolbarTitle(String title) {
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
    }

    /**
     * A null text or listener leaves that part of the toolbar's right button as it is.
     */
    public void setActionButton(String text, View.OnClickListener listener) {
        Button button = toolbar.findViewById(R.id.toolbar_action);
        if (text != null) {
            button.setText(text);
        }
        if (listener != null) {
            button.setOnClickListener(listener);
        }
        button.setVisibility(View.VISIBLE);
    }

    public void setActionButtonVisible(boolean visible) {
        toolbar.findViewById(R.id.toolbar_action).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The toolbar's menu control (right) runs the listener; null hides it.
     */
    public void setMenuListener(View.OnClickListener listener) {
        View menu = toolbar.findViewById(R.id.toolbar_menu);
        menu.setOnClickListener(listener);
        menu.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    /**
     * The shell's own toolbar, shown when a screen leaves the holder: the menu icon opening the
     * drawer, the drawer unlocked, the toolbar shown, no title, action button or menu control.
     * The next screen sets up its own over it.
     */
    public void showShellToolbar() {
        showHamburgerIcon();
        setToolbarVisible(true);
        setToolbarTitle(null);
        setActionButtonVisible(false);
        setMenuListener(null);
    }

    /**
     * The screen in the holder takes the shell back when an overlay screen goes away.
     */
    public void attachToFragment() {
        setNavigationLocked(false);
        setBlockingViewVisible(false);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public AppBarLayout getAppBar() {
        return appBar;
    }

    public void setToolbarVisible(boolean visible) {
        appBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBlockingViewVisible(boolean visible) {
        blockingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Busy while navigation is locked or the blocking view covers the screen.
     */
    public boolean isBusy() {
        return navigationLocked || blockingView.getVisibility() == View.VISIBLE;
    }

    public void refreshMenuOnUi() {
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * The shown shell is the one told when a log out ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogoutManager.logout(null, this);
    }

    /**
     * May come off the main thread. The shell starts again, as after sign-in, so its menu and
     * start screen show the signed-out state.
     */
    @Override
    public void onLogoutFinish() {
        runOnUiThread(() -> launchActivity(new Intent(this, GlobalActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
    }

    /**
     * Starts the app again from the splash screen, on a new task.
     */
    public void restartApp() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchActivity(intent);
        finish();
    }
}
