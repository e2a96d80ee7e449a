// Stand-in for Places compat's AutocompletePrediction: a frozen prediction with its texts.
package com.google.android.libraries.places.compat;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

public final class AutocompletePrediction implements Freezable<AutocompletePrediction> {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getPrimaryText(CharacterStyle style) {
        return styled(primaryText, style);
    }

    public CharSequence getSecondaryText(CharacterStyle style) {
        return styled(secondaryText, style);
    }

    private static CharSequence styled(String text, CharacterStyle style) {
        SpannableString spannable = new SpannableString(text);
        // Styles the whole text, unlike the Places API, which styles only the parts that match the
        // query.
        if (style != null && !text.isEmpty()) {
            spannable.setSpan(CharacterStyle.wrap(style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public AutocompletePrediction freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }
}
