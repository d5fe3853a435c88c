/*
 * Describes one language from JSON: an active flag, an ISO code, a name and a native name. There
 * are no setters, so values come from Jackson or the constructor.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Language {

    @JsonProperty("active")
    private boolean active;

    @JsonProperty("isocode")
    private String isocode;

    @JsonProperty("name")
    private String name;

    @JsonProperty("nativeName")
    private String nativeName;

    /**
     * No-argument constructor for Jackson, which then fills the annotated fields.
     */
    public Language() {
    }

    public Language(boolean active, String isocode, String name, String nativeName) {
        this.active = active;
        this.isocode = isocode;
        this.name = name;
        this.nativeName = nativeName;
    }

    public boolean isActive() {
        return active;
    }

    public String getIsocode() {
        return isocode;
    }

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }
}
