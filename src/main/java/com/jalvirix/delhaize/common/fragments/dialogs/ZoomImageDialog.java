/*
 * Shows a remote image full size with pinch zoom. The URL passes through the fragment arguments,
 * Picasso loads it into an ImageView wrapped by a PhotoViewAttacher, and the attacher is refreshed
 * once the load succeeds. A pinch-to-zoom hint appears at 75% alpha. Each time the view is built,
 * a Handler message is queued 3000 ms ahead; it starts a fade-out whose end hides the hint.
 * onCreate prepares the font manager and the fade animation that createDialogView uses, and
 * onDestroy releases the attacher.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ZoomImageDialog extends SherlockDialogFragment {

    /**
     * newInstance stores the URL under this key and onCreate reads it back, so the URL is restored
     * whenever the fragment is rebuilt from its arguments.
     */
    private static final String IMAGE_URL = "image_url";
    /**
     * The message `what` value sent by launchHandler and checked in initHandlerPinchToZoom.
     */
    private static final int REMOVE_PINCH_TO_ZOOM = 0;

    private String imageUrl;
    private ImageView zoomedImage;
    private LinearLayout pinchToZoomLayout;
    private FontManager fontManager;
    private PhotoViewAttacher attacher;

    public static ZoomImageDialog newInstance(String imageUrl) {

        ZoomImageDialog dialog = new ZoomImageDialog();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, imageUrl stays null.
        if (args != null) {
            imageUrl = args.getString(IMAGE_URL);
        }
        fontManager = ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager();
        // Loaded here because in the fragment lifecycle onCreate runs before onCreateDialog, and
        // createDialogView needs this animation to attach its listener.
        fadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_out);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = createDialogView();
        builder.setView(view);
        Dialog dialog = builder.create();
        // Removes the window title so the custom view fills the whole dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View closeButton = view.findViewById(R.id.zoomed_image_button_close);
        // Closing goes through the fragment's dismiss, which also removes the fragment, rather
        // than closing only the Dialog.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
        return dialog;
    }

    /**
     * Delay in milliseconds before the hint starts fading: 3000 means about three seconds after
     * the view is built.
     */
    private final int interval = 3000;
    private Animation fadeOut;

    private View createDialogView() {

        View view = View.inflate(getActivity(), R.layout.view_zoomed_image, null);

        // Each inflation binds its own image view; an earlier attacher is released and replaced
        // by one attached to the new view.
        zoomedImage = (ImageView) view.findViewById(R.id.zoomed_image);
        pinchToZoomLayout = (LinearLayout) view.findViewById(R.id.pinch_to_zoom);
        initFadeOutListener();
        // Makes the hint partly transparent, at 0.75 opacity.
        ViewUtils.setViewAlpha(pinchToZoomLayout, 0.75f);
        if (attacher != null) {
            attacher.cleanup();
        }
        attacher = new PhotoViewAttacher(zoomedImage);
        // On success, attacher.update recomputes the zoom state for the size of the loaded
        // drawable; on error nothing more is done.
        Picasso.with(getActivity()).load(imageUrl).placeholder(R.drawable.placeholder_prd_detail).into(zoomedImage, new Callback() {

            @Override
            public void onSuccess() {

                attacher.update();
            }

            @Override
            public void onError() {

                return;
            }
        });
        fontManager.setFont(view);

        // Every call queues its own message, so the hint fades 3000 ms after this particular view
        // was built.
        launchHandler();
        return view;
    }

    private void initFadeOutListener() {

        // Hiding the hint with GONE at the end of the fade keeps it from reappearing at full alpha
        // once the animation finishes, and it stops taking layout space.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                return;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                return;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The field is set in createDialogView, so this check only covers an end event
                // that arrives before any view has been built.
                if (pinchToZoomLayout != null) {
                    pinchToZoomLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this fragment, and messages are handled on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initHandlerPinchToZoom(msg);
        }
    };

    private void launchHandler() {
        mHandler.sendEmptyMessageDelayed(REMOVE_PINCH_TO_ZOOM, interval);
    }

    private void initHandlerPinchToZoom(Message msg) {
        // Only REMOVE_PINCH_TO_ZOOM starts the fade; any other `what` value is ignored.
        if (msg.what == REMOVE_PINCH_TO_ZOOM) {
            pinchToZoomLayout.startAnimation(fadeOut);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the attacher created in createDialogView.
        attacher.cleanup();
    }
}
