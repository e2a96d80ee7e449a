/*
 * A text view with no behavior of its own: each of its three constructors hands its arguments
 * straight to AppCompatTextView, so layouts can declare and style it under this type.
 */
package com.brarera.iqos.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class AccordionAnswer extends AppCompatTextView {
    public AccordionAnswer(Context context) {
        super(context);
    }

    public AccordionAnswer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccordionAnswer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
