package com.dorlevo.framework.db;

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
}
