package com.jalvirix.delhaize.common.jobs.account;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.MultiStepsRegistrationActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The three-step registration, reached by its intent (nothing in the app starts it). All three steps
 * are built at once; the third loads the password policy through Retrofit, whose blank API-key header
 * OkHttp refuses: the screen shows the connection error and closes.
 */
public class MultiStepsRegistrationTest extends AccountJobs {

    @Test
    public void stepsAreBuiltAndTheScreenClosesOnThePolicyItCannotLoad() {
        MultiStepsRegistrationActivity steps = launch(MultiStepsRegistrationActivity.class);
        assertTrue(visible(steps, R.id.reg_step1_next_step_button));
        assertTrue(steps.findViewById(R.id.reg_step2_next_step_button) != null);

        waitForDialog(steps, "Connection error");
        clickInDialog(steps, "Connection error", R.id.dialog_button_positive);
        assertTrue(steps.isFinishing());
    }
}
