package com.brarera.iqos.main.fragments.g;

/**
 * Coachmark steps, in this order: show, reveal, finish.
 */
public interface CoachmarkPresenter {
    void showSettingsStub();
    void revealSwipeStub();
    void finishCoachmark();
}
