/*
 * Shows a new-user panel whose one button calls registerNewUser on a listener set by the host. If
 * no listener is set, the click does nothing.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

public class NewUserFragment extends SherlockFragment implements View.OnClickListener {

    /**
     * The field shares its name with the interface type, which is why the interface carries the
     * "hiding" suppression.
     */
    private onRegisterClicked onRegisterClicked;

    @SuppressWarnings("hiding")
    public interface onRegisterClicked {
        public void registerNewUser();
    }

    /**
     * Sets a listener for navigating to SignUp activity
     * 
     * @param onRegisterClicked
     *            - a listener implementing {@link onRegisterClicked} interface
     */
    public void setOnRegisterClicked(onRegisterClicked onRegisterClicked) {
        this.onRegisterClicked = onRegisterClicked;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate View from layout
        View view = inflater.inflate(R.layout.fragment_new_user, container, false);

        // Set up the button that starts registration
        view.findViewById(R.id.user_login_btn).setOnClickListener(this);

        // The cast requires the application context to be this application subclass. Fonts are
        // applied to the whole inflated view.
        BaseDelhaizeApplication baseDelhaizeApplication = (BaseDelhaizeApplication) getActivity()
                .getApplicationContext();
        baseDelhaizeApplication.getFontManager().setFont(view);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Any click routed here, not just the button's, triggers registration when a listener is
        // present.
        if (onRegisterClicked != null) {
            onRegisterClicked.registerNewUser();
        }
    }
}
