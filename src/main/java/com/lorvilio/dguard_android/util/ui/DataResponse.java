/*
 * Holds metadata captured from one HTTP response and turns its Last-Modified header into display
 * strings. Each getter parses the header with the HTTP date pattern, reformats it with its own
 * pattern, and returns an empty string if parsing fails.
 */
package com.lorvilio.dguard_android.util.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataResponse {

	private String contentType;
	private String bodyString;
	private String lastModified;
	/**
	 * Locale.US keeps the English day and month names of HTTP dates parseable whatever the device
	 * locale is.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
	private SimpleDateFormat formatHour = new SimpleDateFormat("HH:mm:ss");
	private SimpleDateFormat formatPTBR = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat formatFullPTBR = new SimpleDateFormat("EEEE, dd/MM/yyyy HH:mm:ss", Locale.getDefault());
	
	DataResponse(){
		
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public void setBodyString(String bodyString) {
		this.bodyString = bodyString;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getHour() {
		try {
			// Parsing gives an instant and formatting uses the device's default time zone, so a
			// header time at +0000 is shown shifted to local time.
			return formatHour.format(format.parse(getLastModified()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getDayAndHour() {
		try {
			return formatPTBR.format(format.parse(getLastModified()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getFullDayAndHour() {
		try {
			return formatFullPTBR.format(format.parse(getLastModified()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public boolean isText() {
		// This is an exact string match: only this content type, with this charset spelling and
		// spacing, counts as text, and "text/plain;charset=UTF-8" returns false.
		return "text/plain; charset=ISO-8859-1".equals(contentType);
	}
}
