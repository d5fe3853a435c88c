/*
 * Holds one Class reference, set in the constructor and read back through getClazz.
 */
package com.jalvirix.delhaize.common.event;

public class AppEntersInForegroundEvent {

    private Class clazz;

    public AppEntersInForegroundEvent(Class clazz) {
        this.clazz = clazz;
    }

    public Class getClazz() {
        return clazz;
    }

}
