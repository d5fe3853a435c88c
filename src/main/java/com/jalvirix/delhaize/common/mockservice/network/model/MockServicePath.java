package com.jalvirix.delhaize.common.mockservice.network.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One path of a mock service configuration, with its description and whether requests to it
 * are mocked.
 */
public class MockServicePath {

    @JsonProperty("path")
    private String path;

    @JsonProperty("description")
    private String description;

    @JsonProperty("enabled")
    private boolean enabled;

    public MockServicePath() {
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
