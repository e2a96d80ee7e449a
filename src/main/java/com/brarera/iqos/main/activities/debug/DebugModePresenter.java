/*
 * Drives the debug screen: it loads DebugSettings from preferences, fills the environment and user
 * spinners and the embedded-configuration checkbox, and writes each change back with save right
 * away. Test users are kept as one string, login and password joined by a newline, which the user
 * spinner splits again to store credentials in SettingsStore. Changing environment or user also
 * clears the stored auth token. initialise must run first, since the add, delete, apply and toggle
 * actions use the settings field it sets.
 */
package com.brarera.iqos.main.activities.debug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.common.utils.StringUtils;
import com.google.gson.Gson;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.activities.debug.config_validation.ConfigValidationActivity;
import com.brarera.iqos.main.activities.debug.screen_analyzer.ScreenAnalyzerActivity;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.List;

class DebugModePresenter {

    private static final String logTag = "a";
    private final DebugModeActivity activity;
    /**
     * Null until initialise runs.
     */
    private DebugSettings settings;

    DebugModePresenter(DebugModeActivity activity) {
        this.activity = activity;
    }

    private void onEmbeddedToggled(CompoundButton compoundButton, boolean isChecked) {

        // Saved as soon as the box changes; while embedded is on, the name field and apply button
        // are disabled.
        settings.setUseEmbeddedConfiguration(isChecked);
        settings.save();

        setFieldsEnabled(isChecked);
    }

    private void onAddUserConfirmed(EditText login, EditText password, DialogInterface dialogInterface, int i) {

        String loginStr = login.getText().toString();
        String passwordStr = password.getText().toString();

        // An empty login or password drops the entry; the dialog still closes and nothing is
        // stored.
        if (loginStr.isEmpty() || passwordStr.isEmpty()) {
            return;
        }

        saveCredentials(loginStr, passwordStr);

        // Example: login "a" and password "b" become "a\nb", the form the user spinner later
        // splits on the newline. Adding the same pair twice stores two equal entries, as addUser
        // does not look for an existing one.
        String credentials = loginStr + "\n" + passwordStr;

        settings.addUser(credentials);
        // The new user becomes the selection before the spinner is rebuilt, so the rebuild selects
        // it.
        settings.setSelectedUser(credentials);
        settings.save();

        setupUserSpinner();
    }

    private void saveCredentials(String login, String password) {
        SettingsStore.getInstance().setCredentials(login, password);
        // Each credential change also clears any stored auth token.
        SettingsStore.getInstance().setAuthToken(null);
    }

    private void setFieldsEnabled(boolean isEnabled) {
        // Inverted: true (embedded configuration on) disables the name field and apply button,
        // false enables them.
        activity.getConfigurationNameEdit().setEnabled(!isEnabled);
        activity.getApplyButton().setEnabled(!isEnabled);
    }

    private void setupEnvironmentSpinner() {

        Spinner spinner = activity.getEnvironmentSpinner();

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.environment_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        String[] values = activity.getResources().getStringArray(R.array.environment_array);

        // Selects the stored environment by matching the resource array; if none matches, the
        // spinner keeps its default first item.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(settings.getEnvironment())) {
                spinner.setSelection(i);
                break;
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String value = (String) parent.getItemAtPosition(position);

                // The equality check keeps a reselection of the current value, such as the one
                // Spinner delivers after a listener is attached, from reloading store info and
                // clearing the token.
                if (!StringUtils.areEqual(settings.getEnvironment(), value)) {
                    ConfigManager.getInstance().loadStoreInfo(new Gson(), value, activity.getApplication());
                    SettingsStore.getInstance().setAuthToken(null);

                    settings.setEnvironment(value);
                    settings.save();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupUserSpinner() {

        Spinner spinner = activity.getUserSpinner();

        List<String> users = new ArrayList<>();
        // Index 0 is an empty entry that stands for no selected user.
        users.add("");

        List<String> userList = settings.getUserList();

        if (userList != null) {
            users.addAll(userList);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, android.R.id.text1, users);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        // A null selected user matches nothing, as equals with a null argument is false, so the
        // spinner stays on the empty entry.
        for (int i = 0; i < adapter.getCount(); i++) {

            String value = adapter.getItem(i);
            if (value.equals(settings.getSelectedUser())) {
                spinner.setSelection(i);
                break;
            }
        }

        // Delete is enabled only when the current selection is one of the stored users.
        activity.getDeleteUserButton().setEnabled(settings.hasUser(settings.getSelectedUser()));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String value = (String) parent.getItemAtPosition(position);

                if (!StringUtils.areEqual(settings.getSelectedUser(), value)) {

                    // Picking the empty entry skips the credential update, so "" is recorded as
                    // the selection while SettingsStore keeps the last login. Otherwise the first
                    // line is the login and the second the password, as built in
                    // onAddUserConfirmed.
                    if (!value.isEmpty()) {
                        String[] split = value.split("\n");
                        saveCredentials(split[0], split[1]);
                    }

                    settings.setSelectedUser(value);
                    settings.save();

                    activity.getDeleteUserButton().setEnabled(settings.hasUser(value));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupEmbeddedCheckBox() {
        activity.getConfigurationNameEdit().setText(settings.getConfigurationName());

        CheckBox checkBox = activity.getEmbeddedCheckBox();
        boolean checked = settings.isUseEmbeddedConfiguration();

        checkBox.setChecked(checked);

        setFieldsEnabled(checked);

        checkBox.setOnCheckedChangeListener(this::onEmbeddedToggled);
    }

    void initialise() {

        // With nothing saved yet, defaults start on the STORE environment; they are not written
        // until something calls save.
        settings = DebugSettings.loadSettings();
        if (settings == null) {
            settings = new DebugSettings();
            settings.setEnvironment("STORE");
        }

        activity.getUserGuidText().setText(SettingsStore.getInstance().getConsumerUuid());

        setupEnvironmentSpinner();
        setupUserSpinner();
        setupEmbeddedCheckBox();
    }

    void showAddUserDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_debug_add_user, null);

        builder.setView(view);

        EditText login = (EditText) view.findViewById(R.id.login);
        EditText password = (EditText) view.findViewById(R.id.password);

        builder.setPositiveButton(R.string.text_add, (dialogInterface, i) -> onAddUserConfirmed(login, password, dialogInterface, i));

        builder.show();
    }

    void deleteSelectedUser() {

        // Removes the first matching entry, clears the selection and rebuilds the spinner, which
        // then falls back to the empty entry.
        settings.removeUser(settings.getSelectedUser());
        settings.setSelectedUser(null);
        settings.save();

        setupUserSpinner();
    }

    void applyConfiguration() {

        // The typed name is saved as it stands, even when empty.
        settings.setConfigurationName(activity.getConfigurationNameEdit().getText().toString());
        settings.save();

        AppPreferences.getInstance().setPackage(null);

        AnimatedProgressFragment fragment = AnimatedProgressFragment.createProgress("");
        fragment.setCancelable(true);
        fragment.showPopup(activity);
        fragment.dismissPopup();
    }

    void deleteConfiguration() {
        // The toast appears only when reset returns normally; a thrown exception is swallowed and
        // nothing is shown.
        try {
            ConfigManager.getInstance().reset(activity);

            Toast.makeText(activity, "Configuration deleted", Toast.LENGTH_LONG).show();

        } catch (Exception e) {
        }
    }

    void openConfigValidation() {
        activity.startActivity(new Intent(activity, ConfigValidationActivity.class));
    }

    void openScreenAnalyzer() {
        activity.startActivity(new Intent(activity, ScreenAnalyzerActivity.class));
    }

    void openLogs() {
        activity.startActivity(new Intent(activity, LogsActivity.class));
    }
}
