/*
 * A linear layout that builds a form from configuration. bindControl creates one child view for
 * each entry in the ITEMS lists of its control map, fills values from an optional KeyValueStore
 * and gathers validatable fields into a ValidationGroup. Edit texts get a focus listener that
 * hides the soft keyboard once no registered edit text holds focus. saveValues writes the current
 * values back to the store, and isValid and the validation listener report the group's state.
 * setData, setMap and setSource each rebuild the whole form, so setData changes map and store with
 * a single rebuild.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.obdefen.support.configurable.contracts.ConfigurableValue;
import com.obdefen.support.configurable.contracts.ValidatableField;
import com.obdefen.support.configurable.contracts.ValidationListener;
import com.obdefen.support.misc.ValidationGroup;
import com.google.gson.internal.LinkedTreeMap;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.main.forms.FormFactory;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContainerLinearLayout extends ConfigurableLinearLayout implements ValidatableField {

    private ValidationListener validationListener;
    private ValidationGroup screenValidator;
    private List<ConfigurableEditText> editTexts;
    private List<ConfigurableEditText> focusableEditTexts;
    private Map map;
    private KeyValueStore source;

    public ContainerLinearLayout(Context context) {
        super(context);
    }

    public ContainerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs when a registered edit text's focus changes. The keyboard stays up while any registered
     * edit text has focus, so moving between fields does not hide it.
     */
    private void hideKeyboard(View v, boolean hasFocus) {
        if (!hasFocus && !hasEditTextFocus()) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    private void registerEditText(ConfigurableEditText editText) {
        focusableEditTexts.add(editText);
        editText.setOnFocusChangeListener((v, hasFocus) -> hideKeyboard(v, hasFocus));
    }

    /**
     * Used for the fields inside a TextInputLayout. It fills a value, registers an edit text for
     * keyboard handling and adds a validator when a group exists.
     */
    private void bindView(Map map, View view) {
        if (view instanceof ConfigurableValue) {
            bindValue(map, (ConfigurableValue) view);
        }
        if (view instanceof ConfigurableEditText) {
            registerEditText((ConfigurableEditText) view);
        }
        if (view instanceof ValidatableField && screenValidator != null) {
            screenValidator.addValidator((ValidatableField) view);
        }
    }

    /**
     * A non-string key or a missing store sets the value to null, replacing whatever value the
     * view was created with.
     */
    private void bindValue(Map map, ConfigurableValue view) {
        Object key = map.get("key");
        view.setValue(key instanceof String && source != null ? source.getValue((String) key) : null);
    }

    private boolean hasEditTextFocus() {
        for (ConfigurableEditText editText : focusableEditTexts) {
            if (editText.hasFocus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the tree depth first and only adds validators. Values and focus listeners are not set
     * on nested views.
     */
    void bindChildren(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof ViewGroup) {
                bindChildren((ViewGroup) view);
            }
            if (view instanceof ValidatableField && screenValidator != null) {
                screenValidator.addValidator((ValidatableField) view);
            }
        }
    }

    public void setData(Map map, KeyValueStore source) {
        this.map = map;
        this.source = source;
        bindControl();
    }

    /**
     * True before any bind, since there is no group to check yet.
     */
    @Override
    public boolean isValid() {
        return screenValidator == null || screenValidator.isValid();
    }

    @Override
    public void bindControl() {
        // Cleared here and read at the end, so editTexts holds only the edit texts FormFactory
        // creates during this bind.
        FormFactory.clearEditTexts();

        // The same group object is reused across rebinds, reset rather than replaced.
        if (screenValidator == null) {
            screenValidator = new ValidationGroup();
        } else {
            screenValidator.reset();
        }

        super.bindControl();
        focusableEditTexts = new ArrayList<>();
        // connect map

        Map control;
        // A map set through setData or setMap takes priority over the configuration lookup.
        if (map == null) {
            control = ConfigManager.getInstance().getControlMap(getConfigParams());
        } else {
            control = map;
        }
        // remove existed views if the group was rebound
        removeAllViewsInLayout();
        // Children are removed even when the control has no ITEMS, which leaves the layout empty.
        // Visibility and invalidate are applied only when ITEMS exists.
        if (control != null && control.containsKey("ITEMS")) {
            LinkedTreeMap<String, Object> itemsMap = (LinkedTreeMap<String, Object>) ObjectUtils.toMap(control.get("ITEMS"));
            for (Map.Entry<String, Object> entry : itemsMap.entrySet()) {
                List<Map<String, Object>> maps = ObjectUtils.toMapList(entry.getValue());
                // cycle through each form view
                if (!maps.isEmpty()) {
                    for (Map<String, Object> viewMap : maps) {
                        // create the form view
                        View view = FormFactory.createView(getContext(), viewMap);
                        // A ConfigurableValue is filled only when a store is set. Otherwise a
                        // TextInputLayout is unwrapped, and its edit field and button are bound
                        // through bindView.
                        if (source != null && view instanceof ConfigurableValue) {
                            bindValue(viewMap, (ConfigurableValue) view);
                        } else if (view instanceof TextInputLayout) {
                            View editTextField = view.findViewById(R.id.edit_text_field);
                            if (editTextField != null) {
                                bindView(viewMap, editTextField);
                            }
                            View factoryButton = view.findViewById(R.id.factory_button);
                            if (factoryButton != null) {
                                bindView(viewMap, factoryButton);
                            }
                        }
                        // add view to the list if we get a view back from the createView call
                        if (view != null) {
                            addView(view);
                        }
                        // add validators to the view if it has them
                        if (view instanceof ViewGroup) {
                            // A TextInputLayout is also a ViewGroup, so its nested fields are
                            // walked here for validators as well.
                            bindChildren((ViewGroup) view);
                        } else if (view instanceof ValidatableField && screenValidator != null) {
                            screenValidator.addValidator((ValidatableField) view);
                        }
                        if (view instanceof ConfigurableEditText) {
                            // add on focus change handler for this editText
                            registerEditText((ConfigurableEditText) view);
                        }
                    }
                }
            }
            // set the container visibility and refresh the container's view
            setVisibility(View.VISIBLE);
            invalidate();
        }

        // get the edit fields created by the form factory
        editTexts = FormFactory.getEditTexts();
    }

    /**
     * Only direct children are visited. A TextInputLayout is unwrapped to its edit field, or to
     * its button when it has one, since the button is checked last. Nothing is saved without a
     * store.
     */
    public void saveValues() {
        if (source != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);

                if (view instanceof TextInputLayout) {
                    View wrapper = view;
                    if (wrapper.findViewById(R.id.edit_text_field) != null) {
                        view = wrapper.findViewById(R.id.edit_text_field);
                    }
                    if (wrapper.findViewById(R.id.factory_button) != null) {
                        view = wrapper.findViewById(R.id.factory_button);
                    }
                }

                if (view instanceof ConfigurableValue) {
                    ConfigurableValue value = (ConfigurableValue) view;
                    String key = value.getKey();
                    if (key != null) {
                        source.setValue(key, value.getValue());
                    }
                }
            }
        }
    }

    public Map getControlMap() {
        return ConfigManager.getInstance().getControlMap(getConfigParams());
    }

    @Override
    public String getKey() {
        return null;
    }

    /**
     * Unlike saveValues, this does not unwrap TextInputLayout wrappers, so only direct children
     * that are themselves ConfigurableValue are included.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ConfigurableValue) {
                ConfigurableValue value = (ConfigurableValue) view;
                String key = value.getKey();
                if (key != null) {
                    map.put(key, value.getValue());
                }
            }
        }
        return map;
    }

    public ValidationGroup getScreenValidator() {
        return screenValidator;
    }

    public KeyValueStore getSource() {
        return source;
    }

    @Override
    public Object getValue() {
        return null;
    }

    /**
     * Requires an earlier bindControl, because it reads the validation group, and each keyed field
     * must return a non-null value for toString.
     */
    public Map<String, String> getValuesMap() {

        Map<String, String> map = new HashMap<>();

        for (ValidatableField field : screenValidator.getValidators()) {
            String key = field.getKey();

            if (key != null) {
                map.put(key, field.getValue().toString());
            }
        }

        return map;
    }

    @Override
    public void setMap(Map map) {
        this.map = map;
        bindControl();
    }

    public void setSource(KeyValueStore source) {
        this.source = source;
        bindControl();
    }

    @Override
    public void setValidationChangeListener(ValidationListener validationListener) {

        // Needs bindControl to have created the group. A null listener is ignored, and a new
        // listener is told the current state at once.
        if (validationListener != null) {
            this.validationListener = validationListener;
            screenValidator.setValidationChangeListener(validationListener);
            // notify the listener of the current validation state
            this.validationListener.validationChanged(screenValidator.isValid());
        }
    }
}
