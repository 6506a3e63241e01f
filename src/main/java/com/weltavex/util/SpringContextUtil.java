/*
 * Holds the Spring ApplicationContext in a static field so code outside Spring, such as AppConfig,
 * can look up beans.
 */
package com.weltavex.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringContextUtil implements ApplicationContextAware {

	/**
	 * This stays null until Spring calls the setter.
	 */
	private static ApplicationContext context;
	
	public void setApplicationContext(ApplicationContext _context)throws BeansException { 
		this.context=_context; 
	}

	public static ApplicationContext getContext() {
		return context;
	}
}
