/*
 * Three coachmark steps the fragment triggers in order: show, reveal, finish.
 */
package com.brarera.iqos.main.fragments.coachmark;

public interface CoachmarkPresenter {
    void showSettingsStub();
    void revealSwipeStub();
    void finishCoachmark();
}
