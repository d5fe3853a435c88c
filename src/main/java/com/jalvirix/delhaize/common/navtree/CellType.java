/*
 * Maps each kind of row in the menu list to three things: an integer view type, the layout
 * resource to inflate and the view holder class to build for it. The three static lookups scan
 * values() in order and compare that integer. The class and layout lookups throw the unchecked
 * exceptions from the exceptions package on a miss. typeAvailable reports a miss as false, so
 * callers can check first.
 */
package com.jalvirix.delhaize.common.navtree;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.navtree.exceptions.CellTypeClassNotResolvedException;
import com.jalvirix.delhaize.common.navtree.exceptions.LayoutResourceNotResolvedException;
import com.jalvirix.delhaize.common.navtree.viewholders.ErrorViewHolder;
import com.jalvirix.delhaize.common.navtree.viewholders.GenericViewHolder;
import com.jalvirix.delhaize.common.navtree.viewholders.LoadingViewHolder;
import com.jalvirix.delhaize.common.navtree.viewholders.MainMenuItemViewHolder;
import com.jalvirix.delhaize.common.navtree.viewholders.OrderViewHolder;
import com.jalvirix.delhaize.common.navtree.viewholders.ProductCategoryViewHolder;
import com.jalvirix.delhaize.common.navtree.viewholders.SeparatorViewHolder;
import com.jalvirix.delhaize.common.navtree.viewholders.UserListViewHolder;
import com.jalvirix.delhaize.common.navtree.viewholders.VersionInfoViewHolder;
import com.jalvirix.delhaize.common.views.LoadMoreViewHolder;

public enum CellType {
    /**
     * The integers run from 0 to 9 without gaps, in declaration order. That keeps every value
     * below the count MenuCellListFactory reports, which is values().length. The lookups stop at
     * the first match, so a repeated value would hide any later constant that has it.
     */
    LOADING_VIEW(0,R.layout.menu_list_item_loading_view, LoadingViewHolder.class),
    ERROR_VIEW(1,R.layout.menu_list_item_error_view, ErrorViewHolder.class),
    MAIN_MENU_VIEW(2,R.layout.menu_list_item_main_menu_view,MainMenuItemViewHolder.class),
    SEPARATOR_VIEW(3, R.layout.menu_list_item_separator_view, SeparatorViewHolder.class),
    PRODUCT_CATEGORY_VIEW(4, R.layout.menu_list_item_product_category_view,ProductCategoryViewHolder.class),
    GENERIC_VIEW(5,R.layout.menu_list_item_generic_view, GenericViewHolder.class),
    ORDER_VIEW(6, R.layout.menu_list_item_order_view, OrderViewHolder.class),
    USER_LIST_VIEW(7, R.layout.menu_list_item_user_list_view, UserListViewHolder.class),
    LOAD_MORE_VIEW(8, R.layout.menu_list_item_load_more_view, LoadMoreViewHolder.class),
    VERSION_INFO(9, R.layout.menu_list_item_version_info_view,VersionInfoViewHolder.class);


    /**
     * This integer is the view type the static lookups compare against. It is kept apart from
     * ordinal(), though the two are equal for every current constant.
     */
    private final int value;
    private final int layoutResId;
    /**
     * MenuCellListFactory instantiates this class by reflection, through a public constructor that
     * takes a single View.
     */
    private final Class classType;

    private CellType(int _value, int _layourResId, Class _classType){
        this.value = _value;
        this.layoutResId = _layourResId;
        this.classType = _classType;
    }

    public int getValue(){
        return this.value;
    }

    public int getLayoutResId(){
        return layoutResId;
    }

    public Class getCellClass(){
       return this.classType;
    }

    /**
     * Returns the holder class of the first constant whose value equals the argument; for example,
     * 7 gives UserListViewHolder.class. A class literal is never null, so null after the loop only
     * means no value matched.
     */
    public static Class getClassForCellType(int cellTypeRequested){
        Class cellClassRequired = null;


        for(CellType cellType : CellType.values()){
            if(cellTypeRequested == cellType.getValue()){
                cellClassRequired = cellType.getCellClass();
                break;
            }
        }

        if(cellClassRequired == null) {
            throw new CellTypeClassNotResolvedException("There is not any class associated with the cell type requested.");
        }
        return cellClassRequired;

    }

    /**
     * Uses the same scan as above but returns the layout. 0 serves as the not-found marker because
     * Android resource IDs are never 0, so an unknown type such as 10 leaves 0 and throws.
     */
    public static int getLayoutResIdForCellType(int cellTypeRequested){

        int layoutResId = 0;

        for(CellType cellType : CellType.values()){
            if(cellTypeRequested == cellType.getValue()){
                layoutResId = cellType.getLayoutResId();
                break;
            }
        }

        if(layoutResId == 0){
            throw new LayoutResourceNotResolvedException("There is not any layout resource associated with the cell type requested.");
        }

        return layoutResId;
    }

    /**
     * A membership test that never throws and is true only when some constant has exactly this
     * value. Callers use it to reject bad input before they reach the throwing lookups.
     */
    public static boolean typeAvailable(int cellTypeRequested){
        boolean typeAvailable = false;

        for(CellType cellType : CellType.values()){
            if(cellTypeRequested == cellType.getValue()){
                typeAvailable = true;
                break;
            }
        }

        return typeAvailable;
    }

}
