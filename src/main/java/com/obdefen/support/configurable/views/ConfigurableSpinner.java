/*
 * Spinner that exposes its selected item as a string value and tracks validity against a mandatory
 * flag and an optional regular expression. Selection events, setValue and setAdapter each
 * recompute validity, and the listener hears only changes. With a ConfigurableSpinnerAdapter that
 * has a watermark, the position equal to the adapter count is the placeholder, which counts as no
 * value.
 */
package com.obdefen.support.configurable.views;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.obdefen.support.configurable.contracts.ConfigurableValue;
import com.obdefen.support.configurable.contracts.NinePatchProvider;
import com.obdefen.support.configurable.contracts.ValidationListener;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.main.adapters.ConfigurableSpinnerAdapter;

import java.util.HashMap;
import java.util.Map;

public class ConfigurableSpinner extends AppCompatSpinner implements ConfigurableElement, ConfigurableValue, NinePatchProvider {
	private boolean mandatory;
	private boolean reversed;
	private boolean valid;
	private int defaultPosition;
	private String controlId;
	private String section;
	private String validationRegexp;
	private ValidationListener validationChangeListener;
	private int[] ninePatchData;

	private void registerSelectionListener() {
		setOnItemSelectedListener(new SelectionListener());
	}

	private boolean isDefaultSelected() {
		// A defaultPosition of 0 means no watermark, so position 0 is never treated as the
		// placeholder.
		return defaultPosition > 0 && defaultPosition == getSelectedItemPosition();
	}

	private void updateValidity() {
		boolean oldValid = valid;
		// A placeholder, null or empty value is valid only when not mandatory; otherwise a null
		// regexp accepts anything, and a set one must match the whole string because
		// String.matches anchors it.
		valid = isDefaultSelected() || getValue() == null || getValue().length() <= 0 ?
			!mandatory :
			validationRegexp == null || getValue().matches(validationRegexp);

		if (valid != oldValid && validationChangeListener != null)
			validationChangeListener.validationChanged(valid);
	}

	public String getItemText(int pos) {
		SpinnerAdapter adapter = getAdapter();
		// ConfigurableSpinnerAdapter answers by its own value lookup, an ArrayAdapter returns null
		// outside its bounds, and any other adapter falls back to the selected item whatever pos
		// is.
		return (String) (adapter instanceof  ConfigurableSpinnerAdapter ? ((ConfigurableSpinnerAdapter) adapter).getValueAt(pos) :
				adapter instanceof ArrayAdapter ? (pos >= 0 && pos < adapter.getCount() ? adapter.getItem(pos) : null) : getSelectedItem());
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	public void registerListeners() {
		ConfigManager.getInstance().bindViewWithLayout((ConfigurableElement) this, getConfigParams());
		registerSelectionListener();
	}

	@Override
	public Object getItemAtPosition(int pos) {
		// Overridden so position lookups, including those in setValue, return the item's text.
		return getItemText(pos);
	}

	@Override
	public String getKey()
	{
		Map controlMap = ConfigManager.getInstance().getControlMap( getConfigParams() );
		return (String) (controlMap != null ?
				ObjectUtils.castTo(controlMap.get("key"), String.class) : null);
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
		return getItemText(getSelectedItemPosition());
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);

		if (adapter instanceof ConfigurableSpinnerAdapter) {
			boolean hasWatermark = ((ConfigurableSpinnerAdapter)adapter).hasWatermark();
			// Other adapter types leave defaultPosition at its previous value.
			defaultPosition = hasWatermark ? adapter.getCount() : 0;
		}

		updateValidity();
	}

	public void setIsMandatory(boolean isMandatory) {
		mandatory = isMandatory;
	}

	@Override
	public void setReversed(Boolean reversed) {
		if (reversed != null)
			this.reversed = reversed;
	}

	@Override
	public void setSection(String section) {
		this.section = section;
		registerListeners();
	}

	@Override
	public void setValidationChangeListener(ValidationListener listener) {
		validationChangeListener = listener;
	}

	public void setValidationRegexp(String validationRegexp) {
		this.validationRegexp = validationRegexp;
	}

	@Override
	public void setValue(Object value) {

		// Linear search by equals on item text; when nothing matches, the placeholder position is
		// selected, or position 0 without a watermark.
		for (int i = 0; ; i++) {

			if (i >= getCount()) {
				this.setSelection(defaultPosition);
				break;
			}

			if (getItemAtPosition(i).equals(value)) {
				this.setSelection(i);
				break;
			}
		}

		updateValidity();
	}

	@Override
	public HashMap<String, String> getConfigParams() {
		// Unlike the other configurable views, no synchronous entry is sent.
		HashMap<String, String> params = new HashMap<>();
		params.put("section", section);
		params.put("controlId", controlId);
		return params;
	}

	protected ConfigurableSpinner() {
		super(null, null);
	}

	public class SelectionListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			updateValidity();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			updateValidity();
		}
	}
}
