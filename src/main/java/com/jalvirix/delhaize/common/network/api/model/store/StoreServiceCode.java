/*
 * Groups the store service code strings as constants inside an annotation type. With SOURCE
 * retention, the annotation is dropped at compile time, while the implicitly public static final
 * constants can still be referenced anywhere.
 */
package com.jalvirix.delhaize.common.network.api.model.store;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StoreServiceCode {
    String ATM = "ATM";
    String BANCOMAT = "BANCOMAT";
    /**
     * StoreList matches service codes with its own OPEN_ON_SUNDAY constant, which has this same
     * value.
     */
    String OPEN_ON_SUNDAY = "OPEN_ON_SUNDAY";
    String PAYZONE = "PAYZONE";
    String ROMPAY = "ROMPAY";
    String NON_STOP = "NON_STOP";
    String MEGA_RED_TEAM = "MEGA_RED_TEAM";
    /**
     * The value has a hyphen where the constant name has an underscore, so compare against the
     * constant rather than a string built from its name.
     */
    String INCARCA_TI_MASINA = "INCARCA-TI_MASINA";
    String EQUILIBRIUM = "EQUILIBRIUM";
    String PUNCT_ANGST = "PUNCT_ANGST";
    String COFFEETOGO = "COFFEETOGO";
    String FRESHFISH = "FRESHFISH";
    String PESTE_PROASPAT = "PESTE_PROASPAT";
    String FARMACIE = "FARMACIE";
    String FLORARIE = "FLORARIE";
    String BATERYRECYCLE = "BATERYRECYCLE";
    String CURATATORIE = "CURATATORIE";
    String PUNCT_DE_RECICLARE_BATERII = "PUNCT_DE_RECICLARE_BATERII";
    String PUNCT_DE_RECICLARE = "PUNCT_DE_RECICLARE";
    String PARKING = "PARKING";
}
