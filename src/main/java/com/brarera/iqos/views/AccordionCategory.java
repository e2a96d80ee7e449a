/*
 * A checkable configurable button that adds only its three pass-through constructors to
 * CheckableConfigurableButton, plus an override of the section it reports.
 */
package com.brarera.iqos.views;

import android.content.Context;
import android.util.AttributeSet;

import com.obdefen.support.configurable.views.CheckableConfigurableButton;

public class AccordionCategory extends CheckableConfigurableButton{
    public AccordionCategory(Context context) {
        super(context);
    }

    public AccordionCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccordionCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always returns null, so this button reports no config section whatever its attributes hold.
     */
    @Override
    public String getSection() {
        return null;
    }
}
