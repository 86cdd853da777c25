/*
 * Keeps process-wide formatters and the country and language codes taken from the default locale,
 * and answers region questions from that country code. initFormats builds the three formatters and
 * detectLocale fills language and countryCode; neither depends on the other. isUnitedStates,
 * isCommaDecimalRegion and isTraditionalChineseRegion all read countryCode, so detectLocale has to
 * run first or they throw NullPointerException.
 */
package stein.picstitch.preview.locale;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class LocaleFormats {
    // number, percentage and two-fraction-digit decimal formats for the default locale,
    // plus the country and language codes taken from it
    public static NumberFormat  numberFormat;
    public static NumberFormat  percentFormat;
    public static NumberFormat  decimalFormat;

    public static String              countryCode;
    public static String              language;

    /**
     * Has to run before the formatters are used; each call replaces all three with new instances
     * built for whatever the default locale is at that moment.
     */
    public static void initFormats()
    {
        numberFormat      = NumberFormat.getInstance(Locale.getDefault());
        percentFormat     = DecimalFormat.getPercentInstance(Locale.getDefault());
        decimalFormat     = DecimalFormat.getNumberInstance(Locale.getDefault());

        // Percentages show up to one decimal and none when whole: 0.125 formats as 12.5% and 0.5
        // as 50% in an English locale.
        percentFormat.setMinimumFractionDigits(0);
        percentFormat.setMaximumFractionDigits(1);

        // Always exactly two decimals: 3.14159 becomes 3.14 and 2 becomes 2.00, with the locale's
        // own decimal separator.
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
    }

    public static boolean isUnitedStates()
    {
        // Case-insensitive, so "us" also counts.
        return countryCode.equalsIgnoreCase("US");
    }
    
    public static void detectLocale()
    {
        // Locale.toString gives forms such as "de_DE", or only "de" when no country is set.
        String locale     = Locale.getDefault().toString();
        
        // Strings under five characters cannot hold a language, separator and country, so the
        // country falls back to US; "de" thus yields language "de" and country "US".
        if ( ( locale == null ) || ( locale.length() < 5 ) )
        {
            Log.e("fanapp", "deduceStuffBasedOnLocale could not deduce country or handset language - " + locale);
            countryCode = "US";
        }
        
        // The language is the first two characters, or empty for an empty locale string.
        language    = locale.substring(0,Math.min(2,locale.length()));
        // the country code is taken from the last two characters, unless the fallback above set it
        if ( locale.length() >= 5 ) countryCode = locale.substring(locale.length() - 2,locale.length());
    }

    public static boolean isCommaDecimalRegion()
    {
        // Whole-code, case-insensitive match against a fixed list; any code not listed, such as
        // "CH", returns false.
        return countryCode.equalsIgnoreCase("AD") || countryCode.equalsIgnoreCase("AR") ||
        countryCode.equalsIgnoreCase("AS") || countryCode.equalsIgnoreCase("AT") ||
        countryCode.equalsIgnoreCase("AU") || countryCode.equalsIgnoreCase("BD") ||
        countryCode.equalsIgnoreCase("BE") || countryCode.equalsIgnoreCase("BG") ||
        countryCode.equalsIgnoreCase("BR") || countryCode.equalsIgnoreCase("CZ") ||
        countryCode.equalsIgnoreCase("DE") || countryCode.equalsIgnoreCase("DK") ||
        countryCode.equalsIgnoreCase("DO") || countryCode.equalsIgnoreCase("ES") ||
        countryCode.equalsIgnoreCase("FI") || countryCode.equalsIgnoreCase("FO") ||
        countryCode.equalsIgnoreCase("FR") || countryCode.equalsIgnoreCase("GB") ||
        countryCode.equalsIgnoreCase("GF") || countryCode.equalsIgnoreCase("GG") ||
        countryCode.equalsIgnoreCase("GL") || countryCode.equalsIgnoreCase("GP") ||
        countryCode.equalsIgnoreCase("GR") || countryCode.equalsIgnoreCase("GT") ||
        countryCode.equalsIgnoreCase("GU") || countryCode.equalsIgnoreCase("GY") ||
        countryCode.equalsIgnoreCase("HR") || countryCode.equalsIgnoreCase("HU") ||
        countryCode.equalsIgnoreCase("IM") || countryCode.equalsIgnoreCase("IN") ||
        countryCode.equalsIgnoreCase("IS") || countryCode.equalsIgnoreCase("IT") ||
        countryCode.equalsIgnoreCase("JE") || countryCode.equalsIgnoreCase("JP") ||
        countryCode.equalsIgnoreCase("LI") || countryCode.equalsIgnoreCase("LK") ||
        countryCode.equalsIgnoreCase("LT") || countryCode.equalsIgnoreCase("LU") ||
        countryCode.equalsIgnoreCase("MC") || countryCode.equalsIgnoreCase("MD") ||
        countryCode.equalsIgnoreCase("MH") || countryCode.equalsIgnoreCase("MK") ||
        countryCode.equalsIgnoreCase("MP") || countryCode.equalsIgnoreCase("MQ") ||
        countryCode.equalsIgnoreCase("MX") || countryCode.equalsIgnoreCase("MY") ||
        countryCode.equalsIgnoreCase("NL") || countryCode.equalsIgnoreCase("NO") ||
        countryCode.equalsIgnoreCase("NZ") || countryCode.equalsIgnoreCase("PH") ||
        countryCode.equalsIgnoreCase("PK") || countryCode.equalsIgnoreCase("PL") ||
        countryCode.equalsIgnoreCase("PM") || countryCode.equalsIgnoreCase("PR") ||
        countryCode.equalsIgnoreCase("PT") || countryCode.equalsIgnoreCase("RE") ||
        countryCode.equalsIgnoreCase("RU") || countryCode.equalsIgnoreCase("SE") ||
        countryCode.equalsIgnoreCase("SI") || countryCode.equalsIgnoreCase("SK") ||
        countryCode.equalsIgnoreCase("SM") || countryCode.equalsIgnoreCase("TH") ||
        countryCode.equalsIgnoreCase("TR") || countryCode.equalsIgnoreCase("US") ||
        countryCode.equalsIgnoreCase("VA") || countryCode.equalsIgnoreCase("VI") ||
        countryCode.equalsIgnoreCase("YT") || countryCode.equalsIgnoreCase("ZA");

    }
    
    // --------------------------------------------------------------------------
    // true for Hong Kong, Taiwan and Macau, unless the code also
    // contains CN, SG or SY
    // --------------------------------------------------------------------------
    
    public static boolean isTraditionalChineseRegion()
    {
    	boolean result = false;
    	
    	// Unlike the other checks this uses case-sensitive contains rather than whole-code
    	// equality, so "hk" returns false while "HK" returns true.
    	if ( countryCode.contains("CN")
    		 || countryCode.contains("SG")
    		 || countryCode.contains("SY") )
    	{	    		
    		result = false;
    	}
    		
    	else if ( countryCode.contains( "HK" ) )
    	{
    	    result = true;
    	}
    	
    	else if ( countryCode.contains( "TW" ) )
    	{
    	    result = true;
    	}
    	
    	else if ( countryCode.contains( "MO" ) )
    	{
    	    result = true;
    	}
    	
    	return result;
    }
}
