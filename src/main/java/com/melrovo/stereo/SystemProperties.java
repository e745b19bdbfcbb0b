package com.melrovo.stereo;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through reflection.
 */
public class SystemProperties {

	/**
	 * This method simply fetches the system property with the given name and
	 * returns its string value if any such property exists
	 * 
	 * @param propName
	 *            The name of the system property
	 * @return The value of the system property if any is set, an empty string
	 *         otherwise
	 */
	public static String getSystemProperty(String propName) {
		String line = "";

		try {
			Class<?> systemProperties = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
			Method getMethod = systemProperties.getMethod("get", String.class);

			Object[] params = new Object[1];
			params[0] = new String(propName);
			// The result of get may be null if the property is unset. The caller calls equals on
			// it directly.
			line = (String) getMethod.invoke(systemProperties, params);
		} catch (IllegalArgumentException iae) {
			// This one exception is rethrown. Any other failure returns the empty string.
			throw iae;
		} catch (Exception exc) {
		}
		return line;
	}
}
