/*
 * Autocomplete text field whose value is valid only when it exactly matches one of its option
 * strings, or when it is empty and not mandatory. Each text change recomputes validity. A change
 * in validity notifies both listeners, refreshes the drawable state so the Valid attribute can
 * style it, and lets the cascade manager enable and fill the next control. Options arrive through
 * setOptions, and setSection registers the view with ConfigManager, whose control map supplies the
 * key and text style.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.obdefen.support.configurable.contracts.ConfigurableValue;
import com.obdefen.support.configurable.contracts.NinePatchProvider;
import com.obdefen.support.configurable.contracts.ValidatableField;
import com.obdefen.support.configurable.contracts.ValidationListener;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.main.adapters.MappedTextAdapter;
import com.brarera.store.PMIAPPM05578.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurableAutoCompleteText extends AppCompatAutoCompleteTextView implements
		ConfigurableElement,
		ConfigurableValue,
		NinePatchProvider,
		ValidatableField {
	/**
	 * Custom drawable state merged in onCreateDrawableState whenever the field is valid.
	 */
	private static final int[] VALID_STATE_SET = {R.attr.Valid};
	Paint borderPaint;
	private CascadeLevelManager cascadeManager;
	private String controlId;
	private Map controlMap;
	private boolean valid;
	private boolean mandatory;
	private boolean reversed;
	private List<String> options;
	private String validationRegexp;
	private ValidationListener validationChangeListener;
	private ValidationListener validationChangeListenerParent;
	private int invalidColor;
	private boolean synchronous;
	private int[] ninePatchData;
	private String level;
	private String section;

	private void updateValidity() {
		boolean oldValid = valid;

		// Empty text is valid exactly when the field is not mandatory; otherwise the text must be
		// in options, so with options [Lyon, Paris] typing "Par" is invalid and "Paris" is valid.
		valid = (getText().length() > 0) ? isInOptions() : !mandatory;

		// Listeners, the drawable state and the cascade are touched only on a transition, so edits
		// that keep the same validity trigger none of them.
		if (valid != oldValid) {
			if (validationChangeListener != null)
				validationChangeListener.validationChanged(valid);

			if (validationChangeListenerParent != null)
				validationChangeListenerParent.validationChanged(valid);

			refreshDrawableState();

			if (cascadeManager != null)
				cascadeManager.enableNextControl(this);
		}
	}

	public void setOptions(List<String> options) {
		this.options = options;
		// Sorts the caller's list in place, since the field keeps that same list object.
		Collections.sort(options);
		setAdapter(new MappedTextAdapter(ConfigStore.getInstance().getContext(), android.R.layout.simple_dropdown_item_1line, options, controlMap));
		updateValidity();
		invalidate();

		// Runs even when validity did not change, so the next control is refreshed for every new
		// option set; when validity did change, updateValidity has already called it once.
		if (cascadeManager != null)
			cascadeManager.enableNextControl(this);
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	public boolean isInOptions() {
		// Case-sensitive exact match of the whole text; before setOptions runs, options is null
		// and no non-empty text is valid.
		return options != null && options.contains(getValue());
	}

	public void registerListeners() {
		ConfigManager.getInstance().bindViewWithLayout((ConfigurableElement) this, getConfigParams());

		// The watcher restyles the text after every edit; updateValidity then sets the initial
		// state.
		addTextChangedListener(new StyleTextWatcher());
		updateValidity();
	}

	@Override
	public String getKey() {
		return (String) controlMap.get("key");
	}

	public String getLevel() {
		return level;
	}

	@Override
	public int[] getNinePatchData() {
		return ninePatchData;
	}

	@Override
	public String getSection() {
		return section;
	}

	public String getValidationRegexp() {
		return validationRegexp;
	}

	@Override
	public String getValue() {
		return getText().toString();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so VALID_STATE_SET fits into the array that
		// mergeDrawableStates fills.
		final int[] drawableState = super.onCreateDrawableState( extraSpace + 1 );

		if (valid && !isDuplicateParentStateEnabled()) {
			mergeDrawableStates(drawableState, VALID_STATE_SET);
		}

		return drawableState;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// An empty field is never outlined, even when mandatory; only typed text that fails
		// validation gets the border.
		if (!valid && getText().length() > 0) {
			if (borderPaint == null) {
				borderPaint = new Paint();
				borderPaint.setColor(invalidColor);
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.ep_border));
			}

			// Shifting by the horizontal scroll keeps the rectangle on the visible frame rather
			// than on the scrolled text.
			canvas.translate(getScrollX(), 0);
			canvas.drawRect(0, 0, canvas.getWidth(), getHeight(), borderPaint);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateValidity();
	}

	public void setControlMap(Map controlMap) {
		this.controlMap = controlMap;
	}

	public void setInvalidColor(String invalidColor) {
		// Color.parseColor throws IllegalArgumentException for an unrecognised string, leaving the
		// old color and paint in place.
		this.invalidColor = Color.parseColor(invalidColor);
		borderPaint = new Paint();
		borderPaint.setColor(this.invalidColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.ep_border));
	}

	public void setIsMandatory(boolean isMandatory) {
		mandatory = isMandatory;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	@Override
	public void setReversed(Boolean reversed) {
		if (reversed != null)
			this.reversed = reversed;
	}

	@Override
	public void setSection(String section) {
		this.section = section;
		// Registering here means getConfigParams reports the new section to ConfigManager.
		registerListeners();
	}

	@Override
	public void setValidationChangeListener(ValidationListener listener) {
		validationChangeListener = listener;
	}

	public void setValidationChangeListenerParent(ValidationListener validationChangeListenerParent) {
		this.validationChangeListenerParent = validationChangeListenerParent;
	}

	public void setValidationRegexp(String validationRegexp) {
		this.validationRegexp = validationRegexp;
	}

	@Override
	public void setValue(Object value) {
		// The cast throws ClassCastException for a non-String; setText itself triggers
		// onTextChanged, so the explicit updateValidity only repeats the same check.
		setText((String) value);
		updateValidity();
	}

	@Override
	public HashMap<String, String> getConfigParams() {
		HashMap<String, String> params = new HashMap<>();
		params.put( "controlId", controlId );
		params.put( "section", section );
		params.put( "synchronous", Boolean.toString( synchronous ) );
		return params;
	}

	protected ConfigurableAutoCompleteText() {
		super(ConfigStore.getInstance().getContext());
	}

	public ConfigurableAutoCompleteText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * After each non-empty edit, looks up this control's style and applies it as spans over the
	 * editable text.
	 */
	private class StyleTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

			if (s.length() > 0) {
				Map controlMap = ConfigManager.getInstance().getControlMap(getConfigParams());
				String style = controlMap != null ?
						ObjectUtils.castTo(controlMap.get("style"), String.class) : null;

				if (style != null)
					ConfigManager.getInstance().applyStyleSpans(style, s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			//  WILL NOT BE USED: Needed for implementation of TextWatcher interface
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//  WILL NOT BE USED: Needed for implementation of TextWatcher interface
		}
	}
}
