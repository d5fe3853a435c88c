/*
 * Carries one service-type string, stored without checks and returned by getServiceType, so null
 * passes through.
 */
package com.jalvirix.delhaize.common.event;

public class SwitchServiceToBookSlotEvent {

    private String serviceType;

    public SwitchServiceToBookSlotEvent(String serviceType)
    {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }
}
