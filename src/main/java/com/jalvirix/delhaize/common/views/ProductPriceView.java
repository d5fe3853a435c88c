/*
 * Shows a product's price as a tappable button with a remove button beside it, and keeps a local
 * count of that product in the basket. A tap on the price goes through onClick to the
 * BasePriceViewButton chosen at construction. That behaviour calls back into updatePriceView to
 * raise the count and into priceViewButtonClicked to notify the OnButtonsClickListener. A tap on
 * remove lowers the count by one step, clamps it at zero and notifies the same listener.
 * productTotal is the shared state: setTotalItemsInBasket sets it from outside, the add and remove
 * steps rewrite it, and setProductPriceButtonText redraws the price with it.
 */
package com.jalvirix.delhaize.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.event.ReachMaxOrderQuantityEvent;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.Price;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.utils.ViewUtils;

public class ProductPriceView extends RelativeLayout implements View.OnClickListener, BasePriceViewButton.PriceButtonClickedListener {
    /**
     * Passed to setTextSize(float), so these are read in sp: the big size is for single-digit
     * counts and the small one for two or more digits.
     */
    private static final int DEFAULT_ITEMS_TEXT_SIZE_BIG = 20;
    private static final int DEFAULT_ITEMS_TEXT_SIZE_SMALL = 16;

    public interface OnButtonsClickListener {
        void onPriceClicked(ProductPriceView priceView, Product product);

        void onRemoveItemClicked(ProductPriceView priceView, Product product);

        void onAddToListClicked(ProductPriceView priceView, Product product);
    }

    private PriceView priceView;
    private ImageButton removeItemButton;
    private Product product;
    /**
     * Units this view counts as in the basket; the remove path clamps it at zero.
     */
    private int productTotal = 0;
    /**
     * Stays null when neither delivery mode is reported, and is never set by the one-argument
     * constructor; onClick then ignores price taps.
     */
    private BasePriceViewButton priceViewClickBehaviour;
    private UserModel userModel;
    protected OnButtonsClickListener onButtonsClickListener;
    private Button numberItemButton;
    /**
     * Zero leaves the button's current text unchanged in showDefaultNumberItemListButton.
     */
    private Integer numberDefaultItemsProduct = 0;

    public ProductPriceView(Context context) {
        super(context);

        userModel = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        addViews(context);
    }


    public void showRemoveItemButton() {
        removeItemButton.setVisibility(View.VISIBLE);
        numberItemButton.setVisibility(View.INVISIBLE);
    }

    public void showDefaultNumberItemListButton() {
        removeItemButton.setVisibility(View.INVISIBLE);
        numberItemButton.setVisibility(View.VISIBLE);
        // Size goes by digit count: 12 gives "12" of length 2 and the small size, while 7 gives
        // the big size.
        boolean multipleCipher = (numberDefaultItemsProduct.toString().length() > 1);
        if (multipleCipher)
            numberItemButton.setTextSize(DEFAULT_ITEMS_TEXT_SIZE_SMALL);
        else
            numberItemButton.setTextSize(DEFAULT_ITEMS_TEXT_SIZE_BIG);
        if (numberDefaultItemsProduct != 0)
            numberItemButton.setText(numberDefaultItemsProduct.toString());
    }

    public void setDefaultItemsNumber(Integer numberDefaultItemsProduct) {
        this.numberDefaultItemsProduct = numberDefaultItemsProduct;
    }

    public ProductPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        userModel = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        // Both modes give HDnPupPriceViewButton, home delivery alone gives HDPriceViewButton and
        // pick-up alone gives PupPriveViewButton; each receives this view as its
        // PriceButtonClickedListener.
        if (DelhaizeModule.hasPickUpStore(getContext()) && DelhaizeModule.hasHomeDelivery(getContext())) {
            priceViewClickBehaviour = new HDnPupPriceViewButton(this);
        } else if (DelhaizeModule.hasHomeDelivery(getContext())) {
            priceViewClickBehaviour = new HDPriceViewButton(this);
        } else if (DelhaizeModule.hasPickUpStore(getContext())) {
            priceViewClickBehaviour = new PupPriveViewButton(this);
        }

        addViews(context);
    }

    @SuppressLint("ResourceAsColor")
    private void addViews(Context context) {
        // Inflating with this as parent attaches the layout here, so the lookups below find the
        // child views inside it.
        View layout = inflate(context, R.layout.view_product_price_increment_button, this);
        priceView = (PriceView) layout.findViewById(R.id.price_view);
        priceView.setTextColorResource(R.color.white_text);
        removeItemButton = (ImageButton) layout.findViewById(R.id.remove_item_button);
        numberItemButton = (Button) layout.findViewById(R.id.number_item_button);

        removeItemButton.setOnClickListener(this);
        priceView.setClickable(true);
        priceView.setOnClickListener(this);
    }

    public void setTextSize(int id) {
        // getDimensionPixelSize already returns pixels, so the unit is set to PX to stop the value
        // being scaled again as sp.
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(id));
    }

    public void setTotalItemsInBasket(int productTotal) {
        if (this.productTotal != productTotal) {
            this.productTotal = productTotal;
        }

        // The remove button is enabled only while at least one unit is counted; the price text is
        // not redrawn here.
        if (this.productTotal > 0) {
            enableRemoveButton();
        } else {
            disableRemoveButton();
        }
    }

    public void setColorButtonPriceViewForUnavAndDate() {
        priceView.setBackgroundResource(R.drawable.grey_unavailable_flat_card_bg_selector);
    }

    public void setColorButtonPriceViewDefault() {
        priceView.setBackgroundResource(R.drawable.price_btn_flat_bg_selector);
    }

    public void setAddToListButtonVisibility(int visibility) {

    }

    public void setProduct(Product product) {
        this.product = product;
        setProductPriceButtonText();
    }

    public void setOnButtonsClickListener(OnButtonsClickListener onClickListener) {
        this.onButtonsClickListener = onClickListener;
    }

    public void setProductPriceButtonText() {
        // Does nothing until setProduct has given a product; the price is drawn together with the
        // current productTotal.
        if (product != null && priceView != null) {
            Price price = product.getPrice();
            priceView.setPrice(price, productTotal);
        }
    }

    public int getTotalProducts() {
        return productTotal;
    }

    /**
     * Runs from updatePriceView after a price tap; a product unavailable until a date keeps its
     * count.
     */
    private void updatePriceViewByAddProduct() {

        if (product != null && !product.isUnavailableAndAvailableFromDate()) {
            if (productTotal == 0) {
                enableRemoveButton();
            }
            // Adds a whole proposed package when it holds more than one unit, so a package of 6
            // takes 0 to 6; otherwise adds 1.
            if (product.getProductProposedPackaging() != null && product.getProductProposedPackaging() > 1) {
                productTotal += product.getProductProposedPackaging();
            } else {
                productTotal++;
            }
            setProductPriceButtonText();
        }
    }

    public void enableRemoveButton() {
        removeItemButton.setEnabled(true);
        ViewUtils.setImageViewAlpha(removeItemButton, ViewUtils.VIEW_ALPHA_NO_TRANSPARENCY);

    }

    public void disableRemoveButton() {
        ViewUtils.setImageViewAlpha(removeItemButton, ViewUtils.PRICE_VIEW_ALPHA_TRANSPARENT);
        removeItemButton.setEnabled(false);
    }

    protected void removeItemButtonClicked() {

        // Posts the max-quantity event with the code, the limit and false on each remove tap when
        // a limit is set.
        if (product.getMaxOrderQuantity() != null) {
            BusProvider.getInstance().post(
                    new ReachMaxOrderQuantityEvent(
                            product.getCode(), product.getMaxOrderQuantity(), false));
        }



        // For a product unavailable until a date, one tap drops the whole count to zero.
        if (product != null && product.isUnavailableAndAvailableFromDate()) {
            //if the product is unavailable remove all the same product
            this.productTotal = 0;
            setProductPriceButtonText();
            if (onButtonsClickListener != null) {
                onButtonsClickListener.onRemoveItemClicked(this, product);
            }
        } else {

            // Removes the same step the add path uses: 3 with a package of 2 gives 1 and keeps
            // remove enabled, while 1 gives -1.
            if (product.getProductProposedPackaging() != null && product.getProductProposedPackaging() > 1) {
                productTotal -= product.getProductProposedPackaging();
            } else {
                productTotal--;
            }
            // The button state is chosen before clamping, so a negative result disables remove
            // just as zero does.
            if (productTotal > 0) {
                enableRemoveButton();
            } else {
                disableRemoveButton();
            }


            // A package larger than the remaining count would leave a negative total; -1 becomes 0
            // here.
            if (productTotal <= 0) {
                productTotal = 0;
            }
            setProductPriceButtonText();

            if (onButtonsClickListener != null) {
                onButtonsClickListener.onRemoveItemClicked(this, product);
            }
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.price_view) {
            if (priceViewClickBehaviour != null) {
                // The count is passed by value before the behaviour calls updatePriceView, so the
                // behaviour sees the pre-tap total.
                priceViewClickBehaviour.priceViewButtonClicked(getContext(), product, productTotal, null);
            }
        } else if (id == R.id.remove_item_button) {
            removeItemButtonClicked();
        }

    }

    @Override
    public void updatePriceView() {
        updatePriceViewByAddProduct();
    }

    /**
     * Forwards the behaviour's callback to the outer listener with this view and its product.
     */
    @Override
    public void priceViewButtonClicked() {
        if (onButtonsClickListener != null) {
            onButtonsClickListener.onPriceClicked(this, product);
        }
    }

    /**
     * Without a click behaviour the flag is dropped.
     */
    public void setFromListPage(boolean fromListPage) {
        if (priceViewClickBehaviour != null) {
            priceViewClickBehaviour.setFromListPage(fromListPage);
        }
    }
}
