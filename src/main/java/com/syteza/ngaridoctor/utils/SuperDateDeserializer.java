/*
 * Replaces Jackson's java.util.Date deserializer so date strings in several layouts are accepted,
 * picking the layout by string length. regist installs it on a mapper. _parseDate uses a
 * property's custom format when one is set and the string length matches its pattern; otherwise it
 * falls back to getDateFromString, and non-string tokens go to the standard parsing.
 */
package com.syteza.ngaridoctor.utils;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.DateDeserializers;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("rawtypes")
public class SuperDateDeserializer extends DateDeserializers.DateDeserializer {

	/**
	 * Layouts getDateFromString tries, matched by exact length: 10, 19, 16 and 12 characters.
	 */
	public static final String YYYYMMDD = "yyyy-MM-dd";
	public static final String YYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";
	public static final String YYYMMDDHHMM = "yyyy-MM-dd HH:mm";
	public static final String ENGLISH_MMMDDYYYY = "MMM dd, yyyy";

	@Override
	protected DateDeserializers.DateDeserializer withDateFormat(DateFormat dateFormat, String formatString) {
		return withFormat(dateFormat, formatString);
	}

	public static void regist(ObjectMapper mapper) {
		mapper.registerModule(new SimpleModule().addDeserializer(java.util.Date.class, new SuperDateDeserializer()));
	}

	public SuperDateDeserializer() {
		super();
	}

	public SuperDateDeserializer(SuperDateDeserializer base, DateFormat f, String formatString) {
		super(base, f, formatString);
	}

	protected SuperDateDeserializer withFormat(DateFormat df, String formatSring) {
		return new SuperDateDeserializer(this, df, formatSring);
	}

	@Override
	protected Date _parseDate(JsonParser p, DeserializationContext ctxt) throws IOException {

		if (_customFormat != null) {
			JsonToken t = p.getCurrentToken();
			if (t == JsonToken.VALUE_STRING) {
				String str = p.getText().trim();
				if (str.length() == 0) {
					return (Date) getEmptyValue(ctxt);
				}
				// Strings that don't match the custom pattern's length fall back to the known formats
				if (((SimpleDateFormat) _customFormat).toPattern().length() != str.length()) {
					// With a 19-character custom pattern, a 10-character string lands here and is
					// read as yyyy-MM-dd. It returns null on failure instead of throwing.
					return getDateFromString(str);
				}
				// SimpleDateFormat is not safe for concurrent use, so the shared custom format is
				// locked while it parses. A string of matching length that still fails to parse
				// throws.
				synchronized (_customFormat) {
					try {
						return _customFormat.parse(str);
					} catch (ParseException e) {
						throw new IllegalArgumentException(
								"Failed to parse Date value '" + str + "' (format: \"" + _formatString + "\"): "
										+ e.getMessage());
					}
				}
			} else if (t == JsonToken.START_ARRAY && ctxt.isEnabled(DeserializationFeature.UNWRAP_SINGLE_VALUE_ARRAYS)) {
				// With UNWRAP_SINGLE_VALUE_ARRAYS on, a one-element array is parsed as its
				// element, and a second element raises a wrong-token error.
				p.nextToken();
				Date parsed = _parseDate(p, ctxt);
				t = p.nextToken();
				if (t != JsonToken.END_ARRAY) {
					throw ctxt.wrongTokenException(p, JsonToken.END_ARRAY,
							"Attempted to unwrap single value array for single 'java.util.Date' value but there was more than "
									+ "a single value in the array");
				}
				return parsed;
			}
		}

		// When _customFormat is null, strings go straight to length-based parsing, so an unrecognised string
		// becomes null rather than an error.
		JsonToken t = p.getCurrentToken();
		if (t == JsonToken.VALUE_STRING) {
			return getDateFromString(p.getText().trim());
		} else {
			// Non-string tokens, such as numbers, use the standard Date handling.
			return super._parseDate(p, ctxt);
		}
	}

	public static java.util.Date getDateFromString(String input) {
		if (TextUtils.isEmpty(input)) {
			return null;
		}
		String str = input.trim();
		Date retDate = null;
		// Any other length, or a parse failure, leaves null. A new formatter on every call keeps
		// this method free of shared state.
		switch (str.length()) {
		case 10:
			SimpleDateFormat sdf09 = new SimpleDateFormat(YYYYMMDD);
			try {
				retDate = sdf09.parse(str);
			} catch (ParseException e) {
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			break;
		case 12:
			// Locale.ENGLISH makes MMM match English month abbreviations whatever the device
			// locale.
			SimpleDateFormat sdf3 = new SimpleDateFormat(ENGLISH_MMMDDYYYY, Locale.ENGLISH);
			try {
				retDate = sdf3.parse(str);
			} catch (ParseException e) {
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			break;
		case 16:
			SimpleDateFormat sdf = new SimpleDateFormat(YYYMMDDHHMM);
			try {
				retDate = sdf.parse(str);
			} catch (ParseException e) {
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			break;
		case 19:
			SimpleDateFormat sdf1 = new SimpleDateFormat(YYMMDDHHMMSS);
			try {
				retDate = sdf1.parse(str);
			} catch (ParseException e) {
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			break;
		default:
			break;
		}
		return retDate;
	}
}
