package com.jalvirix.delhaize.common.amazonaws.mobile.api;

/**
 * Describes one API Gateway end-point: its name, description, endpoint url, resource paths and the
 * generated client interface that calls it.
 */
public class CloudLogicAPIConfiguration {

    private final String name;
    private final String description;
    private final String endpoint;
    private final String[] paths;
    private final Class<?> clientClass;

    public CloudLogicAPIConfiguration(String name, String description, String endpoint,
                                      String[] paths, Class<?> clientClass) {
        this.name = name;
        this.description = description;
        this.endpoint = endpoint;
        this.paths = paths;
        this.clientClass = clientClass;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String[] getPaths() {
        return paths;
    }

    public Class<?> getClientClass() {
        return clientClass;
    }
}
