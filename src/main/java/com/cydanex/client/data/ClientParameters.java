package com.cydanex.client.data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

/**
 * The parameter file: Key=Value lines and # comments, loaded from a list of URLs in order, so a
 * later file overrides an earlier one.
 */
@SuppressWarnings("serial")
public class ClientParameters extends java.util.Properties {
	private URL base;

	public ClientParameters(List<URL> urls) throws IOException {
		for (URL url : urls) {
			try (InputStream in = url.openStream()) {
				load(in);
			}
			base = url;
		}
	}

	/** A string with a URL scheme is taken as a URL, anything else as a file path; null when unreadable. */
	public static URL nameToUrl(String fileName) {
		try {
			URL url = fileName.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URL(fileName)
					: new File(fileName).getAbsoluteFile().toURI().toURL();
			url.openStream().close();
			return url;
		} catch (IOException e) {
			return null;
		}
	}

	/** A path or URL relative to the last parameter file loaded. */
	public URL resolve(String name) throws MalformedURLException {
		return new URL(base, name);
	}

	public boolean isParameter(String key) {
		return containsKey(key);
	}

	/** The raw value; null if absent. */
	public String getParameter(String key) {
		String value = getProperty(key);
		return value == null ? null : value.trim();
	}

	public double getParameterDouble(String key) {
		return Double.parseDouble(getParameter(key));
	}

	public UUID getParameterUUID(String key) {
		return UUID.fromString(getParameter(key));
	}

	/** The enum constant named by the key, or the default if absent. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Enum<?> getParameterEnum(Class<? extends Enum<?>> enumClass, String key, Enum<?> defaultValue) {
		if (!isParameter(key))
			return defaultValue;
		return Enum.valueOf((Class) enumClass, getParameter(key));
	}
}
