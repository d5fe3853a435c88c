package com.jalvirix.delhaize.common.amazonaws.mobile.api;

import com.jalvirix.delhaize.common.amazonaws.mobile.api.idd536318uxb.ApplicationCheckGatewayClient;

/**
 * Factory used to get access to all objects associated with a remote Cloud Logic API object.
 */
public class CloudLogicAPIFactory {

    /**
     * Private constructor to block other classes from creating instances of this class
     */
    private CloudLogicAPIFactory() {
    }

    /**
     * This method creates and returns information associated with AWS API Gateway end-points
     * @return the array containing information about AWS API Gateway end-points
     */
    public static CloudLogicAPIConfiguration[] getAPIs() {

        // Each entry holds a name, description, endpoint, paths and client interface. The endpoint
        // and path must match the @Service and @Operation values on the client. A new array is
        // built on every call.
        CloudLogicAPIConfiguration[] apis = new CloudLogicAPIConfiguration[] {new CloudLogicAPIConfiguration(
                "ApplicationCheckGateway",
                "Created by AWS Lambda",
                "https://status-api.example/prod",
                new String[] {
                    "/application-status-check"
                },
                ApplicationCheckGatewayClient.class
        )};
        return apis;
    }
}
