package com.brarera.iqos.main.fragments.question;

import com.brarera.iqos.presenter.ViewContract;

/**
 * Interface of view
 */
public interface QuestionScreen extends ViewContract {
}
