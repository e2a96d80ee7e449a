/*
 * Holds the debug screen's choices and is stored whole in AppPreferences; the @SerializedName keys
 * name its JSON fields for Gson.
 */
package com.brarera.iqos.main.activities.debug;

import com.google.gson.annotations.SerializedName;
import com.brarera.iqos.helpers.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class DebugSettings {

    @SerializedName("environment")
    private String environment;

    @SerializedName("configurationName")
    private String configurationName;

    @SerializedName("useEmbeddedConfiguration")
    private boolean useEmbeddedConfiguration;

    @SerializedName("selectedUser")
    private String selectedUser;

    /**
     * Null until the first addUser, and possibly absent in loaded settings, so readers check for
     * null.
     */
    @SerializedName("userList")
    private List<String> userList;

    /**
     * Returns whatever AppPreferences holds, which may be null when nothing was saved; the
     * presenter then builds defaults.
     */
    public static DebugSettings loadSettings() {
        return AppPreferences.getInstance().getDebugModeSettings();
    }

    void setEnvironment(String environment) {
        this.environment = environment;
    }

    void setUseEmbeddedConfiguration(boolean useEmbeddedConfiguration) {
        this.useEmbeddedConfiguration = useEmbeddedConfiguration;
    }

    void setConfigurationName(String configurationName) {
        this.configurationName = configurationName;
    }

    void setSelectedUser(String selectedUser) {
        this.selectedUser = selectedUser;
    }

    /**
     * Creates the list lazily and appends without a duplicate check.
     */
    void addUser(String user) {
        if (userList == null) {
            userList = new ArrayList<>();
        }

        userList.add(user);
    }

    /**
     * List.remove drops only the first equal entry; a missing list or user is a no-op.
     */
    void removeUser(String user) {
        if (userList != null) {
            userList.remove(user);
        }
    }

    public String getEnvironment() {
        return environment;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public boolean isUseEmbeddedConfiguration() {
        return useEmbeddedConfiguration;
    }

    public String getSelectedUser() {
        return selectedUser;
    }

    /**
     * False when no list exists yet.
     */
    boolean hasUser(String user) {
        return userList != null && userList.contains(user);
    }

    List<String> getUserList() {
        return userList;
    }

    /**
     * Writes the whole object, so setter changes persist only once save follows them.
     */
    public void save() {
        AppPreferences.getInstance().setDebugModeSettings(this);
    }
}
