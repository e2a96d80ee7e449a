/*
 * Debug screen view that binds the layout's widgets, forwards each button click to
 * DebugModePresenter, and exposes the widgets through package-private getters so the presenter can
 * fill and update them. The activity holds no settings logic itself; the presenter reads and
 * writes DebugSettings and drives these views.
 */
package com.brarera.iqos.main.activities.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brarera.iqos.main.activities.BaseActivity;
import com.brarera.store.PMIAPPM05578.R;

public class DebugModeActivity extends BaseActivity {

    /**
     * Built during field initialisation with this activity, before any view exists, so the
     * presenter must not reach the getters until initialise is called.
     */
    private DebugModePresenter presenter = new DebugModePresenter(this);
    private Spinner environmentSpinner;
    private Spinner userSpinner;
    private EditText configurationNameEdit;
    private CheckBox embeddedCheckBox;
    private View applyButton;
    private View deleteUserButton;
    private TextView userGuidText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug_mode);

        environmentSpinner = (Spinner) findViewById(R.id.environment_spinner);

        userSpinner = (Spinner) findViewById(R.id.user_spinner);

        // Buttons that the presenter never enables or disables are wired here without being kept
        // in fields; only the delete and apply buttons, which it toggles, are stored.
        findViewById(R.id.add_user_button).setOnClickListener(this::onAddUserClick);

        deleteUserButton = findViewById(R.id.delete_user_button);
        deleteUserButton.setOnClickListener(this::onDeleteUserClick);

        configurationNameEdit = (EditText) findViewById(R.id.configuration_name_edit);

        applyButton = findViewById(R.id.configuration_name_apply_button);
        applyButton.setOnClickListener(this::onApplyConfigurationClick);

        findViewById(R.id.delete_configuration_button).setOnClickListener(this::onDeleteConfigurationClick);

        embeddedCheckBox = (CheckBox) findViewById(R.id.use_embedded_configuration_checkbox);

        findViewById(R.id.logs_button).setOnClickListener(this::onLogsClick);

        findViewById(R.id.configuration_validation_button).setOnClickListener(this::onConfigValidationClick);

        findViewById(R.id.screen_analyzer_button).setOnClickListener(this::onScreenAnalyzerClick);

        userGuidText = (TextView) findViewById(R.id.user_guid_text);

        // Called last because the presenter's setup reads every widget through the getters below;
        // calling it before the findViewById lookups would hand it null views.
        presenter.initialise();
    }

    // region Button clicks

    private void onAddUserClick(View view) {
        presenter.showAddUserDialog();
    }

    private void onDeleteUserClick(View view) {
        presenter.deleteSelectedUser();
    }

    private void onApplyConfigurationClick(View view) {
        presenter.applyConfiguration();
    }

    private void onDeleteConfigurationClick(View view) {
        presenter.deleteConfiguration();
    }

    private void onConfigValidationClick(View view) {
        presenter.openConfigValidation();
    }

    private void onLogsClick(View view) {
        presenter.openLogs();
    }

    private void onScreenAnalyzerClick(View view) {

        presenter.openScreenAnalyzer();
    }

    // endregion

    Spinner getEnvironmentSpinner() {
        return environmentSpinner;
    }

    /**
     * These package-private getters are how the presenter reaches the widgets; each returns null
     * until onCreate has assigned its field.
     */
    Spinner getUserSpinner() {
        return userSpinner;
    }

    View getDeleteUserButton() {
        return deleteUserButton;
    }

    EditText getConfigurationNameEdit() {
        return configurationNameEdit;
    }

    View getApplyButton() {
        return applyButton;
    }

    CheckBox getEmbeddedCheckBox() {
        return embeddedCheckBox;
    }

    TextView getUserGuidText() {
        return userGuidText;
    }
}
