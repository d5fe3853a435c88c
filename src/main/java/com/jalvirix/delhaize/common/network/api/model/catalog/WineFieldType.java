/*
 * String constants naming wine attribute fields, each value being the field name prefixed with
 * "WINE". The @interface type can mark String fields or parameters that should hold one of these
 * keys.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention drops the annotation at compile time, so it only checks usage in source. The
 * String constants stay usable at runtime as WineFieldType.GRAPE and so on.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WineFieldType {
    String APPELATION = "WINEAPPELATION";
    String BOTTLEDBY = "WINEBOTTLEDBY";
    String CHARACTER = "WINECHARACTER";
    String COLOUR = "WINECOLOUR";
    String COUNTRY = "WINECOUNTRY";
    String GRAPE = "WINEGRAPE";
    String PACKAGING = "WINEPACKAGING";
    String REGION = "WINEREGION";
    String SUBREGION = "WINESUBREGION";
    String YEAR = "WINEYEAR";
    String TEMPERATURE = "WINETEMPERATURE";
    String CONSERVATION = "WINECONSERVATION";
    String UTILISATIONADVICE = "WINEUTILISATIONADVICE";
    String AROMA = "WINEAROMA";
    String ROBE = "WINEROBE";
    String FLAVOUR = "WINEFLAVOUR";
    String VOLUME = "WINEVOLUME";
}
