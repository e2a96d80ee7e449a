/*
 * Keeps a navigation drawer, the toolbar hamburger button and the main content view in step.
 * Opening or closing through the button sets isOpening or isClosing, starts the drawer animation
 * and fades the first child of contentFrame out or in. The drawer callbacks then read those flags
 * to choose between following a hand drag frame by frame and finishing a programmatic move. A menu
 * choice is stored with setPendingItem and is only dispatched in onDrawerClosed, once the drawer
 * has finished closing.
 */
package com.brarera.iqos.main.activities.main.navigation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.brarera.iqos.helpers.SectionNavigator;
import com.brarera.iqos.helpers.animation.Easings;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.store.PMIAPPM05578.R;

/**
 * The three is* flags and fadeSkipped are shared by the click handlers and the drawer callbacks,
 * and each callback clears the flags it has finished with.
 */
public class NavigationDrawerController implements CustomDrawerLayout.DrawerListener {
    private DrawerStateListener drawerListener = null;

    private AppCompatActivity activity;
    private CustomDrawerLayout drawerLayout;
    private ImageButton hamburgerButton;
    private Toolbar toolbar;
    private FrameLayout contentFrame;
    private Animator.AnimatorListener animationListener;
    private SectionNavigator sectionNavigator;

    private NavigationMenuAdapter.NavigationItem pendingItem;
    private int selectedPosition;

    /**
     * True when the pending item has no "url", counts as an internal link and has a position other
     * than -1; while true, the content stays at alpha 0 instead of being restored to 1.
     */
    private boolean fadeSkipped;

    private boolean isOpening = false;
    private boolean isClosing = false;
    /**
     * Set only during a hand drag, when the offset is below 0.5; onDrawerStateChanged reads it at
     * idle to restore the closed-state icon.
     */
    private boolean isSlidingClosed = false;

    public interface DrawerStateListener {
        void onDrawerStateChanged(int position);
    }

    private DisplayMetrics metrics;

    public NavigationDrawerController(AppCompatActivity activity, CustomDrawerLayout drawerLayout, Toolbar toolbar, FrameLayout contentFrame, SectionNavigator sectionNavigator) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.contentFrame = contentFrame;
        this.sectionNavigator = sectionNavigator;

        setupViews();
    }

    /**
     * hamburgerButton must be found before setupHamburgerListener runs, because that call sets its
     * listener and image.
     */
    private void setupViews() {
        metrics = new DisplayMetrics();

        // getSupportActionBar can return null when the activity has no support action bar; the
        // exception is caught so setup still goes on.
        try {
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        hamburgerButton = (ImageButton) toolbar.findViewById(R.id.hamburger_icon);
        drawerLayout.findViewById(R.id.navigation_close).setOnClickListener(this::onNavigationCloseClick);

        setupHamburgerListener();

        // The screen width is read once here; onDrawerSlide later uses metrics.widthPixels to move
        // the hamburger button along with the drawer.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        animationListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
    }

    /**
     * Closes an open drawer unless it is locked open; in every other case it opens the drawer
     * unless it is locked closed.
     */
    private void toggleDrawer() {
        int drawerMode = drawerLayout.getDrawerLockMode(Gravity.START);

        if (drawerLayout.isDrawerOpen(Gravity.START) && drawerMode != CustomDrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            closeDrawer();
        } else if (drawerMode != CustomDrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            openDrawer();
        }
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
        isClosing = true;
        fadeInContent();
    }

    private void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
        isOpening = true;
        fadeOutContent();
    }

    private void onNavigationCloseClick(View view) {
        closeDrawer();
    }

    private void onHamburgerClick(View view) {
        toggleDrawer();
    }

    private void onHamburgerToggleClick(View view) {
        toggleDrawer();
    }

    private void setHamburgerEnabled(boolean enable) {
        hamburgerButton.setFocusable(enable);
        hamburgerButton.setClickable(enable);
        hamburgerButton.setEnabled(enable);
    }

    /**
     * Only the first child of contentFrame is faded, and nothing happens while the frame is empty.
     */
    private void setContentAlpha(float alpha) {
        View content = contentFrame.getChildAt(0);
        if (content != null) {
            content.setAlpha(alpha);
        }
    }

    private void fadeOutContent() {
        View content = contentFrame.getChildAt(0);

        if (content != null) {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(content, "alpha", new float[]{0});
            fadeOut.setDuration(500);
            fadeOut.setInterpolator(Easings.easeInOutCubic());
            fadeOut.start();
            fadeOut.addListener(animationListener);
        }
    }

    /**
     * The hamburger icon is restored first, so it fades in over 200 ms while the content takes 900
     * ms to come back to full alpha.
     */
    private void fadeInContent() {
        showHamburgerIcon();
        View content = contentFrame.getChildAt(0);
        if (content != null) {
            ValueAnimator fadeIn = ObjectAnimator.ofFloat(content, "alpha", new float[]{1.0f});
            fadeIn.setDuration(900);
            fadeIn.setInterpolator(Easings.easeInOutCubic());
            fadeIn.addListener(animationListener);
            fadeIn.start();
        }
    }

    private void showHamburgerIcon() {
        hamburgerButton.setImageResource(R.drawable.hamburger);
        hamburgerButton.setTranslationX(0f);
        hamburgerButton.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0f, 1.0f);
        animation.setDuration(200);
        animation.setInterpolator(Easings.easeInOutCubic());
        // Fill-after keeps the button at full alpha once the view animation ends, instead of
        // returning it to its pre-animation state.
        animation.setFillAfter(true);
        hamburgerButton.startAnimation(animation);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        ConfigManager.hideKeyboard(activity, drawerView.getWindowToken());

        // During a programmatic move the content is left to the fade animators; only a hand drag
        // sets alpha and position here.
        if (isClosing || isOpening) {
            isSlidingClosed = false;
        } else {
            // Worked example on a 1080 px wide screen: at offset 0.25 the content alpha is 0.75
            // and the button moves to 1080 × (0.25 − 1) = −810 px, so it rides on the drawer's
            // edge and reaches 0 when the drawer is fully open.
            isSlidingClosed = slideOffset < 0.5f;
            contentFrame.setVisibility(View.VISIBLE);
            setContentAlpha(fadeSkipped ? 0.0f : 1 - slideOffset);
            hamburgerButton.setImageResource(R.drawable.close_drawer_black);
            hamburgerButton.setTranslationX(metrics.widthPixels * (slideOffset - 1));
        }

        // While opening by code, the close icon still follows the drawer's edge, even though the
        // content is handled by fadeOutContent.
        if (isOpening) {
            hamburgerButton.setImageResource(R.drawable.close_drawer_black);
            hamburgerButton.setTranslationX(metrics.widthPixels * (slideOffset - 1));
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // The button is disabled while the drawer is dragging or settling, so a tap cannot start a
        // second toggle mid-animation.
        if (newState == CustomDrawerLayout.STATE_IDLE) {
            setHamburgerEnabled(true);
            if (isSlidingClosed || isOpening) {
                showHamburgerIcon();
                if (!fadeSkipped) {
                    setContentAlpha(1);
                }
                fadeSkipped = false;
                isOpening = false;
            } else if (isClosing) {
                setContentAlpha(0);
                isClosing = false;
                hamburgerButton.setImageResource(R.drawable.close_drawer_black);
            }
        } else {
            setHamburgerEnabled(false);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setContentAlpha(0);
        isOpening = false;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // The pending choice is sent only after the drawer has fully closed: to drawerListener as
        // a position if one is set, otherwise to ConfigManager with the item's map. It is then
        // cleared so it fires once.
        if (pendingItem != null) {
            if (drawerListener == null) {
                ConfigManager.getInstance().handleClick(activity, pendingItem.getMap(), null);
            } else {
                drawerListener.onDrawerStateChanged(selectedPosition);
            }

            pendingItem = null;
        }

        // After a close started by code, fadeInContent has already restored the icon.
        if (!isClosing) {
            showHamburgerIcon();
        }

        isClosing = false;

        if (!fadeSkipped) {
            setContentAlpha(1);
        }
    }

    public void setupHamburgerListener() {
        setHamburgerClickListener(this::onHamburgerToggleClick);
        setDrawerEnabled(true);
        setHamburgerIcon(R.drawable.hamburger);
    }

    /**
     * The drawer starts closing before the item is stored, and onDrawerClosed consumes the item
     * later. A null item leaves fadeSkipped unchanged.
     */
    public void setPendingItem(NavigationMenuAdapter.NavigationItem item, int position) {
        drawerLayout.closeDrawer(Gravity.START);
        pendingItem = item;
        selectedPosition = position;
        if (pendingItem != null) {
            Object url = pendingItem.getMap().get("url");
            boolean result = false;

            // An item with a "url" always ends with fadeSkipped false; an item without one that is
            // not an internal link returns early and leaves fadeSkipped as it was.
            if (url == null) {
                if (!sectionNavigator.isInternalLink(pendingItem.getMap())) {
                    return;
                }
                result = selectedPosition != -1 && pendingItem != null;
            }

            fadeSkipped = result;
        }
    }

    public void setDrawerListener(DrawerStateListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public void setDrawerEnabled(boolean enabled) {
        // lock modes: 0 = unlocked, 1 = locked closed
        drawerLayout.setDrawerLockMode(!enabled ? 1 : 0);
    }

    public void setHamburgerIcon(int hamburgerIcon) {
        hamburgerButton.setImageResource(hamburgerIcon);
    }

    /**
     * A null listener puts back the default toggle behaviour instead of clearing the click
     * handler.
     */
    public void setHamburgerClickListener(View.OnClickListener clickListener) {
        if (clickListener == null) {
            hamburgerButton.setOnClickListener(this::onHamburgerClick);
        } else {
            hamburgerButton.setOnClickListener(clickListener);
        }
    }
}
