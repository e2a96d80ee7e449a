/*
 * Hosts an edit text that takes its binding, mandatory flag, error text and style from a
 * configuration map, and tracks whether its current text is valid. The constructors read XML
 * attributes into the fields that getConfigParams reports. initialize runs right away unless lazy
 * loading is set; otherwise setMap or setSection must start it. After initialize, each edit, each
 * loss of focus and each setValue call goes through updateValidationState. That method tells both
 * listeners the result, shows or hides the error on an enclosing TextInputLayout, and refreshes
 * the drawable state so the Valid attribute reaches state-list drawables.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;

import com.obdefen.support.loader.ViewImageLoader;
import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.obdefen.support.configurable.contracts.ConfigurableValue;
import com.obdefen.support.configurable.contracts.NinePatchProvider;
import com.obdefen.support.configurable.contracts.ValidationListener;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.resources.ConfigurableStyleables;
import com.brarera.iqos.views.LinedEditText;
import com.brarera.store.PMIAPPM05578.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigurableEditText extends AppCompatEditText
        implements ConfigurableElement, ConfigurableValue, NinePatchProvider {
    private static final String TAG = ConfigurableEditText.class.getSimpleName();
    private String section;
    /**
     * Starts true in every constructor and is recomputed by updateValidationState and
     * setIsMandatory; onCreateDrawableState reads it.
     */
    private boolean valid;
    private boolean mandatory;
    private ValidationListener validationChangeListener;
    private ValidationListener validationChangeListenerParent;
    private int[] ninePatchData;
    /**
     * Merged into the drawable state when the text is valid or empty, so selectors can style on
     * the custom Valid attribute.
     */
    private static final int[] VALID_STATE_SET = {R.attr.Valid};
    private String validationRegexp;
    /**
     * Fetched from ConfigManager when still null, both in initialize and in the text watcher;
     * setMap replaces it and reruns initialize.
     */
    protected Map controlMap;
    /**
     * Set only by initialize, and only when the map has error_text, or by updateInputLayout; while
     * it is null, updateErrorDisplay does nothing.
     */
    private TextInputLayout inputLayout;
    /**
     * The error_text sub-map; its "text" entry is a key that showError resolves through
     * ConfigManager.getText.
     */
    private Map errorTextMap;
    private String initialTextValue;
    private boolean textUpperCase;
    private String controlId;
    private String hintTextKey;
    private boolean synchronous;
    private boolean lazyLoad;
    private boolean reversed;

    public ConfigurableEditText(Context context) {
        super(context);
        valid = true;
    }

    public ConfigurableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        valid = true;

        // Layout previews skip the configuration lookups, leaving only the default valid state.
        if (!isInEditMode()) {
            readAttributes(context, attrs);
            // With lazyLoad set, the view stays unbound until setMap or setSection calls
            // initialize.
            if (!lazyLoad) {
                initialize();
            }
        }
    }

    public ConfigurableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        valid = true;

        if (!isInEditMode()) {
            readAttributes(context, attrs);
            if (!lazyLoad) {
                initialize();
            }
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ConfigurableStyleables.ConfigurableEditText);
        // getIndexCount covers only attributes present in the XML, so absent ones keep their Java
        // defaults; for example, synchronous stays false and the true passed to getBoolean is not
        // used.
        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    controlId = typedArray.getString(attr);
                    break;
                case 3:
                    section = typedArray.getString(attr);
                    break;
                case 4:
                    synchronous = typedArray.getBoolean(attr, true);
                    break;
                case 5:
                    setTextUpperCase(typedArray.getBoolean(attr, false));
                    break;
                case 2:
                    int resource = typedArray.getResourceId(attr, 0);
                    // A resource id of 0 means no array reference, so ninePatchData stays null.
                    if (resource != 0) {
                        ninePatchData = getResources().getIntArray(resource);
                    }
                    break;
                case 1:
                    lazyLoad = typedArray.getBoolean(attr, false);
                    break;
            }
        }
        // The TypedArray must be recycled only after every value has been read from it.
        typedArray.recycle();
    }

    private boolean matchesRegexp(String regexp) {
        String value = getText().toString();
        // Multi-line inputs compile with DOTALL so '.' also matches line breaks; for example ".+"
        // matches "a\nb" only on this path. Both paths require the whole text to match.
        if ((getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
            Pattern pattern = Pattern.compile(regexp, Pattern.DOTALL);
            Matcher matcher = pattern.matcher(value);
            return matcher.matches();
        }
        return value.matches(regexp);
    }

    private void updateValidationState() {
        // Only a mandatory field with text is checked against the regexp, and a null regexp
        // accepts any text. A mandatory empty field is invalid, and a non-mandatory field is
        // always valid. Example: with regexp "\\d{4}" and text "12a4", a mandatory field is
        // invalid and an optional one is valid.
        if (mandatory && getText().length() > 0) {
            valid = (validationRegexp == null) || matchesRegexp(validationRegexp);
        } else {
            valid = !mandatory;
        }
        // Listeners are notified on every call, even when the result has not changed.
        if (validationChangeListener != null) {
            validationChangeListener.validationChanged(valid);
        }
        if (validationChangeListenerParent != null) {
            validationChangeListenerParent.validationChanged(valid);
        }
        updateErrorDisplay();
        // Makes Android call onCreateDrawableState again, so the Valid state follows the new
        // result.
        refreshDrawableState();
    }

    private void applyHint() {
        // The hint comes from ConfigManager by key; setHintTextKey only stores the key, so it must
        // be called before initialize to take effect.
        if (hintTextKey != null) {
            String hintText = ConfigManager.getInstance().getText(hintTextKey);
            setHint(hintText);
        }
    }

    /**
     * The error is disabled only when both arguments are non-null and inputLayout.isErrorEnabled() is true.
     * Exceptions are logged and not rethrown.
     */
    public void clearErrorState(TextInputLayout inputLayout, Map controlMap) {
        if ((inputLayout != null) && (controlMap != null)) {
            if (inputLayout.isErrorEnabled()) {
                try {
                    inputLayout.setErrorEnabled(false);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void showError(TextInputLayout inputLayout) {
        // Both the layout and the error_text map are needed to show a message; if the "text" entry
        // is not a String, the error is enabled with no message.
        if ((inputLayout != null) && (errorTextMap != null)) {
            //display icon and string
            try {
                inputLayout.setErrorEnabled(true);

                Object errorText = errorTextMap.get("text");
                if (errorText instanceof String) {
                    String errorString = ConfigManager.getInstance().getText((String) errorText);
                    inputLayout.setError(errorString);
                }

                // Removes any color filter from the background while the error is shown.
                Drawable background = getBackground();
                if (background != null) {
                    background.clearColorFilter();
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }


        // Runs even without an input layout: the error_image entry is resolved to a URL and loaded
        // into this view, and a big_input control also flags its LinedEditText as having errors.
        if (controlMap != null) {
            Object image = controlMap.get("error_image");
            Object clazz = controlMap.get("type");

            if (image instanceof String) {
                String imageUrl = ConfigManager.getInstance().getImage((String) image);
                if (imageUrl != null) {
                    new ViewImageLoader(this, imageUrl).run();
                }
            }

            if ("big_input".equals(clazz)) {
                if (this instanceof LinedEditText) {
                    ((LinedEditText) this).setHasErrors(true);
                }
            }
        }
        // Forces a redraw so the new image or error flag appears.
        invalidate();
    }

    public String getInitialTextValue() {
        return initialTextValue;
    }

    public void hideError(TextInputLayout inputLayout) {

        // The reverse of showError: it disables the layout error, then restores the normal "image"
        // entry and clears the big_input error flag.
        if ((inputLayout != null) && inputLayout.isErrorEnabled()) {
            try {
                inputLayout.setErrorEnabled(false);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            // Clears the message even if disabling the error threw above.
            inputLayout.setError(null);
        }

        if (controlMap != null) {

            Object image = controlMap.get("image");

            Object clazz = controlMap.get("type");

            if (image instanceof String) {
                String imageUrl = ConfigManager.getInstance().getImage((String) image);
                if (imageUrl != null) {
                    new ViewImageLoader(this, imageUrl).run();
                }
            }

            if ("big_input".equals(clazz)) {
                if (this instanceof LinedEditText) {
                    ((LinedEditText) this).setHasErrors(false);
                }
            }
        }

        invalidate();
    }

    /**
     * Lets callers attach the layout later, because the grandparent check in initialize only
     * succeeds once the view already has a parent.
     */
    public void updateInputLayout() {
        // TextInputLayout wraps its edit text in an inner frame, which is why the grandparent is
        // checked.
        if (getParent() != null && (getParent().getParent() instanceof TextInputLayout)) {
            this.inputLayout = (TextInputLayout) getParent().getParent();
        }
    }

    public void initialize() {
        // A map passed through setMap is kept; a lookup is made only when no map is held.
        if (controlMap == null) {
            controlMap = ConfigManager.getInstance().getControlMap(getConfigParams());
        }

        ConfigManager.getInstance().bindView(this, controlMap, getConfigParams());
        // The watcher applies style spans and revalidates after each text change.
        addTextChangedListener(new ValidationTextWatcher());

        if (controlMap != null) {
            // The flag is applied only when the entry is a real Boolean; setIsMandatory also sets
            // valid from the current text length.
            if (controlMap.containsKey("mandatory")) {
                Object mandatory = controlMap.get("mandatory");
                if (mandatory instanceof Boolean) {
                    setIsMandatory((Boolean) mandatory);
                }
            }
        }

        if (getParent() != null && (getParent().getParent() instanceof TextInputLayout)) {
            if (controlMap != null && controlMap.containsKey("error_text")) {
                inputLayout = (TextInputLayout) getParent().getParent();
                // The error is enabled here and then disabled again by clearErrorState when
                // error_text is a Map, so only a non-Map value leaves it enabled.
                inputLayout.setErrorEnabled(true);

                Object errorText = controlMap.get("error_text");
                if (errorText instanceof Map) {
                    errorTextMap = (Map) errorText;
                    clearErrorState(inputLayout, errorTextMap);
                }
            }
        }

        // Validation runs before the initial value is recorded, so listeners learn the starting
        // state.
        updateValidationState();

        // Snapshot of the bound text that callers can read back through getInitialTextValue.
        initialTextValue = getValue();

        // textUpperCase must be set before initialize. AllCaps is appended after the existing
        // filters, so a length limit already set still applies.
        if (isTextUpperCase()) {
            InputFilter[] filters = getFilters();

            InputFilter[] newFilters = new InputFilter[filters.length + 1];

            System.arraycopy(filters, 0, newFilters, 0, filters.length);
            newFilters[filters.length] = new InputFilter.AllCaps();
            setFilters(newFilters);
        }

        applyHint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // A field is also validated when the user leaves it, not only while typing.
        if (!focused) {
            updateValidationState();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one slot so mergeDrawableStates has room for the Valid state.
        int OFFSET_STATES = 1;
        final int[] drawableState = super.onCreateDrawableState(extraSpace + OFFSET_STATES);
        // Empty text counts as Valid for drawing, so an untouched mandatory field is not drawn as
        // an error. When the view copies its parent's state, its own state is not added.
        if (valid || ((getText() != null) && (getText().length() == 0))) {
            if (!isDuplicateParentStateEnabled())
                mergeDrawableStates(drawableState, VALID_STATE_SET);
        }
        return drawableState;
    }

    public void setInvalidColor(String colorString) {
        int color = Color.parseColor(colorString);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);

        float mBorderWidth = getResources().getDimensionPixelSize(R.dimen.ep_border);
        paint.setStrokeWidth(mBorderWidth);
    }

    /**
     * Turning mandatory off leaves valid unchanged until the next updateValidationState, and no
     * listener is notified here.
     */
    public void setIsMandatory(boolean mandatory) {
        this.mandatory = mandatory;
        if (mandatory) {
            valid = getText().length() != 0;
        }
    }

    public void setMap(Map map) {
        controlMap = map;
        initialize();
    }

    @Override
    public void setValidationChangeListener(ValidationListener listener) {
        validationChangeListener = listener;
    }

    public void setValidationChangeListenerParent(ValidationListener listener) {
        validationChangeListenerParent = listener;
    }

    /**
     * The new regexp is not applied until the next edit, focus loss or setValue.
     */
    public void setValidationRegexp(String regexp) {
        validationRegexp = regexp;
    }

    private class ValidationTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            // Style spans are applied only to non-empty text, but validation below runs in every
            // case, including when the field is cleared.
            if (editable.length() > 0) {
                if (controlMap == null) {
                    controlMap = ConfigManager.getInstance().getControlMap(getConfigParams());
                }
                String styleName = null;
                if (controlMap != null) {
                    // The control map's "style" entry names the spans to apply to the editable.
                    styleName = ObjectUtils.castTo(controlMap.get("style"), String.class);
                }

                if (styleName != null) {
                    ConfigManager.getInstance().applyStyleSpans(styleName, editable);
                }

            }

            updateValidationState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public boolean isTextUpperCase() {
        return textUpperCase;
    }

    public void setTextUpperCase(boolean textUpperCase) {
        this.textUpperCase = textUpperCase;
    }

    public void updateErrorDisplay() {
        // Only mandatory fields with a known input layout change their error display.
        if (inputLayout != null && isMandatory()) {
            if (isValid()) {
                hideError(inputLayout);
            } else {
                showError(inputLayout);
            }
        }
    }

    @Override
    public void setValue(Object value) {
        // The value must be a String or null; any other type throws ClassCastException. setText
        // already triggers the watcher, so validation runs twice here.
        setText((String) value);
        updateValidationState();
    }

    @Override
    public String getValue() {
        return getText().toString();
    }

    public String getValidationRegexp() {
        return validationRegexp;
    }

    @Override
    public int[] getNinePatchData() {
        return ninePatchData;
    }

    @Override
    public void setSection(String section) {
        this.section = section;
        // A new section reruns the whole initialize sequence.
        initialize();
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    public String getKey() {
        // Requires controlMap to be set, either by initialize or by setMap; otherwise this throws
        // NullPointerException.
        return (String) controlMap.get("key");
    }

    @Override
    public HashMap<String, String> getConfigParams() {
        // A fresh map is built on each call, and unset attributes appear as null values;
        // ConfigManager uses these keys for lookups.
        HashMap<String, String> map = new HashMap<>();
        map.put("controlId", controlId);
        map.put("section", section);
        map.put("synchronous", Boolean.toString(synchronous));

        return map;
    }

    public void setHintTextKey(String key) {
        hintTextKey = key;
    }

    @Override
    public void setReversed(Boolean reversed) {
        if (reversed != null) {
            this.reversed = reversed;
        }
    }
}
