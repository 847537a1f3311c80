/*
 * Keeps the web application context in a static field so code without injection can look up beans
 * by name or type; until init runs, both getBean methods return null.
 */
package com.dorlevo.framework.db;

import javax.servlet.ServletContext;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringUtil {
	private static WebApplicationContext wac = null;
 
    public static void init(ServletContext servletContext) {
		// Only the first init stores a context, and later calls keep it.
		if(wac == null) {
			wac = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		}
	}
	
	 public static Object getBean(String name) {
		if(wac == null) {
			return null;
		}
		return wac.getBean(name); 
	 }
	
	 public static <T> T getBean(Class<T> clazz) {
		if(wac == null) {
			return null;
		}
		return wac.getBean(clazz); 
	 }
}
