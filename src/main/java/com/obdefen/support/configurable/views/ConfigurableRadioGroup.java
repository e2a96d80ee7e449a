/*
 * Radio group registered with ConfigManager through its section and controlId, which maps its
 * checked button to a section link stored in the control map's ITEMS list.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.obdefen.support.configurable.contracts.NinePatchProvider;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigurableRadioGroup extends RadioGroup implements
		ConfigurableElement,
		NinePatchProvider {
	private boolean reversed;
	private boolean synchronous;
	private int[] ninePatchData;
	private String controlId;
	private String section;

	/**
	 * The checked button's child index selects the entry in ITEMS, so children must be in the same
	 * order as the items; with no checked button the index is -1 and the list lookup throws.
	 */
	public String getSectionLink(int checkedId) {
		int index               = indexOfChild(findViewById(checkedId));
		Map controlMap       	= ConfigManager.getInstance().getControlMap(getConfigParams());
		ArrayList items         = (ArrayList) controlMap.get( "ITEMS" );
		// Each item is a Gson LinkedTreeMap, the form Gson gives a JSON object parsed into an
		// untyped map.
		LinkedTreeMap option    = (LinkedTreeMap) items.get(index);
		return (String) option.get( "section_link" );

	}

	public void registerListeners() {
		ConfigManager.getInstance().bindViewWithLayout((ConfigurableElement) this, getConfigParams());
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
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Registration repeats on every layout pass whose bounds changed, and is skipped in the
		// layout editor preview.
		if (changed && !isInEditMode())
			registerListeners();
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		super.setOnCheckedChangeListener(listener);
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
	public HashMap<String, String> getConfigParams() {
		// Same keys as the other configurable views use, with synchronous sent as a string.
		HashMap<String, String> map = new HashMap<>();
		map.put( "controlId", controlId );
		map.put( "section", section );
		map.put( "synchronous", Boolean.toString( synchronous ) );
		return map;
	}

	protected ConfigurableRadioGroup() {
		super(ConfigStore.getInstance().getContext());
	}

	public ConfigurableRadioGroup(Context context) {
		super(context);
	}

	public ConfigurableRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
