/*
 * Immutable tracking record for a quick-add action, holding only whether the item was added from a
 * promotion.
 */
package com.jalvirix.delhaize.common.tracking;

public class QuickAddTrackingInfo {
	
	private boolean isAddedFromPromotion;
	
	
	/**
	 * QuickAdd Tracking Data
	 * @param isAddedFromPromotion
	 */
	public QuickAddTrackingInfo(boolean isAddedFromPromotion) {
		this.isAddedFromPromotion = isAddedFromPromotion;
	}

	public boolean isAddedFromPromotion() {
		return isAddedFromPromotion;
	}
}
