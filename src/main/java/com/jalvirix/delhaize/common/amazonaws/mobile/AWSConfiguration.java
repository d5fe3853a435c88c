package com.jalvirix.delhaize.common.amazonaws.mobile;

import com.amazonaws.regions.Regions;

public class AWSConfiguration {

    // AWS Cognito Identity Pool
    public static final String AMAZON_COGNITO_IDENTITY_POOL_ID = "eu-west-1:YOUR_IDENTITY_POOL_ID";
    /**
     * Regions.fromName throws on an unknown name. This must stay a valid region id, matching the
     * pool id prefix.
     */
    public static final Regions AMAZON_COGNITO_REGION = Regions.fromName("eu-west-1");

    // User agent identifying the Mobile Hub project
    public static final String AWS_MOBILEHUB_USER_AGENT =
            "MobileHub YOUR_MOBILEHUB_PROJECT_ID aws-my-sample-app-android-v0.10";

}
