/*
 * Maps the user's configured currency code to a sign and to a price per cigarette, and maps
 * numbers to tutorial images. The price per cigarette comes from a user-entered price of twenty,
 * kept in the "smokebeat" shared preferences and cached in the static priceOfTwentyCigs.
 * getCigValue reloads that cache on every call. When the saved price is 0 or unset, it falls back
 * to fixed defaults for each currency.
 */
package com.ixrevo.smokebeat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.smokebeat.R;

import java.util.Locale;

import ixrevo.com.comutils.logger.Logger;

/**
 * Utility class to help with translations
 */
public class LocalizationUtils {

    /**
     * Fallback prices per cigarette, used only when no positive price of twenty has been saved.
     */
    public static double CIG_VALUE_IN_USD = 0.32;
    public static double CIG_VALUE_IN_TURKISH_LIRA = 0.94;
    public static double CIG_VALUE_IN_EURO = 0.27;
    public static double CIG_VALUE_IN_GBP = 0.24;
    public static double CIG_VALUE_IN_YUAN = 2.1;
    public static double CIG_VALUE_IN_RAND = 4.87;
    public static double CIG_VALUE_IN_SHEKEL = 1.24;

    public static String CURRENCY_USD = "$";
    public static String CURRENCY_TURKISH_LIRA = "\u20BA";

    public static String CURRENCY_EURO = "\u20AC";
    public static String CURRENCY_GBP = "\u00A3";
    public static String CURRENCY_YUAN = "\u00A5";
    public static String CURRENCY_RAND = "R";
    public static String CURRENCY_SHEKEL = "\u20AA";

    /**
     * Codes 0 to 4 pick the signs returned below, and any other code falls back to the dollar
     * sign.
     */
    public static String getCurrencySign(Context context) {
        if (getCurreny(context) == 0) {
            return CURRENCY_USD;
        } else if (getCurreny(context) == 1) {
            return CURRENCY_TURKISH_LIRA;
        } else if (getCurreny(context) == 2) {
            return CURRENCY_YUAN;
        } else if (getCurreny(context) == 3) {
            return CURRENCY_RAND;
        } else if (getCurreny(context) == 4) {
            return CURRENCY_SHEKEL;
        } else {
            return CURRENCY_USD;
        }
    }

    private static int getCurreny(Context context) {
        // The code is read from the shared user configuration singleton.
        return Configuration.getInstance().getUserConfig().getCurrency();
    }

    /**
     * Mirror of the saved preference. savePriceOfTwentyCigs writes it, and updatePriceOfTwentyCigs
     * overwrites it from storage.
     */
    public static float priceOfTwentyCigs;

    public static double getCigValue(Context context) {
        updatePriceOfTwentyCigs(context);
        // A saved price of 6.4 gives 6.4 / 20 = 0.32 per cigarette, whatever the currency code. A
        // value of 0 or below uses the default for the code.
        if (priceOfTwentyCigs > 0) {
            Logger.d("The  priceOfTwentyCigs / 20 = " + priceOfTwentyCigs / 20);
            return priceOfTwentyCigs / 20;
        } else if (getCurreny(context) == 0) {
            return CIG_VALUE_IN_USD;
        } else if (getCurreny(context) == 1) {
            return CIG_VALUE_IN_TURKISH_LIRA;
        } else if (getCurreny(context) == 2) {
            return CIG_VALUE_IN_YUAN;
        } else if (getCurreny(context) == 3) {
            return CIG_VALUE_IN_RAND;
        } else if (getCurreny(context) == 4) {
            return CIG_VALUE_IN_SHEKEL;
        } else {
            return CIG_VALUE_IN_USD;
        }
    }

    /**
     * Numbers 1 to 4 map to tutorial51 to tutorial54, and any other number also gets tutorial54.
     * The language is only logged.
     */
    public static int getTutorialResource(int num) {

        Logger.d("ZED Localization getTutorialResource, tutorialNum = " + num +
                " lang = " + Locale.getDefault().getISO3Language());

        if (num == 1) {
            Logger.d("ZED Localization in 1");
            return R.drawable.tutorial51;
        } else if (num == 2) {
            return R.drawable.tutorial52;
        } else if (num == 3) {
            return R.drawable.tutorial53;
        } else if (num == 4) {
            return R.drawable.tutorial54;
        } else {
            return R.drawable.tutorial54;
        }
    }

    /**
     * Save the new price of twenty cigarettes
     *
     * @param context           - the application context
     * @param priceOfTwentyCigs - the new price
     */
    public static void savePriceOfTwentyCigs(Context context, float priceOfTwentyCigs) {
        Logger.d("on savePriceOfTwentyCigs ilastTimeUserSmoked: " + priceOfTwentyCigs);
        SharedPreferences sp = context.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat("priceOfTwentyCigs", priceOfTwentyCigs);
        // commit writes synchronously, so a later getCigValue, which reloads from preferences,
        // sees the new price.
        editor.commit();
        LocalizationUtils.priceOfTwentyCigs = priceOfTwentyCigs;
    }

    /**
     * Will get the price of twenty cigarettes from the shared pref
     *
     * @param context - context
     */
    public static void updatePriceOfTwentyCigs(Context context) {
        Logger.d("num of cigs updatePriceOfTwentyCigs. priceOfTwentyCigs: " + priceOfTwentyCigs);
        // If nothing has been saved, this sets 0, which sends getCigValue to the currency
        // defaults.
        LocalizationUtils.priceOfTwentyCigs = context.getSharedPreferences("smokebeat", Context.MODE_PRIVATE)
                .getFloat("priceOfTwentyCigs", 0f);
        Logger.d("num of cigs updatePriceOfTwentyCigs. END priceOfTwentyCigs: " + priceOfTwentyCigs);
    }
}
