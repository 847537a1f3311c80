/*
 * Checks FieldUtil's name conversion and the field-to-column map it builds from a class. Account
 * covers a plain field, a renamed column and a field excluded from persistence.
 */
package com.dorlevo.framework.db;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlevo.framework.db.jdbc.annotation.TableField;

import java.util.Map;

import org.junit.jupiter.api.Test;

public class FieldUtilTest {

	public static class Account {
		private String userName;
		@TableField("mail")
		private String email;
		/**
		 * note is marked persistence = false, so it is expected to be absent from the map, which
		 * leaves two entries.
		 */
		@TableField(persistence = false)
		private String note;

		public String getUserName() { return userName; }
		public String getEmail() { return email; }
		public String getNote() { return note; }
	}

	@Test
	void toUnderlineName() {
		assertEquals("user_name", FieldUtil.toUnderlineName("UserName"));
		assertEquals("", FieldUtil.toUnderlineName(null));
	}

	@Test
	void getFieldMaping() {
		Map<String, String> map = FieldUtil.getFieldMaping(Account.class);
		assertEquals("user_name", map.get("userName"));
		assertEquals("mail", map.get("email"));
		assertFalse(map.containsKey("note"));
		assertEquals(2, map.size());
	}
}
