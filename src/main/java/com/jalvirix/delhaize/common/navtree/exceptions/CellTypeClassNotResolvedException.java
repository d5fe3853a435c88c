/*
 * Unchecked error thrown by CellType.getClassForCellType when no constant has the requested view
 * type.
 */
package com.jalvirix.delhaize.common.navtree.exceptions;

public class CellTypeClassNotResolvedException extends RuntimeException {

	private static final long serialVersionUID = -1497554121685224922L;

    public CellTypeClassNotResolvedException(String detailMessage) {
        super(detailMessage);
    }

}
