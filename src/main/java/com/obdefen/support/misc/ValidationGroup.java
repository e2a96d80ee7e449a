/*
 * Combines several validatable fields into one validity flag and acts as a field itself. Each
 * added field reports changes back to the group. The group then recomputes validity over all
 * non-null fields except those keyed "password" in any case, and passes the result to its own
 * listener.
 */
package com.obdefen.support.misc;

import com.obdefen.support.configurable.contracts.ValidatableField;
import com.obdefen.support.configurable.contracts.ValidationListener;

import java.util.ArrayList;

public class ValidationGroup implements ValidationListener, ValidatableField
{
    private ValidationListener mListener;

    private ArrayList<ValidatableField> mValidators;

    private boolean mValid;

    public ValidationGroup()
    {
        mValidators = new ArrayList<ValidatableField>();

        mValid = true;
    }

    public ArrayList<ValidatableField> getValidators()
    {
        return mValidators;
    }

    public void addValidator(ValidatableField validator)
    {
        mValidators.add(validator);

        // Only lowers the flag step by step; once it is false it stays false until a field change
        // triggers a full recompute.
        mValid = mValid && ("password".equalsIgnoreCase(validator.getKey()) || validator.isValid());

        validator.setValidationChangeListener(this);
    }

    @Override
    public boolean isValid()
    {
        return mValid;
    }

    public void reset()
    {
        // Fields added earlier keep this group as their listener, so their later changes recompute
        // over the new list.
        mValidators = new ArrayList<ValidatableField>();

        mValid = true;
    }

    @Override
    public String getKey()
    {
        return null;
    }

    @Override
    public Object getValue()
    {
        return null;
    }

    @Override
    public void setValidationChangeListener(ValidationListener listener)
    {
        mListener = listener;
    }

    @Override
    public void validationChanged(boolean isValid)
    {
        boolean valid = true;

        // the password field is not taken into account
        for(ValidatableField field : mValidators)
        {
            if(field != null) {
                if (!"password".equalsIgnoreCase(field.getKey())) {
                    if (!valid || !field.isValid()) {
                        valid = false;
                    }
                }
            }
        }

        // An empty list, or one holding only password fields, yields true.
        mValid = valid;

        if(mListener != null)
        {
            mListener.validationChanged(mValid);
        }
    }
}
