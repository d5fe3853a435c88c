/*
 * Shows a share-target picker dialog with three buttons and turns the clicked view id into the
 * FACEBOOK, TWITTER or EMAIL constant passed to a listener set by the caller.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.jalvirix.delhaize.common.R;

public class SocialMediaDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final int FACEBOOK = 0;
    public static final int TWITTER = 1;
    public static final int EMAIL = 2;
    public static final String ITEM_URL = "item_url";

    /**
     * Set through a setter rather than in onAttach, so a fragment recreated by the system starts
     * with it null and ignores clicks.
     */
    private OnSocialMediaItemClickedListener socialMediaClickListener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated without a parent because the AlertDialog builder hosts the view.
        View v = View.inflate(getActivity(), R.layout.social_media_list, null);
        v.findViewById(R.id.social_fb).setOnClickListener(this);
        v.findViewById(R.id.social_twitter).setOnClickListener(this);
        v.findViewById(R.id.social_email).setOnClickListener(this);
        builder.setView(v);
        return builder.create();
    }

    public void setOnSocialMediaItemClickListener(OnSocialMediaItemClickedListener listener) {
        this.socialMediaClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (socialMediaClickListener != null) {
            // Ids other than the three buttons fall to default and report nothing.
            switch (id) {
                case R.id.social_fb:
                    socialMediaClickListener.onSocialMediaItemClick(FACEBOOK);
                    break;
                case R.id.social_twitter:
                    socialMediaClickListener.onSocialMediaItemClick(TWITTER);
                    break;
                case R.id.social_email:
                    socialMediaClickListener.onSocialMediaItemClick(EMAIL);
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnSocialMediaItemClickedListener {
        void onSocialMediaItemClick(int itemPosition);
    }
}
