/*
 * Action-bar basket button that shows the cart total and a sync indicator. Construction inflates
 * the layout, binds the child views and loads the current cart. Bus events about cart updates,
 * amended orders, successful promo codes and sync-state changes each re-post work onto the view's
 * UI queue. That work refreshes the price through updateBasket, or swaps the basket image and
 * animation through updateSyncState. updateBasket stores the currency symbol that updateSyncState
 * later displays, and clicks are forwarded to an optional listener.
 */
package com.jalvirix.delhaize.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.otto.cart.AmendOrderCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.ApplyPromoCodeCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncStateChangedEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.otto.Subscribe;

public class BasketActionBarButton extends RelativeLayout implements View.OnClickListener {

    public static final String SYNC_STATE_TAG = "syncState";
    private TextView syncCurrencyText;
    private ImageView basketImage;
    private PriceView basketPrice;

    /**
     * Filled by updateBasket and shown by updateSyncState; it holds the last cart's currency
     * symbol.
     */
    private String currencyChar;

    /**
     * Rotation loaded once and restarted or cancelled as the sync state changes.
     */
    private Animation syncAnimation;

    /**
     * Optional; when it is null, clicks do nothing.
     */
    private OnBasketButtonClickedListener onBasketButtonClickedListener;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BasketActionBarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialiseUi(context);
    }

    public BasketActionBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialiseUi(context);
    }

    public BasketActionBarButton(Context context) {
        super(context);
        initialiseUi(context);
    }


    private void initialiseUi(Context context) {
        inflate(context, R.layout.view_basket_action_bar_btn, this);
        
        // Wraps its content horizontally and fills the parent's height, matching the action bar.
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        syncCurrencyText = (TextView) findViewById(R.id.basket_sync_currency);
        basketImage = (ImageView) findViewById(R.id.basket_img_basket);
        basketPrice = (PriceView) findViewById(R.id.basket_total_price);
        basketPrice.setTextColorSelector(R.color.ab_price_view_text_color_selector);
        // The price gets the bold font directly, before fontManager.setFont is applied to the
        // whole layout below.
        Typeface font = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getFontManager().getBoldFont();
        basketPrice.setTypeface(font);

        setClickable(true);
        setOnClickListener(this);
        
        FontManager fontManager = ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager();
        fontManager.setFont(this);

        syncAnimation = AnimationUtils.loadAnimation(context, R.anim.sync_rotate);

        // Runs last because it needs basketPrice bound; it also sets currencyChar before any sync
        // state is shown.
        updateBasket();
    }

    @Subscribe
    public void cartSyncStateChanged(final CartSyncStateChangedEvent changedEvent) {
        // Bus events may arrive off the UI thread, so view changes are posted to run on the UI
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                updateSyncState(changedEvent.getSyncState());
            }
        });
    }

    @Subscribe
    public void amendOrderComplete(AmendOrderCompleteEvent completeEvent) {
        // An event without a cart leaves the display unchanged.
        final Cart cartResult = completeEvent.getCart();
        if (cartResult != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateBasket();
                }
            });
        }
    }

    @Subscribe
    public void updateCartComplete(UpdateCartFromNetworkEvent completeEvent) {
        final Cart cartResult = completeEvent.getCart();
        if (cartResult != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateBasket();
                }
            });
        }
    }

    @Subscribe
    public void updateCartComplete(UpdateCartCompleteEvent completeEvent) {
        final Cart cartResult = completeEvent.getCart();
        if (cartResult != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateBasket();
                }
            });
        }
    }

    /**
     * Failed promo applications do not refresh the total.
     */
    @Subscribe
    public void promotionApplied(ApplyPromoCodeCompleteEvent promoCompleteEvent) {
        if (promoCompleteEvent.isApplySuccess()) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateBasket();
                }
            });
        }
    }

    public void updateSyncState(int state) {
        // The price is fully opaque unless the cart differs from the server or a sync is running.
        int alpha = ViewUtils.VIEW_ALPHA_NO_TRANSPARENCY;
        syncCurrencyText.setText(currencyChar);
        switch (state) {
            // SAME_AS_SERVER falls through to default, so any unknown state also shows the plain
            // basket with no animation.
            case CartModel.SyncState.SAME_AS_SERVER:
                Log.d(SYNC_STATE_TAG, "updateSyncState: SAME_AS_SERVER " + state);
                // fall through
            default:
                syncCurrencyText.setVisibility(GONE);
                syncAnimation.cancel();
                basketImage.clearAnimation();
                basketImage.setImageResource(R.drawable.ab_basket_selector);
                break;

            case CartModel.SyncState.MODIFIED_ON_CLIENT:
                Log.d(SYNC_STATE_TAG, "updateSyncState: MODIFIED_ON_CLIENT " + state);
                // Any running rotation is stopped and cleared before the static waiting icon is
                // set.
                syncAnimation.cancel();
                basketImage.clearAnimation();
                basketImage.setImageResource(R.drawable.pricesync_waiting_white_nocurrency);
                syncCurrencyText.setVisibility(VISIBLE);
                alpha = ViewUtils.PRICE_VIEW_ALPHA_TRANSPARENT;
                break;
            case CartModel.SyncState.SYNC_IN_PROGRESS:
                Log.d(SYNC_STATE_TAG, "updateSyncState: SYNC_IN_PROGRESS " + state);

                syncCurrencyText.setVisibility(VISIBLE);
                alpha = ViewUtils.PRICE_VIEW_ALPHA_TRANSPARENT;
                // reset() restarts the rotation from its start even if it had been cancelled
                // earlier.
                syncAnimation.reset();
                basketImage.setImageResource(R.drawable.pricesync_updating_white_nocurrency);
                basketImage.startAnimation(syncAnimation);
                break;
        }
        ViewUtils.setTextViewAlpha(basketPrice, alpha);
    }

    public void updateBasket() {
        BaseDelhaizeApplication application = (BaseDelhaizeApplication) getContext().getApplicationContext();
        CartModel cartModel = (CartModel) application.getModel(CartModel.class);
        Cart cart = cartModel.getClientCart();

        // Assumes the cart model always returns a cart; the total's currency symbol is cached for
        // the sync indicator.
        basketPrice.setPriceFromCart(cart);
        currencyChar = cart.getTotalPrice().getCurrencySymbol();
    }

    @Override
    public void onClick(View view) {
        if (onBasketButtonClickedListener != null) {
            onBasketButtonClickedListener.onBasketButtonClicked();
        }
    }

    public void setOnBasketButtonClickedListener(OnBasketButtonClickedListener onBasketButtonClickedListener) {
        this.onBasketButtonClickedListener = onBasketButtonClickedListener;
    }

    public interface OnBasketButtonClickedListener {
        public void onBasketButtonClicked();
    }
}
