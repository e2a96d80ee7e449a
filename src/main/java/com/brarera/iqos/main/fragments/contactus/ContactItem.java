/*
 * Holds one contact entry: its channel type, display title, and an in-app link and a browser link.
 * ContactType.createIntent tries getTargetUrl first and uses getBrowserUrl as its fallback.
 */
package com.brarera.iqos.main.fragments.contactus;

public class ContactItem {

    private ContactType type;
    private String title;
    private String browserUrl;
    private String inAppUrl;

    /**
     * The parameter order is title, inAppUrl, browserUrl, type, which differs from the order of
     * the fields.
     */
    public ContactItem(final String title, final String inAppUrl, final String browserUrl, final ContactType type) {
        this.title = title;
        this.browserUrl = browserUrl;
        this.inAppUrl = inAppUrl;
        this.type = type;
    }

    public ContactType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    // Prefers the in-app link and falls back to the browser link.
    public String getTargetUrl() {
        return inAppUrl != null ? inAppUrl : browserUrl;
    }

    public String getBrowserUrl() {
        return browserUrl;
    }
}
