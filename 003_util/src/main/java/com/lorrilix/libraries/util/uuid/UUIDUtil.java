/*
 * Builds identifiers as strings from com.eaio UUIDs; the private constructor keeps the class
 * static-only.
 */
package com.lorrilix.libraries.util.uuid;

import com.eaio.uuid.UUID;

public class UUIDUtil {
	private UUIDUtil() {
	}

	public static String createUUID() {
		return new UUID().toString();
	}
}
