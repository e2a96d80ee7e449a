/*
 * Pre-sign-up view contract, adding nothing beyond ActivityProvider.
 */
package com.brarera.iqos.main.activities.pre_sign_up;

import com.brarera.iqos.presenter.ActivityProvider;

public interface PreSignUpView extends ActivityProvider {
}
