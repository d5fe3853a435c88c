package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.AmendOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.ApplyPromoCodeCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncStateChangedEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.warningsign.SetWarningSignInvisibleEvent;
import com.jalvirix.delhaize.common.network.otto.warningsign.SetWarningSignVisibleEvent;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.squareup.otto.Subscribe;

public class WarningSignActionBarButton extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = WarningSignActionBarButton.class.getSimpleName();

    private RelativeLayout warningSignContainer;
    private TextView warningSignRedSpot;
    private ImageView warningInfoSign;

    private OnWarningSignButtonClickedListener onWarningSignButtonClickedListener;

    public WarningSignActionBarButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialiseUi(context);
    }

    public WarningSignActionBarButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialiseUi(context);
    }

    public WarningSignActionBarButton(final Context context) {
        super(context);
        initialiseUi(context);
    }

    /**
     * Initialise UI components
     *
     * @param context the context used to inflate the layout
     */
    private void initialiseUi(Context context) {
        // Because a non-null root is passed, inflate returns the root itself. So view is this
        // widget, and the layout params below apply to this widget.
        final View view = inflate(context, R.layout.view_warning_action_bar_btn, this);

        // define the layout for this view
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        warningSignContainer = (RelativeLayout) view.findViewById(R.id.warning_sign_container);
        warningSignRedSpot = (TextView) view.findViewById(R.id.warning_red_spot);
        warningInfoSign = (ImageView) view.findViewById(R.id.warning_sign_img);
        warningInfoSign.setOnClickListener(this);

        // set the button font
        final Typeface face = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getFontManager().getBoldFont();
        warningSignRedSpot.setTypeface(face);

        // set the font for all views in the ViewGroup
        final FontManager fontManager = ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager();
        fontManager.setFont(view);

        // disable the view
        setClickable(false);
        setOnClickListener(this);

        // Runs last so that its setClickable call sets the final clickable state from the current
        // cart.
        setupWarningSign();
    }

    /**
     * Update the warnings quantity.
     * Sets RelativeLayout containing the warning sign red spot visibility based on the quantity of warnings.
     *
     * @param quantity quantity of warnings to be displayed
     */
    public void updateWarningSignQuantity(int quantity) {
        // Zero or negative counts hide the badge and make the button unclickable. Only positive
        // counts show it.
        if (quantity > 0) {
            warningSignRedSpot.setText(String.valueOf(quantity));
            setVisible();
            setClickable(true);
            // A visibility event is posted on every update, even when the count has not changed,
            // so subscribers can receive repeats.
            BusProvider.getInstance().post(new SetWarningSignVisibleEvent());
        } else {
            setClickable(false);
            setInvisible();
            BusProvider.getInstance().post(new SetWarningSignInvisibleEvent());
        }
    }

    /**
     * Set visibility of the warnings icon to visible.
     */
    public void setVisible() {
        warningSignContainer.setVisibility(VISIBLE);
    }

    /**
     * Set visibility of the warnings icon to gone.
     */
    public void setInvisible() {
        // GONE rather than INVISIBLE, so the hidden container takes no layout space.
        warningSignContainer.setVisibility(GONE);
    }

    /**
     * Set up the warning sign from the current client cart.
     */
    public void setupWarningSign() {
        // The application context must be a BaseDelhaizeApplication, or this cast throws.
        final CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);
        final Cart cart = cartModel.getClientCart();
        int warning = getNumberOfWarnings(cart);
        updateWarningSignQuantity(warning);
    }

    @Subscribe
    public void cartSyncStateChanged(CartSyncStateChangedEvent event) {
        // View.post runs the refresh on the UI thread, so the badge views are only touched there.
        post(new Runnable() {
            @Override
            public void run() {
                setupWarningSign();
            }
        });
    }

    /**
     * Get the number of warnings to be displayed.
     *
     * @param cart the cart object that contains the warning items
     * @return number of warnings
     */
    private int getNumberOfWarnings(final Cart cart){
        // A null cart or a null entries array counts as zero warnings, which hides the badge.
        if (cart != null && cart.getUnavailableAndPartiallyInStockEntries() != null) {
            return cart.getUnavailableAndPartiallyInStockEntries().length;
        }else{
            return 0;
        }
    }

    @Subscribe
    public void amendOrderComplete(final AmendOrderCompleteEvent amendOrderCompleteEvent) {
        post(new Runnable() {
            @Override
            public void run() {
                setupWarningSign();
            }
        });
    }

    /**
     * This overload and the next share a name, but Otto dispatches on parameter type, so each is a
     * separate subscription.
     */
    @Subscribe
    public void updateCartComplete(final UpdateCartFromNetworkEvent updateCartCompleteEvent) {
        post(new Runnable() {
            @Override
            public void run() {
                setupWarningSign();
            }
        });
    }

    @Subscribe
    public void updateCartComplete(final UpdateCartCompleteEvent updateCartCompleteEvent) {
        post(new Runnable() {
            @Override
            public void run() {
                setupWarningSign();
            }
        });
    }

    @Subscribe
    public void promotionApplied(final ApplyPromoCodeCompleteEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                setupWarningSign();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener has been set.
        if (onWarningSignButtonClickedListener != null) {
            onWarningSignButtonClickedListener.onWarningSignButtonClicked();
        }
    }

    /**
     * Set listener for warning sign being clicked by the user.
     *
     * @param onBasketButtonClickedListener the listener that will be called when the warning sign is clicked by the user.
     */
    public void setOnWarningSignButtonClickedListener(OnWarningSignButtonClickedListener onBasketButtonClickedListener) {
        this.onWarningSignButtonClickedListener = onBasketButtonClickedListener;
    }

    /**
     * Interface definition for a callback to be invoked when the warning sign is clicked by the user.
     */
    public interface OnWarningSignButtonClickedListener {

        /**
         * Callback when the warning sign is clicked by the user.
         */
        void onWarningSignButtonClicked();
    }
}
