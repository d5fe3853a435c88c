/*
 * A runtime-retained annotation whose constants are the distinct request codes used to tag Android
 * permission requests.
 */
package com.jalvirix.delhaize.common.permission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionCode {
    int CAMERA = 1, WRITE_EXTERNAL_STORAGE = 2, ACCESS_COARSE_LOCATION = 3, ACCESS_FINE_LOCATION = 4, READ_GSERVICES = 5;
    int GET_ACCOUNTS = 6;
}
