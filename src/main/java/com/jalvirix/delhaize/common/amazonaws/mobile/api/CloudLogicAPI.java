package com.jalvirix.delhaize.common.amazonaws.mobile.api;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;

/**
 * Interface for AWS API Gateway Client
 *
 */
public interface CloudLogicAPI {

    /**
     * This method executes an HTTP request based off the ApiRequest object passed in
     *
     * @param request
     * @return returns the response which contains the result and status of the HTTP request.
     */
    ApiResponse execute(final ApiRequest request);

   /**
     * Fetch the underlying Amazon API Gateway client that supports this API.
     *
    * @return the object to be casted to the type of the REST API.
    */

     Object getAPIClient();
}
