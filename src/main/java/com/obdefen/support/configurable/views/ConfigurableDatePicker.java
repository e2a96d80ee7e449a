/*
 * Button that holds an optional Joda DateTime chosen through a DatePickerDialog. It shows the date
 * formatted with the date_format pattern and the style from its ConfigManager control map. Picking
 * a date or calling setValue stores the value, redraws the text and reports validity to both
 * listeners, on every call whether or not validity changed.
 */
package com.obdefen.support.configurable.views;

import android.app.DatePickerDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;

import com.obdefen.support.configurable.contracts.ConfigurableValue;
import com.obdefen.support.configurable.contracts.ValidationListener;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ConfigurableDatePicker extends ConfigurableButton implements
		DatePickerDialog.OnDateSetListener,
		View.OnClickListener,
		ConfigurableValue {
	private boolean mandatory;
	private DateTime dateTime;
	private ValidationListener validationChangeListener;
	private ValidationListener validationChangeListenerParent;
	private Map controlMap;

	/**
	 * A null date clears the text; otherwise the control map is fetched fresh each time, so a
	 * changed pattern or style shows on the next update.
	 */
	private void applyDateFormat() {
		CharSequence text = "";

		if (dateTime != null) {
			controlMap = ConfigManager.getInstance().getControlMap( getConfigParams() );
			DateTimeFormatter formatter = DateTimeFormat.forPattern((String)controlMap.get("date_format"));
			String formatted = dateTime.toString(formatter);
			text = ConfigManager.getInstance().createStyledSpannable(this, (String) controlMap.get("style"), formatted);
		}

		setText(text);
		notifyValidation();
	}

	private void notifyValidation() {
		if (validationChangeListener != null)
			validationChangeListener.validationChanged(isValid());

		if (validationChangeListenerParent != null)
			validationChangeListenerParent.validationChanged(isValid());
	}

	@Override
	public boolean isValid() {
		// Any stored date is valid; with no date, validity is the inverse of mandatory.
		return getValue() != null || !mandatory;
	}

	@Override
	public void applyConfiguration() {
		setOnClickListener(this);
		setGravity(Gravity.LEFT);
	}

	@Override
	public void refreshErrorState() {  }

	@Override
	public String getKey() {
		Map controlMap = ConfigManager.getInstance().getControlMap( getConfigParams() );
		return (String) (controlMap != null ?
				ObjectUtils.castTo(controlMap.get("key"), String.class) : null);
	}

	@Override
	public DateTime getValue() {
		return dateTime;
	}

	@Override
	public void onClick(View v) {
		GregorianCalendar calendar = new GregorianCalendar();
		DateTime shown = dateTime != null ? dateTime : DateTime.now();
		// Joda months run 1 to 12 and Calendar months 0 to 11, so March (3) becomes 2 here; the
		// dialog opens on the stored date or on today.
		calendar.set(shown.getYear(), shown.getMonthOfYear() - 1, shown.getDayOfMonth());

		new DatePickerDialog(v.getContext(), this,
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		// The dialog's zero-based month is shifted back, so 2 gives March; the stored value is
		// midnight UTC regardless of the device zone.
		dateTime = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, 0, DateTimeZone.UTC);
		applyDateFormat();
	}

	@Override
	public void setIsMandatory(boolean isMandatory) {
		mandatory = isMandatory;
	}

	@Override
	public void setValidationChangeListener(ValidationListener listener) {
		validationChangeListener = listener;
		// A newly set listener hears the current validity at once.
		notifyValidation();
	}

	public void setValidationChangeListenerParent(ValidationListener validationChangeListenerParent) {
		this.validationChangeListenerParent = validationChangeListenerParent;
		notifyValidation();
	}

	@Override
	public void setValue(Object value) {
		// Non-DateTime values throw ClassCastException; null clears the field.
		dateTime = (DateTime)value;
		applyDateFormat();
	}

	protected ConfigurableDatePicker() {
		super(null);
	}
}
