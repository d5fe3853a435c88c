package com.jalvirix.delhaize.common.amazonaws.mobile;

import android.content.Context;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.regions.Regions;
import com.jalvirix.delhaize.common.amazonaws.mobile.api.CloudLogicAPIConfiguration;
import com.jalvirix.delhaize.common.amazonaws.mobile.api.CloudLogicAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's single AWS client: it holds the region from AWSConfiguration and one API Gateway
 * client per API that CloudLogicAPIFactory lists. No identity sign-in is made, so the clients
 * send unsigned requests.
 */
public class AWSMobileClient {

    private static AWSMobileClient instance;

    private final Regions region;
    private final Map<Class<?>, Object> apiClients = new HashMap<>();

    private AWSMobileClient(Regions region, CloudLogicAPIConfiguration[] apis) {
        this.region = region;
        for (CloudLogicAPIConfiguration api : apis) {
            Object client = new ApiClientFactory()
                    .endpoint(api.getEndpoint())
                    .region(region.getName())
                    .build(api.getClientClass());
            apiClients.put(api.getClientClass(), client);
        }
    }

    public static synchronized void initializeMobileClientIfNecessary(Context context) {
        if (instance == null) {
            instance = new AWSMobileClient(AWSConfiguration.AMAZON_COGNITO_REGION, CloudLogicAPIFactory.getAPIs());
        }
    }

    public static synchronized AWSMobileClient defaultMobileClient() {
        return instance;
    }

    /**
     * The API Gateway client built for the given client interface, or null if no API uses it.
     */
    public <T> T getAPIClient(Class<T> clientClass) {
        return clientClass.cast(apiClients.get(clientClass));
    }
}
