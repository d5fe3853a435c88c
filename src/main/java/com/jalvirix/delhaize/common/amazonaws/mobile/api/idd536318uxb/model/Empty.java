package com.jalvirix.delhaize.common.amazonaws.mobile.api.idd536318uxb.model;

/**
 * An Empty Model definition
 */
public class Empty {
}
