package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;

public class MyListAndOrderProductPriceView extends ProductPriceView{

    /**
     * Set through setContext and used only for previous-order tracking. List tracking uses the
     * view's own context.
     */
    private Context context;

    /**
     * Boolean that indicates whether this product was fetched from a previous order or a shopping list.
     * Used in tracking.
     * Initialised from the UI.
     * True if from a previous order
     * False otherwise
     */
    private boolean isFromPreviousOrder;

    //Product for tracking my list and previous order in case of unavailable product after specific date and by pass the next call of onclick method for productPriceView
    private Product product;

    public MyListAndOrderProductPriceView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public MyListAndOrderProductPriceView(Context context) {
        super(context);
    }

    @Override
    public void setOnButtonsClickListener(OnButtonsClickListener aListener){
        this.onButtonsClickListener = aListener;
    }

    public void setIsFromPreviousOrder(boolean isFromPreviousOrder){
        this.isFromPreviousOrder = isFromPreviousOrder;
    }

    public void setContext(Context context){
        this.context = context;
    }

    @Override
    public void setProduct(Product product){
        // The product is kept for tracking and removal, so setProduct must be called before the
        // remove button is used.
        this.product = product;
        super.setProduct(product);
    }

    @Override
    public void setTotalItemsInBasket (int aTotalProducts) {
        super.setTotalItemsInBasket(aTotalProducts);

        // The basket count picks between the remove button and the default button. The button text
        // is refreshed afterwards.
        if (getTotalProducts() > 0) {
            showRemoveItemButton();
        } else {
            showDefaultNumberItemListButton();
        }
        setProductPriceButtonText();
    }

    //User can remove the item from basket when it is added to basket.
    @Override
    protected void removeItemButtonClicked() {
        // For a product that becomes available only from a date, the count is always reset to 0.
        // Otherwise it is reset only once it is 0 or below.
        if(product.isUnavailableAndAvailableFromDate()){
            showDefaultNumberItemListButton();
            setTotalItemsInBasket(0);
            setProductPriceButtonText();
        }else{
            int aTotalProducts = getTotalProducts();

            if (aTotalProducts <= 0) {
                showDefaultNumberItemListButton();
                setTotalItemsInBasket(0);
            }
        }

        // The listener is told in both cases, after the local state has been reset.
        if (onButtonsClickListener != null) {
            onButtonsClickListener.onRemoveItemClicked(this, product);
        }
    }

    @Override
    public void updatePriceView() {
        super.updatePriceView();

        // Runs after the base update, so tracking reports the updated total.
        trackAddProductLocation();

    }

    private void trackAddProductLocation() {
        if (isFromPreviousOrder) {
            TrackingHelper.trackAddingProductToBasketFromPreviousOrder(context, this.getTotalProducts(), product);
        } else {
            TrackingHelper.trackAddingProductToBasketFromList(getContext(), this.getTotalProducts(), product);
        }
    }
}
