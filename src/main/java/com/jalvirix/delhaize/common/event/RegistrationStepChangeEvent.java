package com.jalvirix.delhaize.common.event;

/**
 * Event to notify when the step of registration screen changes
 */
public class RegistrationStepChangeEvent {

    private int steps;

    /**
     * steps is stored without any range check.
     */
    public RegistrationStepChangeEvent(int steps) {
        this.steps = steps;
    }

    public int getSteps() {
        return steps;
    }
}
