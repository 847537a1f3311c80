package com.dorlevo.framework.db.rowmapper;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;

/**
 * Maps a row to the mapped class. fieldMap (field name to column name) names the column that fills
 * each property; properties it leaves out, or a null map, use the usual column/property matching.
 */
public class GcloudBeanPropertyRowMapper<T> extends BeanPropertyRowMapper<T> {

	private Map<String, String> fieldMap;

	public GcloudBeanPropertyRowMapper(Class<T> mappedClass, Map<String, String> fieldMap) {
		this.fieldMap = fieldMap;
		// 字段映射须在初始化之前设置
		setMappedClass(mappedClass);
	}

	@Override
	protected String underscoreName(String name) {
		String column = fieldMap == null ? null : fieldMap.get(name);
		if (StringUtils.isNotBlank(column)) {
			return lowerCaseName(column);
		}
		return super.underscoreName(name);
	}
}
