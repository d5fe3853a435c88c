/*
 * Declares a single check telling whether a postcode string is acceptable.
 */
package com.jalvirix.delhaize.common.hd.validations;

public interface PostcodeValidation {

  boolean validatePostcode(String postcode);

}
