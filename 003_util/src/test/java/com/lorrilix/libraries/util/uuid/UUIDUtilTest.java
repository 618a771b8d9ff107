/*
 * Checks that two UUIDs created one after the other differ, are already in canonical text form
 * since parsing and printing them gives the same string, and are version 1, time-based.
 */
package com.lorrilix.libraries.util.uuid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class UUIDUtilTest {

	@Test
	void u30_distinctTimeBasedUuids() {
		String first = UUIDUtil.createUUID();
		String second = UUIDUtil.createUUID();
		assertNotEquals(first, second);
		for (String s : new String[] { first, second }) {
			assertEquals(s, UUID.fromString(s).toString());
			assertEquals(1, UUID.fromString(s).version());
		}
	}
}
