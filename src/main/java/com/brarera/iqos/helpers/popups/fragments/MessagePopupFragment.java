/*
 * Message popup whose kind is chosen from the arguments its factory methods set: a force-update
 * dialog, an editable device dialog, a titled text dialog, or the base config dialog. onCreate
 * copies the argument flags into fields, then onCreateDialog picks the matching ConfigManager
 * builder. extraText is the one value kept on the instance rather than in the arguments.
 */
package com.brarera.iqos.helpers.popups.fragments;

import android.app.Dialog;
import android.os.Bundle;

import com.brarera.iqos.helpers.config.ConfigManager;

public class MessagePopupFragment extends BasePopupFragment {
    private String inputText = null;
    /**
     * Read from argument NC; when true, canceling the popup calls the listener's negativeClick.
     */
    protected boolean negativeCancel;
    private boolean critical = false;
    private boolean isEdit = false;
    private boolean reversed = false;
    private String extraText = null;

    public static MessagePopupFragment createWithTitleAndText(String key, String title, String text) {
        MessagePopupFragment fragment = new MessagePopupFragment();
        Bundle args = new Bundle();
        args.putString("KEY", key);
        // No NC entry is stored, so negativeCancel reads as false.
        args.putString("popup_title", title);
        args.putString("popup_text", text);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessagePopupFragment createWithKey(String key, boolean negativeCancel) {
        MessagePopupFragment fragment = new MessagePopupFragment();
        Bundle args = new Bundle();
        args.putString("KEY", key);
        args.putBoolean("NC", negativeCancel);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessagePopupFragment createWithKeyAndText(String key, boolean negativeCancel, String text) {
        MessagePopupFragment fragment = new MessagePopupFragment();
        Bundle args = new Bundle();
        args.putString("KEY", key);
        args.putBoolean("NC", negativeCancel);
        fragment.setArguments(args);
        // Kept only on the instance, so a fragment recreated from its arguments has no extraText
        // and falls to the later branches of onCreateDialog.
        fragment.extraText = text;
        return fragment;
    }

    public static MessagePopupFragment createEditable(String key, boolean negativeCancel, boolean isEdit, String inputText) {
        MessagePopupFragment fragment = new MessagePopupFragment();
        Bundle args = new Bundle();
        args.putString("KEY", key);
        args.putBoolean("NC", negativeCancel);
        args.putBoolean("is_edit", isEdit);
        args.putString("input_text", inputText);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessagePopupFragment createCriticalUpdate(boolean negativeCancel, boolean critical, String text) {
        MessagePopupFragment fragment = new MessagePopupFragment();
        Bundle args = new Bundle();
        args.putBoolean("NC", negativeCancel);
        // No KEY is stored, so key and controlId stay null for this popup.
        args.putBoolean("is_critical_update", critical);
        fragment.setArguments(args);
        fragment.extraText = text;
        return fragment;
    }

    @Override
    protected boolean isCancelNotifying() {
        return negativeCancel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            key = args.getString("KEY");
            // Missing booleans read as false and missing strings as null.
            negativeCancel = args.getBoolean("NC");
            isEdit = args.getBoolean("is_edit");
            inputText = args.getString("input_text");
            critical = args.getBoolean("is_critical_update");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        Bundle args = getArguments();
        if (args != null) {
            // The presence of the entry decides, not its value. createCriticalUpdate with critical
            // false still gets the force-update dialog, built with critical false.
            if (args.containsKey("is_critical_update")) {
                dialog = ConfigManager.getInstance().createForceUpdateDialog(getActivity(), critical, getListener());
            } else if (isEdit) {
                dialog = ConfigManager.getInstance().createEditDeviceDialog(getActivity(), getListener(), getConfigParams(), inputText);
            } else if (extraText != null) {
                // The title is null unless the popup came from createWithTitleAndText.
                dialog = ConfigManager.getInstance().createDialogForConfig(getActivity(), getListener(), getConfigParams(), null, args.getString("popup_title"), extraText);
            } else {
                String text = (String) args.get("popup_text");
                if (text != null) {
                    dialog = ConfigManager.getInstance().createDialogForConfig(getActivity(), getListener(), getConfigParams(), null, args.getString("popup_title"), text);
                }
            }
        }
        // For example, createWithKey stores no text, so every branch leaves dialog null and the
        // base config dialog is used.
        return dialog != null ? dialog : super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void setReversed(Boolean reversed) {
        if (reversed != null) {
            this.reversed = reversed;
        }
    }
}
