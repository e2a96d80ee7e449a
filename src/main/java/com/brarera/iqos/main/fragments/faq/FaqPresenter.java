/*
 * Contract for loading the FAQ category grid and asking for its health-warning footer.
 */
package com.brarera.iqos.main.fragments.faq;

public interface FaqPresenter {
  void loadContent();

  void showFooter();
}
