package com.seldania.sanscreen.acquisition.common;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Collection of date/time utility functions.
 */
public class DateTimeUtils
{
	private static final Logger logger = Logger.getLogger(DateTimeUtils.class);
	
	/**
	 * Parses an RFC-1123 date-time string.
	 * 
	 * @param rfc1123DateTime a date-time string following RFC-1123
	 * @return the corresponding zoned date-time instance if the string could be parsed and properly converted, null otherwise
	 */
	public static ZonedDateTime parseRfc1123DateTime(String rfc1123DateTime)
	{
		// Null and empty input both return null without logging.
		if (StringUtils.isNotEmpty(rfc1123DateTime)) {
			try {
				// The offset in the text, such as GMT or +0100, becomes the zone of the result.
				return ZonedDateTime.from(DateTimeFormatter.RFC_1123_DATE_TIME.parse(rfc1123DateTime));
			} catch (DateTimeParseException e) {
				// Only the input is logged; the exception is dropped and null is returned.
				logger.warn("Failed to parse RFC-1123 date-time: " + rfc1123DateTime);
			}
		}
		return null;
	}

	/**
	 * Converts a timestamp (millis since unix epoch) to a LocalDateTime in UTC zone.
	 * Note that timezone information is lost.
	 * 
	 * @param timestampMs the timestamp in ms from the unix epoch (0=1970-01-01)
	 * @return the local date-time instance in UTC zone
	 */
	public static LocalDateTime localDateTimeOf(long timestampMs) {
		// "Z" is UTC; 0 gives midnight at the start of the epoch.
		return Instant.ofEpochMilli(timestampMs).atZone(ZoneId.of("Z")).toLocalDateTime();
	}
	
	/**
	 * @param timestampMs
	 * @return an Instant equivalent to the given milliseconds since the Epoch
	 */
	public static Instant toInstant(long timestampMs)
	{
		return Instant.ofEpochMilli(timestampMs);
	}
	
	/**
	 * @param date
	 * @return an Instant equivalent to the given date (previous midnight)
	 */
	public static Instant toInstant(LocalDate date)
	{
		// Midnight is taken in UTC via the LocalDateTime overload, not in the system zone.
		return toInstant(date.atStartOfDay());
	}
	
	/**
	 * @param dateTime
	 * @return an Instant equivalent to the given date-time (in UTC zone), truncated to the second
	 */
	public static Instant toInstant(LocalDateTime dateTime)
	{
		// toEpochSecond drops the fraction: 12:00:00.999 becomes 12:00:00.
		return Instant.ofEpochSecond(dateTime.atZone(ZoneId.of("Z")).toEpochSecond());
	}
	
	/**
	 * @param instant1 first instant object
	 * @param instant2 second instant object
	 * @return the smallest of the two instants
	 */
	public static Instant min(Instant instant1, Instant instant2)
	{
		// On a tie instant1 is returned; null arguments are not accepted.
		return (instant1.compareTo(instant2) <= 0) ? instant1 : instant2;
	}
	
	/**
	 * @param instant1 first instant object
	 * @param instant2 second instant object
	 * @return the largest of the two instants
	 */
	public static Instant max(Instant instant1, Instant instant2)
	{
		return (instant1.compareTo(instant2) >= 0) ? instant1 : instant2;
	}
	
	/**
	 * @param date a date in ISO format (yyyy-mm-dd)
	 * @return the parsed date instance, or null if empty
	 * @throws DateTimeParseException if the date could not be parsed
	 */
	public static LocalDate parseIsoDate(String date)
	{
		if (StringUtils.isEmpty(date)) return null;
		// ISO_DATE also accepts a trailing offset such as "+01:00", which is parsed and then
		// ignored.
		return LocalDate.parse(date, DateTimeFormatter.ISO_DATE);
	}
	
	/**
	 * @param date a date instance
	 * @return the date formatted according to the ISO format (yyyy-mm-dd) if non-null, null otherwise
	 */
	public static String formatIsoDate(LocalDate date)
	{
		if (Objects.isNull(date)) return null;
		return DateTimeFormatter.ISO_DATE.format(date);
	}
	
	/**
	 * @param date a date-time in ISO format (yyyy-mm-ddThh:mm:ss)
	 * @return the parsed date instance, or null if empty
	 * @throws DateTimeParseException if the date-time could not be parsed
	 */
	public static LocalDateTime parseIsoDateTime(String date)
	{
		if (StringUtils.isEmpty(date)) return null;
		// ISO_DATE_TIME also accepts an offset or zone, which the LocalDateTime result ignores.
		return LocalDateTime.parse(date, DateTimeFormatter.ISO_DATE_TIME);
	}
	
	
	/**
	 * @param instant a date-time in ISO instant format (yyyy-mm-ddThh:mm:ss.nnnZ) where .nnn is an optional seconds fraction
	 * @return the parsed instant in milliseconds since the Epoch, or null if empty
	 * @throws DateTimeParseException if the date-time could not be parsed
	 */
	public static Long parseIsoInstant(String instant)
	{
		if (StringUtils.isEmpty(instant)) return null;
		// Any fraction finer than a millisecond is truncated.
		return Instant.parse(instant).toEpochMilli();
	}
	
	/**
	 * @param date a date
	 * @return the number of days in the specified month
	 */
	public static int getDaysInMonth(LocalDate date)
	{
		// Follows leap years: February gives 28 or 29.
		return YearMonth.from(date).lengthOfMonth();
	}
}
