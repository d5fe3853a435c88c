/*
 * Shows a cart as a horizontal strip: bold total and savings prices, a sideways-scrolling mini
 * gallery of cart entries with left and right arrows, an empty-basket message and a warning-sign
 * button. init inflates the layout, wires each arrow to move the gallery one item, and reads the
 * maximum and minimum price text sizes from styled attributes. Callers pass a width budget to
 * setMaxWidth; onMeasure then runs calculateTextSize, which shrinks or regrows the price text so
 * the strip fits that budget. update(cart, expanded) fills both prices and switches the empty
 * view, gallery and arrows. setGalleryAdapter has to run before setOnGalleryItemClickListener or
 * any right-arrow tap, since both read the adapter back.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.MiniBasketAdapter;
import com.jalvirix.delhaize.common.listeners.OnItemClickListener;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.utils.ViewUtils;

@SuppressWarnings("unused")
public class BasketView extends LinearLayout {

    private static final String TAG = BasketView.class.getSimpleName();

    private ViewGroup pricesContainer;
    /**
     * Pixel bounds for the total price text, read from styleable indices 0 and 1 in init; both
     * stay 0 when the view is built without attributes.
     */
    private float maxTextSize;
    private float minTextSize;
    private RecyclerView miniBasketGallery;
    private TextView basketEmptyText;
    private PriceView savingPrice;
    private PriceView basketPrice;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Width budget given by the caller through setMaxWidth; it is 0 until that is called.
     */
    private float maxWidth;
    private WarningSignActionBarButton warningSignButton;

    public BasketView(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public BasketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public BasketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    @SuppressWarnings("unused")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BasketView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyleAttr, @SuppressWarnings("SameParameterValue") int defStyleRes) {
        inflate(getContext(), R.layout.view_basket, this);
        setOrientation(HORIZONTAL);

        basketPrice = (PriceView) findViewById(R.id.basket_total_price);
        Typeface font = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getFontManager()
                .getBoldFont();
        basketPrice.setTypeface(font);

        savingPrice = (PriceView) findViewById(R.id.basket_slide_menu_basket_saving);
        savingPrice.setTypeface(Typeface.DEFAULT_BOLD);

        miniBasketGallery = (RecyclerView) findViewById(R.id.mini_basket_gallery);
        miniBasketGallery.setHorizontalScrollBarEnabled(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        miniBasketGallery.setLayoutManager(layoutManager);

        basketEmptyText = (TextView) findViewById(R.id.basket_is_empty);
        pricesContainer = (ViewGroup) findViewById(R.id.mini_basket_prices);

        warningSignButton = (WarningSignActionBarButton) findViewById(R.id.warning_sign_slide);

        leftArrow = (ImageView) findViewById(R.id.gallery_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.gallery_right_arrow);

        leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back one item from the first fully visible one. Nothing scrolls when that
                // item is position 0, or when no item is fully visible and -1 comes back.
                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstVisibleItem > 0) {
                    miniBasketGallery.scrollToPosition(firstVisibleItem - 1);
                }
            }
        });
        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one item past the last fully visible one unless that is already the final
                // adapter position; with 5 items and item 4 fully visible, nothing happens.
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItem < miniBasketGallery.getAdapter().getItemCount() - 1) {
                    miniBasketGallery.scrollToPosition(lastVisibleItem + 1);
                }
            }
        });

        // Only views inflated with attributes get text-size bounds. recycle hands the TypedArray
        // back once both sizes have been read.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BasketView, defStyleAttr, defStyleRes);
            maxTextSize = typedArray.getDimensionPixelSize(0, 0);
            minTextSize = typedArray.getDimensionPixelSize(1, 0);
            typedArray.recycle();
        }

    }

    /**
     * Returns the max width available
     *
     * @return the max width
     */
    public float getMaxWidth() {
        return maxWidth;
    }

    /**
     * Tells the View that the max width has changed, this will make the view compute the proper text size
     * to fit the width provided
     */
    public void setMaxWidth(float maxWidth) {
        // requestLayout leads to onMeasure, and that is where the text size is recomputed against
        // the new budget.
        this.maxWidth = maxWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputes when the children's measured widths together exceed the budget (shrink) or
        // the total price text is below its maximum (room to grow back). setTextSize asks for
        // another layout, so this check runs again with the new sizes.
        if (maxWidth < miniBasketGallery.getMeasuredWidth() + pricesContainer.getMeasuredWidth() + leftArrow.getMeasuredWidth() + rightArrow.getMeasuredWidth()
                || basketPrice.getTextSize() < maxTextSize) {
            calculateTextSize();
        }
    }

    /**
     * This method is for calculating the appropriate size for the price container in order to fit
     * the available space as good as possible. It takes into account how much space each other element
     * is using or needs to use and then compares the required space with the available space and computes
     * a proper size for the prices element, this may also reduce the text size of the components in
     * the price container.
     */
    private void calculateTextSize() {
        // Space left for the prices: the budget minus the gallery's minimum width (not its
        // measured width) and both arrows.
        float priceContainerSize = maxWidth - miniBasketGallery.getMinimumWidth() -
                leftArrow.getMeasuredWidth() - rightArrow.getMeasuredWidth();

        // An INVISIBLE warning sign still takes space, so only GONE skips the subtraction.
        if (warningSignButton != null && warningSignButton.getVisibility() != GONE) {
            priceContainerSize -= warningSignButton.getMeasuredWidth();
        }

        float priceSize = priceContainerSize - pricesContainer.getPaddingLeft() - pricesContainer.getPaddingRight();

        // Scales the text size on the assumption that the price width grows in step with it.
        // Example: 200 px of room, 40 px text measuring 250 px wide gives 200 × 40 / 250 = 32 px,
        // then it is capped at maxTextSize.
        float fixedTextSize = (priceSize * basketPrice.getTextSize() / (float) basketPrice.getMeasuredWidth());
        if (fixedTextSize > maxTextSize) {
            fixedTextSize = maxTextSize;
        }
        // Differences of 1 px or less are ignored, so repeated measure passes settle rather than
        // resetting the size each time.
        if (Math.abs(fixedTextSize - basketPrice.getTextSize()) > 1.0) {
            // Below the minimum, the container is pinned to the available width and the text stops
            // at minTextSize. Otherwise the container goes back to wrapping its content.
            if (fixedTextSize < minTextSize) {
                pricesContainer.getLayoutParams().width = (int) priceContainerSize;
                fixedTextSize = minTextSize;
            } else {
                pricesContainer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            }
            basketPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fixedTextSize));
            // Savings text is kept at 85% of the total; 32 px total gives 27.2 px savings.
            savingPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fixedTextSize * 0.85f));
        }
    }

    /**
     * Arrows use INVISIBLE rather than GONE, so they keep their space in the row and the width
     * sums in onMeasure still count them.
     */
    public void showArrows(boolean visible) {
        if (visible) {
            leftArrow.setVisibility(VISIBLE);
            rightArrow.setVisibility(VISIBLE);
        } else {
            leftArrow.setVisibility(INVISIBLE);
            rightArrow.setVisibility(INVISIBLE);
        }
    }

    public void showGallery(boolean visible) {
        if (visible) {
            miniBasketGallery.setVisibility(VISIBLE);
        } else {
            miniBasketGallery.setVisibility(GONE);
        }
    }

    public void showEmptyView(boolean visible) {
        if (visible) {
            basketEmptyText.setVisibility(VISIBLE);
        } else {
            basketEmptyText.setVisibility(GONE);
        }
    }

    public void showWarningSign(boolean show) {
        if (show) {
            warningSignButton.setVisibility(VISIBLE);
        } else {
            warningSignButton.setVisibility(GONE);
        }
    }

    public void startGalleryAnimation(Animation animation) {
        miniBasketGallery.startAnimation(animation);
    }


    //Slidemenu galary:
    public void setGalleryAdapter(MiniBasketAdapter cartLineRecylcyclitemAdapter) {
        // Set this before setOnGalleryItemClickListener or an arrow tap, both of which read the
        // adapter.
        miniBasketGallery.setAdapter(cartLineRecylcyclitemAdapter);
    }

    public void setOnGalleryItemClickListener(OnItemClickListener<CartEntry> onItemClickListener) {
        // The cast requires the adapter set through setGalleryAdapter.
        MiniBasketAdapter adapter = (MiniBasketAdapter) miniBasketGallery.getAdapter();
        adapter.setOnItemClickListener(onItemClickListener);
    }

    public void update(Cart cart, boolean basketExpanded) {
        // The total price view receives the cart as it is, including null.
        basketPrice.setPriceFromCart(cart);
        CartPrice costSavings = (cart != null ? cart.getTotalDiscounts() : null);
        // The savings line appears whenever the cart has a discounts object, even with no entries.
        // In that case it shows the cart's own price through setPriceFromCart(cart) instead of the
        // discounts.
        if (costSavings != null) {
            savingPrice.setVisibility(VISIBLE);
            if (cart != null && cart.getEntries() != null && cart.getEntries().length > 0) {
                savingPrice.setPriceFromCart(costSavings, 0);
            } else {
                savingPrice.setPriceFromCart(cart);
            }

        } else {
            savingPrice.setVisibility(GONE);
        }

        //Update basket appearance:
        //Check if basket is empty:
        CartEntry[] cartEntries = (cart != null ? cart.getEntries() : null);
        // A null cart, null entries and a zero-length array all count as empty.
        final boolean basketIsEmpty = (cartEntries == null || cartEntries.length <= 0);
        if (!basketIsEmpty) {
            showEmptyView(false);

            // While the basket is expanded, the arrows and gallery keep whatever visibility they
            // had; only the collapsed state shows them.
            if (!basketExpanded) {
                showArrows(true);
                showGallery(true);
            }
        } else {
            showEmptyView(true);
            showGallery(false);
            showArrows(false);
        }
    }


    public void setupWarningSign(WarningSignActionBarButton.OnWarningSignButtonClickedListener onWarningSignButtonClicked) {
        // Looks the button up again by the same id used in init, then configures it and attaches
        // the click listener.
        warningSignButton = (WarningSignActionBarButton) findViewById(R.id.warning_sign_slide);
        warningSignButton.setupWarningSign();
        warningSignButton.setOnWarningSignButtonClickedListener(onWarningSignButtonClicked);
    }

    public boolean isWarningSignSettedUp() {
        // The field is set as soon as init finds the button in the layout, so this is true even
        // before setupWarningSign has run.
        return warningSignButton != null;
    }

    /**
     * Registers the button on the shared event bus so it receives posted events; pair each call
     * with unregisterWarningSign.
     */
    public void registerWarningSign() {
        if (isWarningSignSettedUp()) {
            //eventbus
            BusProvider.getInstance().register(warningSignButton);
        }
    }

    public void unregisterWarningSign() {
        if (isWarningSignSettedUp()) {
            //eventbus
            BusProvider.getInstance().unregister(warningSignButton);
        }
    }

    public void setPriceAlpha(int newAlpha) {
        // Changes only the total price text; the savings text keeps its alpha.
        ViewUtils.setTextViewAlpha(basketPrice, newAlpha);
    }


}
