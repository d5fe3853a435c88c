/*
 * Hosts the contact-us form in a single container. When the bus delivers a ContactUsCompleteEvent,
 * it replaces that form with a confirmation fragment. The confirmation's title, message and button
 * text come from localized string resources passed as fragment arguments.
 */
package com.jalvirix.delhaize.common.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.ContactUsFragment;
import com.jalvirix.delhaize.common.fragments.FormConfirmationFragment;
import com.jalvirix.delhaize.common.network.otto.user.ContactUsCompleteEvent;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

public class HelpContactUsActivity extends BaseDelhaizeActivity {
    private Fragment contactUsFragment;
    private FormConfirmationFragment formConfirmationFragment;

    /* Life cycle */
    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_help_contact_us;
    }

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        initialiseFragments();
    }

    private void initialiseFragments() {
        // First reuses any fragment the manager already holds under the ContactUsFragment
        // class-name tag. A new instance is created only when that lookup returns null.
        contactUsFragment = getSupportFragmentManager()
                .findFragmentByTag(ContactUsFragment.class.toString());
        if (contactUsFragment == null) {
            contactUsFragment = ContactUsFragment.newInstance();
        }

        addFragmentToContainer(R.id.contact_us_fragment, contactUsFragment);
    }


    @Subscribe
    public void contactUsComplete(ContactUsCompleteEvent completeEvent) {
        // A confirmation instance is fetched on each completion event, and its arguments are
        // filled in below before it is shown.
        formConfirmationFragment = FormConfirmationFragment.getInstance();

        // Hides the soft keyboard before the form is swapped out of the container.
        ViewUtils.closeKeyboard(this);
        Bundle bundle = new Bundle();
        // Page title
        String pageTitle = getString(R.string.mobile___contactus___heading);
        // Description text
        String pageSubTitle = getString(R.string.mobile___contactus___messagesent___confirmation);
        // Button text
        String pageButtonText = getString(R.string.mobile___mobile___checkout___continue___shopping);
        // These plain string keys must match the names the confirmation fragment reads. A mismatch
        // leaves that text unset without any error.
        bundle.putString("pageTitle", pageTitle);
        bundle.putString("pageSubTitle", pageSubTitle);
        // Set the button text
        bundle.putString("pageButtonText", pageButtonText);
        formConfirmationFragment.setArguments(bundle);

        // Replacing rather than adding removes the form from the same container, so only the
        // confirmation remains visible.
        replaceFragmentToContainer(R.id.contact_us_fragment, formConfirmationFragment);
    }
}
