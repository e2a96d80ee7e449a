/*
 * Bundles the four animator resource ids that SectionNavigator.showFragment passes to
 * FragmentTransaction.setCustomAnimations, in enter, exit, popEnter, popExit order.
 */
package com.brarera.iqos.helpers;

import android.support.annotation.AnimatorRes;

import com.brarera.store.PMIAPPM05578.R;

public enum TransitionAnimation {

    LEFT_RIGHT_ANIMATION(R.animator.enter_from_right,
            R.animator.fragment_fade_out_left_right,
            R.animator.fragment_fade_in_left_right,
            R.animator.exit_to_right),

    /**
     * A 0 id means no animation for that slot, so this animates only the incoming screen and the
     * popped one.
     */
    UP_DOWN_ANIMATION(R.animator.slide_up,
            0,
            0,
            R.animator.slide_down),

    FADE_IN_FADE_OUT_ANIMATION(R.animator.fragment_fade_in_left_right,
            R.animator.fragment_fade_out_left_right,
            R.animator.fragment_fade_in_left_right,
            R.animator.fragment_fade_out_left_right);


    int enter;
    int exit;
    int popEnter;
    int popExit;

    TransitionAnimation(@AnimatorRes int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

}
