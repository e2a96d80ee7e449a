/*
 * Drives the add-device splash screen: it plays the entry animation on start, offers a popup when
 * known devices are nearby, and plays one of two exit animations that end in navigation. All view
 * access goes through the AddDeviceSplashView getters. The animations that block input set
 * FLAG_NOT_TOUCHABLE on the activity window when they start and clear it when they end, with
 * enableTouches as the fallback from onPause. Skip ends by navigating to DEVICE_LIST and yes ends
 * by sending PAIR_BLUETOOTH_30_SCAN, while start also collapses the activity toolbar unless the
 * fragment was opened from navigation.
 */
package com.brarera.iqos.main.fragments.addevicesplash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.brarera.iqos.helpers.BluetoothDeviceHelper;
import com.brarera.iqos.helpers.SectionNavigator;
import com.brarera.iqos.helpers.animation.BezierInterpolator;
import com.brarera.iqos.helpers.animation.Easings;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.BasePopupFragment;
import com.brarera.iqos.helpers.popups.listeners.PositiveClickListener;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.store.PMIAPPM05578.R;

public class AddDeviceSplashPresenterImpl extends BasePresenter<com.brarera.iqos.main.fragments.addevicesplash.AddDeviceSplashView> implements com.brarera.iqos.main.fragments.addevicesplash.AddDeviceSplashPresenter {

	private static final String TAG = "c";

	/**
	 * The popup from the last checkPairedDevices call, kept so the next call can dismiss it before
	 * showing another.
	 */
	private BasePopupFragment popup;

	public AddDeviceSplashPresenterImpl(AddDeviceSplashView view) {
		super(view);
	}

	/**
	 * Update callback for the toolbar collapse in start: writes the animator's current int,
	 * running from the measured height down to 0, into the toolbar's layout height; setting the
	 * params again is what applies the new height.
	 */
	private static void applyAnimatedHeight(ValueAnimator heightAnimator, Activity activity, ValueAnimator it) {
		final int val = (Integer) heightAnimator.getAnimatedValue();
		GlobalActivity act = (GlobalActivity) activity;
		ViewGroup.LayoutParams layoutParams = act.getToolbar().getLayoutParams();
		layoutParams.height = val;
		act.getToolbar().setLayoutParams(layoutParams);
	}

	/**
	 * Dismisses the earlier popup first so repeated resumes do not stack popups, then shows the
	 * unpair popup only when terms acceptance is not pending; otherwise no new popup appears and
	 * the field keeps the dismissed instance.
	 */
	private void disposeQuietly(PositiveClickListener callback) {
		if (popup != null) {
			popup.dismissPopup();
		}

		if (!SettingsStore.getInstance().needsTermsAcceptance()) {
			popup = PopupManager.showPopup(currentActivity(), "UNPAIR_OS_PAIRED_DEVICES_POPUP", null, callback);
		}
	}

	private void startEntryAnimations() {
		// Cubic bezier with control points (0,0) and (0.2,1), which starts fast and slows into the
		// end; it is shared by the welcome, charger and holder slides.
		final BezierInterpolator interpolator = Easings.createBezier(0.0, 0.0, 0.2, 1.0);

		// Starts welcome_image_margin pixels below its place and slides up to 0 over 1300 ms;
		// fillAfter keeps the end state instead of snapping back.
		Animation welcomeSlideUpAnimation = new TranslateAnimation(0, 0, currentActivity().getResources().getDimensionPixelSize(R.dimen.welcome_image_margin), 0);
		welcomeSlideUpAnimation.setDuration(1300);
		welcomeSlideUpAnimation.setFillAfter(true);
		welcomeSlideUpAnimation.setFillEnabled(true);
		welcomeSlideUpAnimation.setInterpolator(interpolator);
		getView().getWelcomeLayout().startAnimation(welcomeSlideUpAnimation);

		Animation fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setDuration(500);
		fadeInAnimation.setFillAfter(true);
		getView().getChargerContainer().startAnimation(fadeInAnimation);

		// Y offsets are fractions of the parent's height: with a 1000 px parent the charger starts
		// 281 px lower and settles at 0 after 1600 ms.
		Animation slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.281f, Animation.RELATIVE_TO_PARENT, 0.0f);
		slideUpAnimation.setDuration(1600);
		slideUpAnimation.setFillAfter(true);
		slideUpAnimation.setInterpolator(interpolator);
		slideUpAnimation.setFillEnabled(true);
		getView().getChargerImage().startAnimation(slideUpAnimation);

		// Same scheme with a shorter drop of 0.166 of the parent, which is 166 px for a 1000 px
		// parent, over 1400 ms, so the holder lands 200 ms before the charger.
		Animation holderOffsetAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.166f, Animation.RELATIVE_TO_PARENT, 0.0f);
		holderOffsetAnimation.setFillAfter(true);
		holderOffsetAnimation.setFillEnabled(true);
		holderOffsetAnimation.setInterpolator(interpolator);
		holderOffsetAnimation.setDuration(1400);
		getView().getHolderImage().startAnimation(holderOffsetAnimation);

		Animation shadowFadeInAnimation = new AlphaAnimation(0f, 1f);
		shadowFadeInAnimation.setDuration(1700);
		// Begins at 300 ms and runs 1700 ms, ending at 2000 ms, the same moment the buttons fade
		// ends (800 + 1200), so its listener covers the whole entry sequence.
		shadowFadeInAnimation.setStartOffset(300);
		shadowFadeInAnimation.setFillAfter(true);
		shadowFadeInAnimation.setInterpolator(Easings.easeInOutCubic());
		shadowFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Activity activity = currentActivity();
				if (activity != null) {
					// Blocks every touch on the window. onAnimationEnd clears it, and enableTouches
					// clears it on pause as a fallback.
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Activity activity = currentActivity();
				if (activity != null) {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		getView().getShadowImage().startAnimation(shadowFadeInAnimation);

		Animation buttonsFadeInAnimation = new AlphaAnimation(0f, 1f);
		buttonsFadeInAnimation.setDuration(1200);
		buttonsFadeInAnimation.setStartOffset(800);
		buttonsFadeInAnimation.setFillAfter(true);
		buttonsFadeInAnimation.setInterpolator(Easings.easeInOutCubic());
		getView().getButtonsLayout().startAnimation(buttonsFadeInAnimation);
	}

	private void startExitAnimations() {
		Animation fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setInterpolator(Easings.easeInOutCubic());
		fadeOutAnimation.setDuration(800);
		fadeOutAnimation.setFillAfter(true);
		getView().getChargerContainer().startAnimation(fadeOutAnimation);

		// Fixed pixel offsets, not fractions: the charger moves 2160 px up and the holder 1230 px,
		// both over 1200 ms with fillAfter holding the moved position until navigation.
		TranslateAnimation slideUpAnimation = new TranslateAnimation(0, 0, 0, -2160);
		slideUpAnimation.setDuration(1200);
		slideUpAnimation.setFillAfter(true);
		slideUpAnimation.setInterpolator(Easings.easeInOutCubic());
		slideUpAnimation.setFillEnabled(true);
		getView().getChargerImage().startAnimation(slideUpAnimation);

		TranslateAnimation holderAnimation = new TranslateAnimation(0, 0, 0, -1230);
		holderAnimation.setFillAfter(true);
		holderAnimation.setFillEnabled(true);
		holderAnimation.setInterpolator(Easings.easeInOutCubic());
		holderAnimation.setDuration(1200);
		// The holder's end is the finish signal: charger, holder, shadow and the welcome set all
		// end at 1200 ms, so navigation starts once the whole exit has played.
		holderAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Activity activity = currentActivity();
				if (activity != null) {
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Activity activity = currentActivity();
				if (activity != null) {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}

				Bundle arguments = new Bundle();
				arguments.putBoolean("ANIMATE_TOOLBAR", true);

				SectionNavigator navigator = new SectionNavigator(currentFragmentManager());
				navigator.navigateTo("DEVICE_LIST", arguments, null, true, null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		getView().getHolderImage().startAnimation(holderAnimation);

		Animation shadowFadeOutAnimation = new AlphaAnimation(1, 0);
		shadowFadeOutAnimation.setDuration(1200);
		shadowFadeOutAnimation.setFillAfter(true);
		getView().getShadowImage().startAnimation(shadowFadeOutAnimation);

		// Shrinks the welcome layout about its centre to the toolbar icon size; with a 96 px icon
		// width and a 480 px measured width, x scales from 1 to 0.2. The division uses the
		// measured size, so the layout must already be laid out.
		ScaleAnimation welcomeLayoutAnimation = new ScaleAnimation(1f,
				(float) currentActivity().getResources().getDimensionPixelSize(R.dimen.toolbar_icon_width) / getView().getWelcomeLayout().getMeasuredWidth(), 1f,
				(float) currentActivity().getResources().getDimensionPixelSize(R.dimen.toolbar_icon_height) / getView().getWelcomeLayout().getMeasuredHeight(),
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		welcomeLayoutAnimation.setDuration(1200);
		welcomeLayoutAnimation.setFillAfter(true);
		welcomeLayoutAnimation.setInterpolator(Easings.easeInOutCubic());

		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -currentActivity().getResources().getDimensionPixelSize(R.dimen.welcome_image_translation_offset));
		translateAnimation.setDuration(800);
		translateAnimation.setFillAfter(true);
		translateAnimation.setInterpolator(Easings.easeInOutCubic());
		translateAnimation.setFillEnabled(true);

		// Fades the welcome layout between 800 and 1200 ms, so it disappears just as the scale
		// ends.
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(Easings.easeInOutCubic());
		fadeOut.setDuration(400);
		fadeOut.setStartOffset(800);
		fadeOut.setFillAfter(true);

		// false keeps each child's own interpolator and timing instead of one shared by the set.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(welcomeLayoutAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(fadeOut);
		animationSet.setFillAfter(true);

		getView().getWelcomeLayout().startAnimation(animationSet);

		// Toolbar fades in to 0.75 between 800 and 1200 ms; without fillAfter the transform is
		// dropped at the end and the toolbar draws with its own alpha again.
		Animation fadeInAnimation = new AlphaAnimation(0f, 0.75f);
		fadeInAnimation.setInterpolator(Easings.easeInOutCubic());
		fadeInAnimation.setDuration(400);
		fadeInAnimation.setStartOffset(800);
		getView().getToolbar().startAnimation(fadeInAnimation);

		Animation buttonsFadeOutAnimation = new AlphaAnimation(1f, 0f);
		buttonsFadeOutAnimation.setDuration(800);
		buttonsFadeOutAnimation.setInterpolator(Easings.easeInOutCubic());
		buttonsFadeOutAnimation.setFillAfter(true);
		getView().getButtonsLayout().startAnimation(buttonsFadeOutAnimation);
	}

	private void startScanAnimations() {
		// Uses ObjectAnimator on the alpha property, so these views keep alpha 0 after the set
		// ends rather than only being drawn faded.
		ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(getView().getChargerContainer(), "alpha", 1f, 0f);
		fadeOutAnimation.setInterpolator(Easings.easeInOutCubic());
		fadeOutAnimation.setDuration(500);

		ObjectAnimator welcomeLayoutAnimation = ObjectAnimator.ofFloat(getView().getWelcomeLayout(), "alpha", 1f, 0f);
		welcomeLayoutAnimation.setInterpolator(Easings.easeInOutCubic());
		welcomeLayoutAnimation.setDuration(500);

		ObjectAnimator buttonsFadeOutAnimation = ObjectAnimator.ofFloat(getView().getButtonsLayout(), "alpha", 1f, 0f);
		buttonsFadeOutAnimation.setDuration(500);
		buttonsFadeOutAnimation.setInterpolator(Easings.easeInOutCubic());

		AnimatorSet animatorSet = new AnimatorSet();

		// Touches stay blocked for the 500 ms fade; at the end the window is unlocked and the scan
		// event is sent with ANIMATE_TOOLBAR_TRANSLATION_Y set.
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				Activity activity = currentActivity();
				if (activity != null) {
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				Activity activity = currentActivity();
				if (activity != null) {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}

				Bundle argBundle = new Bundle();
				argBundle.putBoolean("ANIMATE_TOOLBAR_TRANSLATION_Y", true);
				sendEvent("PAIR_BLUETOOTH_30_SCAN", null, argBundle);
			}

			@Override
			public void onAnimationCancel(Animator animator) { }

			@Override
			public void onAnimationRepeat(Animator animator) { }
		});
		animatorSet.playTogether(fadeOutAnimation, welcomeLayoutAnimation, buttonsFadeOutAnimation);

		animatorSet.start();
	}

	/**
	 * Plays the entry animation, then handles the activity toolbar. When the arguments carry
	 * IS_OPENED_FROM_NAVIGATION as true, the flag is removed and the toolbar is left alone, so a
	 * later start with the same arguments collapses it. Otherwise the toolbar height runs from its
	 * measured value to 0 while the app bar fades out over 400 ms, and both are restored once the
	 * set ends.
	 */
	@Override public void start() {
		startEntryAnimations();

		// Only a BaseFragment view has arguments and the toolbar-animating flag; any other view
		// gets the entry animation only.
		if (getView() instanceof BaseFragment) {
			Bundle arguments = getView().getArguments();
			if (arguments != null && arguments.getBoolean("IS_OPENED_FROM_NAVIGATION", false)) {
				if (arguments.containsKey("IS_OPENED_FROM_NAVIGATION")) {
					arguments.remove("IS_OPENED_FROM_NAVIGATION");
				}
				((BaseFragment) getView()).setToolbarAnimating(false);
			} else {
				((BaseFragment) getView()).setToolbarAnimating(true);

				Activity activity = currentActivity();
				if (activity instanceof GlobalActivity) {
					AnimatorSet animatorSet = new AnimatorSet();

					GlobalActivity act = (GlobalActivity) activity;
					// Captured before the collapse so the end listener can put the toolbar back;
					// an unmeasured toolbar gives 0, and the collapse then runs from 0 to 0.
					final int height = act.getToolbar().getMeasuredHeight();
					ValueAnimator heightAnimator = ValueAnimator.ofInt(height, 0);
					heightAnimator.addUpdateListener(it -> applyAnimatedHeight(heightAnimator, activity, it));

					animatorSet.playTogether(heightAnimator, ObjectAnimator.ofFloat(act.getAppBar(), View.ALPHA, 1f, 0f));
					animatorSet.setInterpolator(Easings.easeInOutCubic());
					animatorSet.setDuration(400);
					animatorSet.addListener(new AnimatorListenerAdapter() {

						private void restoreToolbarLayout(Activity activity, int height) {
							GlobalActivity act = (GlobalActivity) activity;
							act.getAppBar().setAlpha(1f);

							ViewGroup.LayoutParams layoutParams = act.getToolbar().getLayoutParams();
							layoutParams.height = height;
							act.getToolbar().setLayoutParams(layoutParams);

							((BaseFragment) getView()).setToolbarAnimating(false);
						}

						@Override
						public void onAnimationEnd(Animator animator) {
							super.onAnimationEnd(animator);
							// Posted through runOnUi; the restore sets the app bar to full alpha,
							// puts the toolbar back to its captured height and clears the
							// toolbar-animating flag.
							runOnUi(() -> restoreToolbarLayout(activity, height));
						}
					});
					animatorSet.start();
				}
			}
		}
	}

	@Override public void checkPairedDevices() {
		// Shows the popup only when at least one known device is among the nearby ones; this runs
		// on every resume of the fragment.
		if (BluetoothDeviceHelper.getNearbyDevices(DeviceManager.getInstance().getKnownDevices()).size() > 0) {
			disposeQuietly(new PositiveClickListener() {
				@Override
				public void onPositiveClick() {
					// Both answers reconnect all devices; only the positive one goes on to the
					// scan screen, and only when terms acceptance is not pending.
					BluetoothDeviceHelper.reconnectAll();
					if (!SettingsStore.getInstance().needsTermsAcceptance()) {
						sendSimpleEvent("PAIR_BLUETOOTH_30_SCAN");
					}
				}

				@Override
				public void negativeClick() {
					BluetoothDeviceHelper.reconnectAll();
				}
			});
		}
	}

	/**
	 * Fallback called from onPause: clears the window touch block an animation listener may have
	 * left set; clearing a flag that is not set changes nothing.
	 */
	@Override public void enableTouches() {
		Activity activity = currentActivity();
		if (activity != null) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	@Override public void animateToDeviceList() {
		startExitAnimations();
	}

	@Override public void animateToScan() {
		startScanAnimations();
	}
}
