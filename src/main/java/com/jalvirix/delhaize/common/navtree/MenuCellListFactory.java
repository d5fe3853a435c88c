/*
 * Turns a view type integer into a row view and its view holder for the tree navigation adapter
 * base, using CellType as the one table for both. inflateCellView inflates the layout for that
 * type. createViewHolder builds the holder by reflection from the class CellType names, passing
 * the inflated view to its View constructor. Both methods reject unknown types with
 * IllegalArgumentException before any lookup.
 */
package com.jalvirix.delhaize.common.navtree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import eu.jalvirix.androidlab.ui.treenav.adapter.BaseViewHolder;
import eu.jalvirix.androidlab.ui.treenav.adapter.CellListFactory;

import java.lang.reflect.Constructor;

public class MenuCellListFactory extends CellListFactory<NData>{

    /**
     * Fixed from the enum size when the factory is built, currently 10.
     */
    private final int CELL_TYPE_COUNT = CellType.values().length;

    @Override
    public int getViewTypeCount(){

        return CELL_TYPE_COUNT;
    }

    @Override
    public View inflateCellView(Context context, int cellTypeRequested){
        View view = null;
        int layoutResId = 0;

        if(!CellType.typeAvailable(cellTypeRequested)){
            throw new IllegalArgumentException("Cell type requested("+cellTypeRequested+") is not supported. Check CellType enum.");
        }

        layoutResId = CellType.getLayoutResIdForCellType(cellTypeRequested);
        // With a null parent, the root LayoutParams from the layout file are not applied to the
        // view.
        view = LayoutInflater.from(context).inflate(layoutResId, null);

        return view;
    }

    @Override
    public BaseViewHolder<NData> createViewHolder(int cellTypeRequested, View convertView){
        Object vh = null;
        Class cellClassRequested = null;


        if(!CellType.typeAvailable(cellTypeRequested)){
            throw new IllegalArgumentException("Cell type requested("+cellTypeRequested+") is not supported. Check CellType enum.");
        }

        cellClassRequested = CellType.getClassForCellType(cellTypeRequested);
        try{
            // The holder class needs a public constructor taking exactly one View. A missing
            // constructor, or an exception inside it, comes out as the IllegalStateException
            // below.
            Constructor<?> c = cellClassRequested.getConstructor(new Class[] { View.class });
            vh = c.newInstance(convertView);

        } catch (Exception ie){
            // Instantiation failures are reported with their cause
            throw new IllegalStateException("Cannot create view holder for cell type("+cellTypeRequested+")", ie);
        }

        // Only the BaseViewHolder type is checked at runtime.
        BaseViewHolder<NData> viewHolder = (BaseViewHolder<NData>) vh;
        return viewHolder;

    }

}
