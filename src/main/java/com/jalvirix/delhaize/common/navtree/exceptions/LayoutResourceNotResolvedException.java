/*
 * Unchecked error thrown by CellType.getLayoutResIdForCellType when no constant has the requested
 * view type.
 */
package com.jalvirix.delhaize.common.navtree.exceptions;

public class LayoutResourceNotResolvedException extends RuntimeException {

	private static final long serialVersionUID = 341160772752648960L;

    public LayoutResourceNotResolvedException(String detailMessage) {
        super(detailMessage);
    }
}
