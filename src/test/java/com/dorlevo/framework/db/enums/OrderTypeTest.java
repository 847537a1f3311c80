/*
 * Checks getByValue: lower-case "desc" gives DESC, while upper-case "ASC" gives null.
 */
package com.dorlevo.framework.db.enums;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class OrderTypeTest {

	@Test
	void getByValue() {
		assertEquals(OrderType.DESC, OrderType.getByValue("desc"));
		assertNull(OrderType.getByValue("ASC"));
	}
}
