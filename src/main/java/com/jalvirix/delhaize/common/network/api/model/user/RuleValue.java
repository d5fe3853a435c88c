/*
 * Marker interface with no methods, used as a common type for rule values such as
 * PhoneNotificationRuleValue.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

public interface RuleValue {

}
