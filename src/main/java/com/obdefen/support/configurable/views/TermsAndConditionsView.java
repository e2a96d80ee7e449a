/*
 * Compound view made of a checkbox, a configurable text label and a nested web view, inflated from
 * one layout. Its methods forward to those children, so callers treat it as a single checkbox with
 * HTML terms.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.brarera.store.PMIAPPM05578.R;

import java.util.Map;

public class TermsAndConditionsView extends LinearLayout {

	private CheckBox checkBox;
	private ConfigurableTextView textView;
	private NestedWebView webView;
	private String mimeType = "text/html";
	private String encoding = "utf-8";

	public TermsAndConditionsView(Context context) {
		this(context, null);
	}

	public TermsAndConditionsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TermsAndConditionsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attachToRoot true adds the inflated children to this layout, and the
		// lookups below expect those ids to be in it.
		View view               = inflater.inflate(R.layout.terms_and_conditions_checkbox, this, true );
		checkBox                = (CheckBox) view.findViewById(R.id.checkbox);
		textView                = (ConfigurableTextView) view.findViewById(R.id.checkbox_text);
		webView                 = (NestedWebView) view.findViewById(R.id.web_view);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public WebView getWebView() {
		return webView;
	}

	public void setCheckBoxEnabled(boolean enabled) {
		// Both flags are set so a disabled box neither reacts to taps nor shows as active.
		checkBox.setClickable(enabled);
		checkBox.setEnabled(enabled);
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Only the checkbox receives clicks, not the whole view.
		checkBox.setOnClickListener(listener);
	}

	public void setTextMap(Map map) {
		textView.setMap(map);
	}

	public void setWebViewContent(String content) {
		// Content is loaded as UTF-8 HTML with a null base URL and no history URL.
		webView.loadDataWithBaseURL(null, content, mimeType, encoding, null);
	}
}
