/*
 * Collects a serial number typed one character per cell, across rows of single-character EditTexts
 * inflated into this view. Typing moves focus forward and backspace clears a cell and steps back.
 * Each edit rebuilds the value from all cells in row order, checks it against the configured
 * mandatory flag and regular expression, recolors the cells and notifies the validation listener.
 * Configuration comes from ConfigManager keyed by control id and section, and initLayout inflates
 * the cells before loading it.
 */
package com.brarera.iqos.views.serial_number_input;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.obdefen.support.configurable.contracts.ValidatableField;
import com.obdefen.support.configurable.contracts.ValidationListener;
import com.brarera.iqos.resources.ConfigurableStyleables;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.config.model.TextStyle;
import com.brarera.iqos.views.input.KeyListener;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerialNumberInput extends LinearLayout
		implements TextWatcher, TextView.OnEditorActionListener, ConfigurableElement, ValidatableField {

	/**
	 * State set merged into the drawable state while the value is valid, so background selectors
	 * can style that case.
	 */
	private static final int[] VALID_STATE_ATTRS;
	static {
		VALID_STATE_ATTRS = new int[]{ R.attr.Valid };
	}

	private String controlId, section;

	/**
	 * Configuration map from ConfigManager; when it is null, loadConfiguration leaves mandatory,
	 * regex and styles as they were.
	 */
	private Map attributes;
	private ValidationListener validationListener;
	private boolean mandatory;
	private boolean valid;
	private String validationRegexp;
	private KeyListener keyboardActionListener;
	private String style;
	private String errorStyle;
	/**
	 * Cells gathered by applyStyles, read only by hasFocusedInput.
	 */
	private List<EditText> inputs = new ArrayList<>();

	public SerialNumberInput(Context context) {
		super(context);
	}

	public SerialNumberInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initLayout();
	}

	public SerialNumberInput(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
		initLayout();
	}

	@TargetApi(21)
	public SerialNumberInput(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(context, attrs);
		initLayout();
	}

	/**
	 * Rejects the whole inserted range if any character in it is a space character: an empty
	 * result drops the insertion, null keeps it unchanged. Pasting "A B" inserts nothing, while
	 * "A" goes on to the length filter.
	 */
	private static CharSequence filterSpaces(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		for (int i = start; i < end; i++) {
			if (Character.isSpaceChar(source.charAt(i))) {
				return "";
			}
		}
		return null;
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, ConfigurableStyleables.Accordion);
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			// Attribute index 0 holds the control id, index 2 the section
			switch (attr) {
				case 0:
					controlId = a.getString(attr);
					break;
				case 2:
					section = a.getString(attr);
					break;
			}
		}
		a.recycle();
	}

	/**
	 * Hides the keyboard only when this cell lost focus and no gathered cell still holds it.
	 */
	private void hideKeyboardIfNoFocus(View v, boolean hasFocus) {
		if (!hasFocus && !hasFocusedInput()) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	/**
	 * On the key-down of delete the cell is emptied, and focus moves back one cell. It jumps from
	 * the first cell of the second row to the last of the first row, stays on the very first cell,
	 * and otherwise goes to the view on the left. Emptying fires afterTextChanged with empty text,
	 * which does not advance focus. Returning false lets the event continue to default handling.
	 */
	private boolean handleBackspace(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
			EditText field = (EditText) v;
			field.setText("");
			View nextFocus = null;
			if (v.getId() == R.id.first_in_second_row) {
				nextFocus = getRootView().findViewById(R.id.last_in_first_row);
			} else {
				if (v.getId() != R.id.first_in_first_row) {
					nextFocus = v.focusSearch(View.FOCUS_LEFT);
				}
			}
			if (nextFocus != null) {
				nextFocus.requestFocus();
			}
		}
		return false;
	}

	/**
	 * Lets the editor listener report Next as handled even when the keyboard action listener
	 * declines it, which stops the default focus move.
	 */
	private static boolean isNextAction(TextView v, int actionId, KeyEvent event) {
		return actionId == EditorInfo.IME_ACTION_NEXT;
	}

	private void initLayout() {
		inflate(getContext(), R.layout.serial_number_input, this);

		loadConfiguration();
	}

	/**
	 * A mandatory control is valid only when the joined text is non-empty and, if a regex is set,
	 * matches it as a whole. An empty mandatory control is invalid, and a non-mandatory one is
	 * always valid whatever its content. The listener and drawable state refresh only when
	 * validity flips.
	 */
	private void updateValidity() {
		boolean oldValidity = valid;

		String pin = getPin();

		if (mandatory && pin.length() > 0) {
			valid = Boolean.TRUE;
			if (validationRegexp != null && !pin.matches(validationRegexp)) {
				valid = Boolean.FALSE;
			}
		} else {
			valid = !mandatory;
		}

		if (valid != oldValidity) {
			if (validationListener != null) {
				validationListener.validationChanged(valid);
			}
			refreshDrawableState();
		}
	}

	/**
	 * Runs after onTextChanged has already updated validity. A non-empty edit gets style spans and
	 * moves focus: from the last cell of the first row to the first of the second, from the last
	 * of the second row nowhere, and otherwise to the right. All cells are then tinted red with
	 * the error style or grey with the normal style. The listener is told on every edit.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		View focused = findFocus();

		if (focused != null) {
			View nextView = null;
			if (s.length() > 0) {
				String style = attributes != null ? (String) attributes.get("style") : null;
				if (style != null) ConfigManager.getInstance().applyStyleSpans(style, s);

				if (focused.getId() == R.id.last_in_first_row) {
					nextView = getRootView().findViewById(R.id.first_in_second_row);
				} else if (focused.getId() == R.id.last_in_second_row) {
					focused.clearFocus();
				} else {
					nextView = focused.focusSearch(View.FOCUS_RIGHT);
				}
			}
			if (nextView != null) nextView.requestFocus();
		}

		LinearLayout parent = getRootView().findViewById(R.id.parent_layout);
		int n = parent.getChildCount();
		for (int i = 0; i < n; i++) {
			LinearLayout lay = (LinearLayout) parent.getChildAt(i);
			int childCount = lay.getChildCount();
			for (int j = 0; j < childCount; j++) {
				View v = lay.getChildAt(j);
				if (v instanceof EditText) {
					EditText field = (EditText) v;
					if (!valid) {
						field.getBackground().setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.SRC_IN);
						ConfigManager.getInstance().applyHtmlText(field, errorStyle, field.getText().toString(), true);
					} else {
						field.getBackground().setColorFilter(Color.parseColor("#DBD6D6"), PorterDuff.Mode.SRC_IN);
						ConfigManager.getInstance().applyHtmlText(field, style, field.getText().toString(), true);
					}
				}
			}
		}

		if (validationListener != null) {
			validationListener.validationChanged(this.valid);
		}
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * mandatory is set only when the value is Boolean true itself, so a string "true" leaves it
	 * false. The null check also guards applyStyles, which reads attributes directly.
	 */
	public void loadConfiguration() {
		Map config = ConfigManager.getInstance().getControlMap(getConfigParams());
		this.attributes = config;
		if (config != null) {
			mandatory = Boolean.TRUE.equals(config.get("mandatory"));
			validationRegexp = ObjectUtils.castTo(config.get("validation_regexp"), String.class);
			applyStyles();
			updateValidity();
		}
	}

	/**
	 * Resolves the style name to a TextStyle for color and size. Each cell then gets its tint, the
	 * filters, the key, focus and editor handlers, and this view as text watcher.
	 */
	public void applyStyles() {
		View rootView = getRootView();

		LinearLayout parent = rootView.findViewById(R.id.parent_layout);

		this.style = (String) attributes.get("style");
		TextStyle textStyle = null;
		if (this.style != null) textStyle = ConfigManager.getInstance().getStyle(this.style);

		this.errorStyle = (String) attributes.get("error_style");

		int n = parent.getChildCount();
		for (int i = 0; i < n; i++) {
			LinearLayout lay = (LinearLayout) parent.getChildAt(i);
			int childCount = lay.getChildCount();
			for (int j = 0; j < childCount; j++) {
				View v = lay.getChildAt(j);
				if (v instanceof EditText) {
					EditText field = (EditText) v;
					// Each call adds each cell to inputs once and registers this watcher and the
					// listeners on it only once.
					if (!inputs.contains(field)) inputs.add(field);

					field.getBackground().setColorFilter(Color.parseColor("#DBD6D6"), PorterDuff.Mode.SRC_IN);
					field.setHighlightColor(0);

					if (textStyle != null) {
						if (textStyle.getColor() != null) {
							field.setTextColor(Color.parseColor(textStyle.getColor()));
						}
						field.setTextSize(textStyle.getSize());
					}

					field.setOnKeyListener((v1, keyCode, event) -> handleBackspace(v1, keyCode, event));

					field.setFilters(new InputFilter[] {
							(source, start, end, dest, dstart, dend) -> filterSpaces(source, start, end, dest, dstart, dend),
							new InputFilter.LengthFilter(1)
					});
					field.setSelectAllOnFocus(true);
					field.removeTextChangedListener(this);
					field.addTextChangedListener(this);
					field.setOnFocusChangeListener((v1, hasFocus) -> hideKeyboardIfNoFocus(v1, hasFocus));

					field.setOnEditorActionListener((v1, actionId, event) -> onEditorAction(v1, actionId, event) || isNextAction(v1, actionId, event));
				}
			}
		}
	}

	public boolean hasFocusedInput() {
		boolean hasJustFocused = false;

		for (EditText editText : inputs) {
			if (editText.hasFocus()) {
				hasJustFocused = true;
				break;
			}
		}

		return hasJustFocused;
	}

	@Override
	public String getKey() {
		return null;
	}

	/**
	 * Joins cell texts row by row, left to right; empty cells add nothing and a cell holding
	 * exactly one space is skipped, so "A", "", "7" give "A7".
	 */
	public String getPin() {
		LinearLayout parent = this.getRootView().findViewById(R.id.parent_layout);
		int n = parent.getChildCount();
		StringBuilder pin = new StringBuilder();

		for (int i = 0; i < n; i++) {
			LinearLayout lay = (LinearLayout) parent.getChildAt(i);
			int childCount = lay.getChildCount();
			for (int j = 0; j < childCount; j++) {
				View v = lay.getChildAt(j);
				if (v instanceof EditText) {
					EditText field = (EditText) v;
					String text = field.getText().toString();
					if (!" ".equals(text)) pin.append(text);
				}
			}
		}
		return pin.toString();
	}

	@Override
	public String getSection() {
		return section;
	}

	public String getValidationRegexp() {
		return validationRegexp;
	}

	@Override
	public Object getValue() {
		return null;
	}

	/**
	 * Reserves one extra slot for the Valid state and fills it only while valid; updateValidity
	 * triggers this through refreshDrawableState.
	 */
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

		if (valid) mergeDrawableStates(drawableState, VALID_STATE_ATTRS);

		return drawableState;
	}

	/**
	 * Passes the joined value, action id and event to the keyboard action listener; without one
	 * the action is not consumed here.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (keyboardActionListener != null) {
			return keyboardActionListener.onKey(getPin(), actionId, event);
		}
		return false;
	}

	/**
	 * Updating validity here, before afterTextChanged, lets the recoloring there use the new
	 * state.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateValidity();
	}

	/**
	 * Validity is not recomputed until the next text change, and a later loadConfiguration with a
	 * non-null map overwrites this flag.
	 */
	public void setIsMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setOnKeyboardAction(KeyListener keyboardActionListener) {
		this.keyboardActionListener = keyboardActionListener;
	}

	@Override
	public void setReversed(Boolean reversed) {
		if (reversed != null) this.reversed = reversed;
	}

	/**
	 * The section is part of the configuration key, so changing it reloads configuration.
	 */
	@Override
	public void setSection(String section) {
		this.section = section;
		loadConfiguration();
	}

	@Override
	public void setValidationChangeListener(ValidationListener listener) {
		this.validationListener = listener;
	}

	public void setValidationRegexp(String validationRegexp) {
		this.validationRegexp = validationRegexp;
	}

	@Override
	public HashMap<String, String> getConfigParams() {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("controlId", controlId);
		paramsMap.put("section", section);
		return paramsMap;
	}

	private boolean reversed = false;
}
