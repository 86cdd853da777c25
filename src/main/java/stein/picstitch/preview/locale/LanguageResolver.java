/*
 * Maps the default locale to an index in a fixed table of 36 two-letter language codes and back,
 * and converts Simplified Chinese text to Traditional through one lazily built ICU transliterator.
 * currentLanguageIndex scans the table through languageCodeAt, so both rely on the same index
 * order.
 */
package stein.picstitch.preview.locale;

import android.icu.text.Transliterator;

import java.util.Locale;

public final class LanguageResolver {
	/**
	 * Matches the 36 cases in languageCodeAt (0 to 35); a larger count would only add indices that
	 * fall through to the default "en".
	 */
	private static final int LANGUAGE_COUNT = 36;

	public static int currentLanguageIndex() {
		String locale = Locale.getDefault().toString();
		// Case-sensitive substring test over the whole locale string, and the lowest matching
		// index wins: "pt_BR" is first matched by "pt" at index 6. Uppercase country parts never
		// match the lowercase codes.
		for ( int index = 0; index < LANGUAGE_COUNT; ++index)
			if ( locale.contains( languageCodeAt( index ) ) )
				return index;

		// No code was found, so index 0, English.
		return 0;
	}

	public static String languageCodeAt(int index) {
		String answer = "" ;
		switch ( index ) {
		case 0:
			answer = "en";
			break;
		case 1:
			answer = "fr";
			break;
		case 2:
			answer = "it";
			break;
		case 3:
			answer = "de";
			break;
		case 4:
			answer = "es";
			break;
		case 5:
			answer = "nl";
			break;
		case 6:
			answer = "pt";
			break;
		case 7:
			answer = "pl";
			break;
		case 8:
			answer = "ko";
			break;
		case 9:
			answer = "ja";
			break;
		case 10:
			answer = "zh";
			break;
		case 11:
			answer = "ru";
			break;
		case 12:
			answer = "ar";
			break;
		case 13:
			answer = "bg";
			break;
		case 14:
			answer = "ca";
			break;
		case 15:
			answer = "cs";
			break;
		case 16:
			answer = "da";
			break;
		case 17:
			answer = "eu";
			break;
		case 18:
			answer = "fa";
			break;
		case 19:
			answer = "hr";
			break;
		case 20:
			answer = "id";
			break;
		case 21:
			answer = "he";
			break;
		case 22:
			answer = "lt";
			break;
		case 23:
			answer = "hu";
			break;
		case 24:
			answer = "ms";
			break;
		case 25:
			answer = "no";
			break;
		case 26:
			answer = "ro";
			break;
		case 27:
			answer = "sk";
			break;
		case 28:
			answer = "sl";
			break;
		case 29:
			answer = "sr";
			break;
		case 30:
			answer = "fi";
			break;
		case 31:
			answer = "sv";
			break;
		case 32:
			answer = "tr";
			break;
		case 33:
			answer = "uk";
			break;
		case 34:
			answer = "vi";
			break;
		case 35:
			answer = "vo";
			break;
		// Indices outside 0 to 35, negatives included, yield "en", the same as index 0.
		default:
			answer = "en";
			break;
		}

		return answer;
	}
	
    public static Transliterator delegate = null;

	/**
	 * Null text returns null without creating the transliterator; otherwise the shared Simplified
	 * to Traditional Chinese transliterator is created lazily on first use and reused.
	 */
	public static String translate ( String text ) {
		String translation = null;
		if ( text == null )
			translation = null;
		else {
			if ( delegate == null ) delegate = Transliterator.getInstance( "Hans-Hant" );
	        translation = delegate.transliterate( text );
		}
		
		return translation;
	}
}
