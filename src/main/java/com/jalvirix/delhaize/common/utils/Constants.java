package com.jalvirix.delhaize.common.utils;

public class Constants {

    /**
     * Date and time at which the seed categories were created.
     */
    public static final String SEED_CATEGORIES_CREATION_DATE = "04/01/2015 12:00:00";

}
