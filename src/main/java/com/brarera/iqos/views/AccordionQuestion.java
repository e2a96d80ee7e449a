/*
 * A checkable configurable button with no behavior of its own; its three constructors forward
 * context, attributes and default style unchanged to CheckableConfigurableButton.
 */
package com.brarera.iqos.views;

import android.content.Context;
import android.util.AttributeSet;

import com.obdefen.support.configurable.views.CheckableConfigurableButton;

public class AccordionQuestion extends CheckableConfigurableButton {
    public AccordionQuestion(Context context) {
        super(context);
    }

    public AccordionQuestion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccordionQuestion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
