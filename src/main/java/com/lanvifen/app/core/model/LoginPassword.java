package com.lanvifen.app.core.model;

/**
 * Credentials for signing in: the 10-digit number and the password.
 */
public class LoginPassword {
    private final String msisdn;
    private final String password;

    public LoginPassword(String msisdn, String password) {
        this.msisdn = msisdn;
        this.password = password;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The same rules as the login form: exactly 10 digits and a non-empty password.
     */
    public boolean isValid() {
        return msisdn != null && msisdn.matches("\\d{10}") && password != null && !password.isEmpty();
    }
}
