/*
 * Carries the app's version, environment, platform, locales, language and country, plus two check
 * flags, as a JSON body. The JsonProperty names on the fields, not the Java field names, decide
 * the keys, so renaming a field leaves the JSON unchanged. Every field has a plain getter and
 * setter, and only the constructor sets all of them at once.
 */
package com.jalvirix.delhaize.common.amazonaws.mobile.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VersionInfo {

    @JsonProperty("VersionName")
    private String versionName;

    @JsonProperty("VersionCode")
    private int versionCode;

    @JsonProperty("EnvironmentName")
    private String environmentName;

    @JsonProperty("Platform")
    private String platform;

    /**
     * The constructor and setter store the caller's array itself, so later changes to that array
     * show up here and in any JSON written afterwards.
     */
    @JsonProperty("LocaleArray")
    private String[] localeArray;

    /**
     * Written under the key "VersionCheck"; its value comes from the constructor or from
     * setVersionCheck.
     */
    @JsonProperty("VersionCheck")
    private boolean versionCheck;

    @JsonProperty("StatusCheck")
    private boolean statusCheck;

    @JsonProperty("Language")
    private String language;

    @JsonProperty("Country")
    private String country;

    /**
     * The order is statusCheck then versionCheck, the reverse of the field order, so callers
     * passing the two booleans must follow the parameter list, or the flags end up swapped.
     */
    public VersionInfo(String versionName, int versionCode, String environmentName,
                       String platform, String[] localeArray, boolean statusCheck, boolean versionCheck,
                       String language, String country) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.environmentName = environmentName;
        this.platform = platform;
        this.localeArray = localeArray;
        this.statusCheck = statusCheck;
        this.versionCheck = versionCheck;
        this.language = language;
        this.country = country;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String[] getLocaleArray() {
        return localeArray;
    }

    public void setLocaleArray(String[] localeArray) {
        this.localeArray = localeArray;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }

    public boolean isVersionCheck() {
        return versionCheck;
    }

    public void setVersionCheck(boolean versionCheck) {
        this.versionCheck = versionCheck;
    }

    public boolean isStatusCheck() {
        return statusCheck;
    }

    public void setStatusCheck(boolean statusCheck) {
        this.statusCheck = statusCheck;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
