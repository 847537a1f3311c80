/*
 * Groups pattern paths under a template name, creating that name's list on first use and appending
 * each later path to it.
 */
package com.dorlevo.framework.db.jdbc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JdbcTemplateConfig {
	
	private Map<String, List<String>> config = new HashMap<>();
	
	/**
	 * A null or empty name or path is ignored, and a repeated path is appended again.
	 */
	public synchronized void addPatternPath(String jdbcTemplateName, String patternPath){
		if(jdbcTemplateName != null && !"".equals(jdbcTemplateName) && patternPath!= null && !"".equals(patternPath)){
			List<String> pathConfigs = config.get(jdbcTemplateName);
			if(pathConfigs == null){
				pathConfigs = new ArrayList<>();
				config.put(jdbcTemplateName, pathConfigs);
			}
			pathConfigs.add(patternPath);
		}
	}

	/**
	 * Returns the live map itself, so later additions show through it.
	 */
	public Map<String, List<String>> getConfig() {
		return config;
	}
	
}
