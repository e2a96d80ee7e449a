/*
 * Contract for filling the questions screen from a bundle of arguments.
 */
package com.brarera.iqos.main.fragments.faq.questions;

import android.os.Bundle;

public interface FaqQuestionsPresenter {

  void loadQuestions(Bundle args);
}
