/*
 * Holds a product code, that product's maximum order quantity and a flag for whether the maximum
 * has been reached. All three are set once in the constructor and are read only through getters.
 */
package com.jalvirix.delhaize.common.event;

public class ReachMaxOrderQuantityEvent {

    private String productCode;

    private int maxOrderQuantity;
    private boolean reachMaxQuantity;

    public ReachMaxOrderQuantityEvent(String productCode, int maxOrderQuantity, boolean reachMaxQuantity)
    {
        // super() only runs Object's no-argument constructor and adds no behaviour here.
        super();
        this.productCode = productCode;
        this.maxOrderQuantity = maxOrderQuantity;
        this.reachMaxQuantity = reachMaxQuantity;


    }

    public int getMaxOrderQuantity()
    {
        return maxOrderQuantity;
    }

    public boolean isReachMaxQuantity()
    {
        return reachMaxQuantity;
    }

    public String getProductCode()
    {
        return productCode;
    }
}
