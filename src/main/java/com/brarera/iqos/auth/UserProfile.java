/*
 * Gson model of the user profile nested in AuthToken, mapping lower-case and snake_case JSON keys
 * onto fields; the class declares no accessors.
 */
package com.brarera.iqos.auth;

import com.google.gson.annotations.SerializedName;

public class UserProfile {
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("lastname")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("birthdate")
    private String birthDate;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("role")
    private String role;
}
