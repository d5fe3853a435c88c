/*
 * Declares the client for the status-check service. The Service annotation gives the base
 * endpoint, and the Operation annotation maps applicationStatusCheckPost to a POST on the
 * status-check path, returning the Empty model.
 */
package com.jalvirix.delhaize.common.amazonaws.mobile.api.idd536318uxb;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.jalvirix.delhaize.common.amazonaws.mobile.api.idd536318uxb.model.Empty;

/**
 * A REST client interface for the API
 */
@Service(endpoint = "https://status-api.example/prod")
public interface ApplicationCheckGatewayClient {

    /**
     * @return Empty
     */
    @Operation(path = "/application-status-check", method = "POST")
    Empty applicationStatusCheckPost();

    /**
     * Runs any ApiRequest through this client instead of a fixed operation; it has the same
     * signature as CloudLogicAPI.execute.
     */
    ApiResponse execute(final ApiRequest request);
}
