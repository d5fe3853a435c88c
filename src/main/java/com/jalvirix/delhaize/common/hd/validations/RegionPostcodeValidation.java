/*
 * Accepts a postcode only when it has exactly four characters and Utils.isIntegerNumeric approves
 * it.
 */
package com.jalvirix.delhaize.common.hd.validations;

import com.jalvirix.delhaize.common.utils.Utils;

public class RegionPostcodeValidation implements PostcodeValidation {

  @Override
  public boolean validatePostcode(String postcode) {
    return postcode.length() == 4 && Utils.isIntegerNumeric(postcode);
  }

}
