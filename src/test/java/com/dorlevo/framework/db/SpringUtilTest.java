/*
 * Checks that SpringUtil gives null for beans before init, then finds them by name and by type
 * once init has read the root web context.
 */
package com.dorlevo.framework.db;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

public class SpringUtilTest {

	@Test
	void getBeanAfterInit() {
		assertNull(SpringUtil.getBean("greeting"));
		assertNull(SpringUtil.getBean(String.class));
		GenericWebApplicationContext context = new GenericWebApplicationContext();
		context.registerBean("greeting", String.class, () -> "hello");
		context.refresh();
		MockServletContext servletContext = new MockServletContext();
		// The context goes under the root attribute, the key init is expected to read from.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		SpringUtil.init(servletContext);
		assertEquals("hello", SpringUtil.getBean("greeting"));
		assertEquals("hello", SpringUtil.getBean(String.class));
	}
}
