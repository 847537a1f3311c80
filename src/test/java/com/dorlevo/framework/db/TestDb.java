package com.dorlevo.framework.db;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The test MariaDB: DB_URL (the server's base JDBC URL), DB_USER and DB_PASSWORD, each a system
 * property or an environment variable, default to the local server that test.sh starts.
 */
public class TestDb {

	public static String setting(String name, String def) {
		String value = System.getProperty(name, System.getenv(name));
		return value == null || value.isEmpty() ? def : value;
	}

	public static DataSource dataSource(String database) {
		return new DriverManagerDataSource(setting("DB_URL", "jdbc:mariadb://localhost:3306/") + database,
				setting("DB_USER", "dbtest"), setting("DB_PASSWORD", "dbtest"));
	}

	/** A map of the given name, value pairs, in their order. */
	public static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}
}
