package com.brarera.iqos.main.fragments.legalstatements;

import com.brarera.iqos.main.fragments.terms.AcceptedTermsFragment;

/**
 * Every legal statement the consumer accepted (terms, privacy notice...), fetched from the
 * consumer service: the accepted-terms screen with no document key.
 */
public class LegalStatementsFragment extends AcceptedTermsFragment {

    public LegalStatementsFragment() {
        screenName = "LEGAL_STATEMENTS";
    }
}
