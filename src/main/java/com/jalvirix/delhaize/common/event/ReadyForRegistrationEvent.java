package com.jalvirix.delhaize.common.event;

/**
 * Class to trigger event when we have finished registration customer and
 * now we're ready for registering customer.
 */
public class ReadyForRegistrationEvent {
}
