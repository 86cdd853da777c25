package stein.picstitch.preview.util;

import android.app.Activity;
import android.content.Intent;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.widget.TabHost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stein.picstitch.preview.locale.LanguageResolver;

/**
 * Query encoding for the app's server requests, string ids, and the date, age and tab helpers.
 *
 * What goes on the wire:
 * - encode(s) is URLEncoder.encode(s, "UTF-8"): every character but A-Z a-z 0-9 . - * _ is
 *   escaped as %XX of its UTF-8 bytes, and a space becomes '+'. Callers encode single values with
 *   it ("&uid=" + encode(name)), and HttpRequestThread then encodes the whole
 *   "Command=...&k=v" query once more, so '&' and '=' travel as %26 and %3D. The server
 *   URL-decodes the whole query (or POST body) once, splits it on '&' and '=', then URL-decodes
 *   each value.
 * - A GET sends url + "?" + encode(query); a POST sends buildPostBody(encode(query)), which is
 *   that encoded query unchanged (plain ASCII), to the url with /Ctrl or /Controller made /CP.
 * - signQuery(q) returns q + "&sig=" + the lowercase hex MD5 of q's UTF-8 bytes; the query itself
 *   stays readable (the article screen reads "&ti=" back out of the loaded URL).
 */
public final class UrlUtils {

	/**
	 * URL-encodes a value, or a whole query, in UTF-8.
	 */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime supports UTF-8.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The body of a POST request: the already encoded query, as it is.
	 */
	public static String buildPostBody(String params) {
		return params;
	}

	/**
	 * Appends the signature of the complete query, so it must be called after the last parameter
	 * is added.
	 */
	public static String signQuery(String query) {
		try {
			// MD5 and UTF-8 are required on every Java platform, so neither catch below is
			// expected to run.
			byte[] digest = MessageDigest.getInstance("MD5").digest(query.getBytes("UTF-8"));
			StringBuilder sig = new StringBuilder(query).append("&sig=");
			for (byte b : digest) {
				// Two hex digits per byte, high nibble first; & 0xf drops the sign extension of
				// negative bytes, so byte -1 gives "ff".
				sig.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sig.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A 64-bit id derived from the string alone, so equal strings always get the same id; null
	 * gives 0.
	 */
	public static long stableId(String s) {
		if (s == null) return 0;
		// Long arithmetic wraps on overflow, so the id depends only on the characters and their
		// order ("ab" and "ba" differ). Different strings can still share an id.
		long h = 1125899906842597L;
		for (int i = 0; i < s.length(); i++) {
			h = 31 * h + s.charAt(i);
		}
		return h;
	}

	/**
	 * An age such as "5 minutes" in the language with the given index (LanguageResolver's table),
	 * in whole seconds, minutes, hours or days.
	 */
	public static String formatDuration(long millis, int languageId) {
		// Integer division truncates: 119 s gives "1 minute" and 90 minutes gives "1 hour".
		// Negative millis stay under 60 and come out as negative seconds. android.icu needs API
		// level 24.
		long seconds = millis / 1000;
		Measure age;
		if (seconds < 60) age = new Measure(seconds, MeasureUnit.SECOND);
		else if (seconds < 60 * 60) age = new Measure(seconds / 60, MeasureUnit.MINUTE);
		else if (seconds < 24 * 60 * 60) age = new Measure(seconds / (60 * 60), MeasureUnit.HOUR);
		else age = new Measure(seconds / (24 * 60 * 60), MeasureUnit.DAY);
		// Only the language is set, with no country, so wording follows that language's default
		// region.
		Locale locale = new Locale(LanguageResolver.languageCodeAt(languageId));
		return MeasureFormat.getInstance(locale, MeasureFormat.FormatWidth.WIDE).format(age);
	}

	/**
	 * An epoch time in milliseconds in the given SimpleDateFormat pattern, e.g. "MMMMM d, yyyy".
	 */
	public static String formatDate(long millis, String pattern) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		// Month names follow the default locale and times the default time zone.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * Adds a tab that shows the intent's activity under the label.
	 */
	public static void addTab(Activity activity, TabHost tabHost, String tag, Intent content, String label) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label).setContent(content));
	}
}
