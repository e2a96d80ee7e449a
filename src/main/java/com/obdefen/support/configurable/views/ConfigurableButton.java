/*
 * Button whose look, text, images and validation come from a configuration map that ConfigManager
 * looks up from the control id, section and synchronous flag read from layout attributes.
 * Construction reads attributes and, unless deferred, runs applyConfiguration, which caches the
 * map, binds the view, installs a text watcher and styles an enclosing TextInputLayout's error
 * view. Each text change then runs validate, which notifies the listener and, for mandatory fields
 * inside such a layout, shows or hides the error and swaps between the map's error and normal
 * images. setValue and setTextSaveStyle send new text back through the map, so the configured
 * styling is reapplied.
 */
package com.obdefen.support.configurable.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.obdefen.support.configurable.contracts.ConfigurableValue;
import com.obdefen.support.configurable.contracts.NinePatchProvider;
import com.obdefen.support.configurable.contracts.StyledTextTarget;
import com.obdefen.support.configurable.contracts.ValidatableField;
import com.obdefen.support.configurable.contracts.ValidationListener;
import com.obdefen.support.loader.ViewImageLoader;
import com.brarera.iqos.R;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.model.TextStyle;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ConfigurableButton extends android.support.v7.widget.AppCompatButton
        implements ConfigurableElement, ConfigurableValue, NinePatchProvider,
        ValidatableField, StyledTextTarget {
    private static final String TAG = ConfigurableButton.class.getSimpleName();
    private String section;
    private DateTimeFormatter dateFormatter;
    private boolean valid;
    private boolean mandatory;

    /**
     * Pixel sizes from attributes, already scaled. They are applied in onAttachedToWindow only
     * when positive; the default 0 leaves the layout's own size.
     */
    private float fixedWidth;
    private float fixedHeight;

    private int[] ninePatchData;
    /**
     * Control configuration. The keys read here are date_format, error_image, image, mandatory,
     * error_text, key and text.
     */
    private Map<String, Object> map;
    /**
     * Raw value from setValue. getValue prefers it over the displayed text.
     */
    private Object value;

    private Drawable compoundDrawable;
    private Drawable backgroundDrawable;
    private ColorStateList textColors;
    private ValidationListener validationListener;
    private TextWatcher validationWatcher;

    private String controlId;
    private boolean synchronous;
    /**
     * When true, the constructors skip applyConfiguration, so setMap or applyConfiguration must be
     * called later. The one-argument constructor reads no attributes, so it always configures.
     */
    protected boolean deferSetup;
    private boolean reversed = false;

    /**
     * The map under error_text, kept only when the parent is a TextInputLayout at configure time.
     */
    private Map errorTextMap;
    private TextInputLayout errorLayout;

    public ConfigurableButton(Context context) {
        super(context);
        // Default pattern of month/day/two-digit year. A String date_format in the map replaces
        // it.
        dateFormatter = DateTimeFormat.forPattern("MM/dd/yy");

        if (!deferSetup) applyConfiguration();
    }

    public ConfigurableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dateFormatter = DateTimeFormat.forPattern("MM/dd/yy");

        // In the layout editor no attributes are read, so deferSetup stays false and configuration
        // still runs.
        if (!isInEditMode()) readAttributes(context, attrs);
        if (!deferSetup) applyConfiguration();
    }

    public ConfigurableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dateFormatter = DateTimeFormat.forPattern("MM/dd/yy");

        if (!isInEditMode()) readAttributes(context, attrs);
        if (!deferSetup) applyConfiguration();
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ConfigurableButton);
        int N = attributes.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = attributes.getIndex(i);
            // Cases are attribute indexes of the ConfigurableButton styleable; any index without a
            // case is ignored.
            switch (attr) {
                case 0:
                    ColorStateList colors = attributes.getColorStateList(attr);
                    this.textColors = colors;
                    break;

                case 1:
                    this.backgroundDrawable = attributes.getDrawable(attr);
                    break;

                case 2:
                    this.compoundDrawable = attributes.getDrawable(attr);
                    break;

                case 3:
                    controlId = attributes.getString(attr);
                    break;

                case 4:
                    fixedHeight = attributes.getDimension(attr, -1);
                    // Worked example: a 40px dimension with a TextStyle scale factor of 2.25
                    // becomes 40 × 1.5 = 60px.
                    fixedHeight *= Math.sqrt(TextStyle.getScaleFactor());
                    break;

                case 10:
                    fixedWidth = attributes.getDimension(attr, -1);
                    fixedWidth *= Math.sqrt(TextStyle.getScaleFactor());

                    break;

                case 5:
                    deferSetup = attributes.getBoolean(attr, false);
                    break;

                case 6:
                    int idResource = attributes.getResourceId(attr, 0);
                    // A resource id of 0 means no array was given, so ninePatchData stays null.
                    if (idResource != 0) ninePatchData = getResources().getIntArray(idResource);
                    break;

                case 8:
                    section = attributes.getString(attr);
                    break;

                case 9:
                    synchronous = attributes.getBoolean(attr, true);
                    break;
            }
        }
        attributes.recycle();
    }


    /**
     * Only a String date_format replaces the formatter; anything else keeps the current one.
     */
    private void applyDateFormat() {
        if (map == null) return;

        Object dateFormat = map.get("date_format");
        if (dateFormat instanceof String) {
            dateFormatter = DateTimeFormat.forPattern((String) dateFormat);
        }
    }


    @SuppressLint("NewApi")
    public void showError(TextInputLayout textInputLayout) {

        // Error text is shown only when the layout has errors enabled and an error_text map was
        // captured by applyConfiguration.
        if (textInputLayout != null && textInputLayout.isErrorEnabled() && this.errorTextMap != null) {
            try {
                // The error view is not exposed by TextInputLayout, so it is read via reflection.
                Field mErrorView = TextInputLayout.class.getDeclaredField("mErrorView");
                mErrorView.setAccessible(true);

                TextView textView = (TextView) mErrorView.get(textInputLayout);
                Object text = errorTextMap.get("text");
                textView.setVisibility(View.VISIBLE);
                textView.setGravity(Gravity.START);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

                }
                // The map's text entry is a key, resolved to display text through ConfigManager.
                if (text instanceof String) {
                    textInputLayout.setError(ConfigManager.getInstance().getText((String) text));
                }

                Drawable background = getBackground();
                if (background != null) {
                    background.clearColorFilter();
                }
            } catch (Exception ex) {
                Log.e(TAG, "", ex);
            }
        }

        // The error look uses the map's error_image key. hideError switches back using the image
        // key.
        if (this.map != null) {
            Object errorId = map.get("error_image");
            if (errorId instanceof String) {
                String image = ConfigManager.getInstance().getImage((String) errorId);
                if (image != null) new ViewImageLoader(this, image).run();
            }
        }
    }

    @SuppressLint("NewApi")
    public void styleErrorView(TextInputLayout textInputLayout, Map map) {
        // The error view starts hidden, is stretched to the full width and gets the text and
        // images of the error_text map.
        if (textInputLayout != null && map != null && textInputLayout.isErrorEnabled()) {
            try {
                Field mErrorView = TextInputLayout.class.getDeclaredField("mErrorView");
                mErrorView.setAccessible(true);

                TextView textView = (TextView) mErrorView.get(textInputLayout);
                textView.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                textView.setLayoutParams(layoutParams);

                ConfigManager.getInstance().applyTextAndImage(textView, map);


            } catch (Exception ex) {
                Log.e(TAG, "", ex);
            }
        }
    }

    @SuppressLint("NewApi")
    public void hideError(TextInputLayout textInputLayout) {
        if (textInputLayout != null && textInputLayout.isErrorEnabled()) {
            try {
                Field mErrorView = TextInputLayout.class.getDeclaredField("mErrorView");
                mErrorView.setAccessible(true);
                TextView textView = (TextView) mErrorView.get(textInputLayout);
                textView.setVisibility(View.GONE);


            } catch (Exception ex) {
                Log.e(TAG, "", ex);
            }
            // Runs even if the reflection above failed, because it sits outside the try.
            textInputLayout.setError(null);
        }

        if (this.map != null) {
            Object errorId = map.get("image");
            if (errorId instanceof String) {
                String image = ConfigManager.getInstance().getImage((String) errorId);
                if (image != null) new ViewImageLoader(this, image).run();
            }
        }
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    public void applyConfiguration() {
        if (map == null) {
            map = ConfigManager.getInstance().getControlMap(getConfigParams());
        }

        applyDateFormat();

        ConfigManager.getInstance().bindView(this, map, getConfigParams());

        // The watcher is created only once, so repeated setMap, setSection or setTextSaveStyle
        // calls do not stack listeners.
        if (validationWatcher == null) {
        validationWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validate();
            }
        };
        addTextChangedListener(validationWatcher);
        }

        // Only a Boolean mandatory entry is honoured; other types leave the flag as it is.
        if (map != null && map.containsKey("mandatory")) {
            Object mandatory = map.get("mandatory");
            if (mandatory instanceof Boolean) {
                this.setIsMandatory((Boolean) mandatory);
            }
        }

        // The parent is checked only at configure time. attachErrorLayout can link a layout later,
        // but it does not capture the error text map.
        if (this.getParent() != null && this.getParent() instanceof TextInputLayout && map != null && map.containsKey("error_text")) {
            this.errorLayout = (TextInputLayout) this.getParent();
            errorLayout.setErrorEnabled(true);
            Object errorText = map.get("error_text");
            if (errorText instanceof Map) {
                this.errorTextMap = (Map) errorText;
                styleErrorView(this.errorLayout, this.errorTextMap);
            }
        }


        if (backgroundDrawable != null) {
            // setBackground needs API 16 or later; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(backgroundDrawable);
            } else {
                setBackgroundDrawable(backgroundDrawable);
            }
        }

        // Passing null for the other sides clears any left, right or bottom drawables on each
        // configuration.
        setCompoundDrawablesWithIntrinsicBounds(null, compoundDrawable, null, null);

        if (textColors != null) {
            setTextColor(textColors);
        }

        // Runs last so that validity and the error visuals reflect the new mandatory flag and
        // text.
        validate();
    }

    public void validate() {
        // Examples: empty text with mandatory gives false, empty text without mandatory gives
        // true, and "a" gives true. The listener is told on every run, not only when validity
        // flips.
        this.valid = this.getText().length() > 0 || !this.mandatory;
        if (validationListener != null) validationListener.validationChanged(this.valid);
        this.refreshErrorState();
    }

    public boolean isMandatory() {
        return this.mandatory;
    }

    public void refreshErrorState() {
        // Only mandatory fields inside an error layout show or hide errors.
        if (this.errorLayout != null && this.isMandatory()) {
            if (this.isValid()) this.hideError(errorLayout);
            else this.showError(errorLayout);
        }
    }

    public void attachErrorLayout() {
        if (this.getParent() != null && this.getParent() instanceof TextInputLayout) {
            this.errorLayout = (TextInputLayout) this.getParent();
        }
    }


    @Override
    public String getKey() {
        // Needs a non-null map, and a key entry that is a String or absent.
        return (String) map.get("key");
    }

    public Map<String, Object> getMap() {
        return this.map;
    }

    @Override
    public int[] getNinePatchData() {
        return ninePatchData;
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    public Object getValue() {

        // A Date given to setValue is stored as a DateTime, so that is what is returned.
        if (value != null) return value;
        else return this.getText().toString();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Assumes layout params are present once attached.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (fixedWidth > 0.0f) layoutParams.width = (int) fixedWidth;
        if (fixedHeight > 0.0f) layoutParams.height = (int) fixedHeight;
        this.setLayoutParams(layoutParams);
    }

    public void setIsMandatory(boolean mandatory) {
        // This can only lower validity, and only for empty text. It neither notifies nor refreshes
        // errors; validate does that.
        this.mandatory = mandatory;
        if (this.getText().length() == 0) {
            if (mandatory) valid = false;
        }
    }

    public void setMap(Map map) {
        this.map = map;
        applyConfiguration();
    }

    public void setMapWithoutSetUp(Map map) {
        // Stores the map without binding; the next applyConfiguration uses it.
        this.map = map;
    }

    @Override
    public void setReversed(Boolean reversed) {
        if (reversed != null) this.reversed = reversed;
    }

    @Override
    public void setSection(String section) {
        this.section = section;
        // Clearing the map forces a fresh lookup with the new section.
        this.map = null;
        applyConfiguration();
    }

    public void setTextByKey(@NonNull String key) {
        CharSequence text = ConfigManager.getInstance().getText(key);
        setTextSaveStyle(text);
    }

    @Override
    public void setTextSaveStyle(CharSequence charSequence) {
        if (this.map == null) {
            this.map = ConfigManager.getInstance().getControlMap(getConfigParams());
        }
        // With no map from configuration, the text is set plainly.
        if (this.map == null) super.setText(charSequence);
        else {
            // The map is copied before text is put in, so the map it was obtained from is not
            // changed. applyConfiguration then binds again with the updated map.
            this.map = new HashMap<>(map);
            map.put("text", charSequence);
            applyConfiguration();
        }
    }

    @Override
    public void setValidationChangeListener(ValidationListener listener) {
        validationListener = listener;
    }

    @Override
    public void setValue(Object value) {
        // Stored before the type check, so an unsupported type is still returned by getValue even
        // though the text stays unchanged.
        this.value = value;
        String strValue;

        if (value instanceof String) {
            strValue = (String) value;
        } else if (value instanceof Date) {
            // A Date is converted to a DateTime and formatted with the current date format.
            this.value = new DateTime(value);
            strValue = this.dateFormatter.print((DateTime) this.value);
        } else if (value instanceof DateTime) {
            strValue = this.dateFormatter.print((DateTime) value);
        } else {
            return;
        }

        this.setTextSaveStyle(strValue);
    }

    @Override
    public HashMap<String, String> getConfigParams() {
        // A fresh map is built on each call. synchronous is "false" unless the attribute says
        // otherwise, because the field defaults to false.
        HashMap<String, String> params = new HashMap<>();
        params.put("controlId", controlId);

        params.put("section", section);
        params.put("synchronous", Boolean.toString(synchronous));
        return params;
    }
}
