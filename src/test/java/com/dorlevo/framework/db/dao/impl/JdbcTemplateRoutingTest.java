/*
 * Checks which JdbcTemplate each JdbcBaseDaoImpl uses when the context holds two. The route table
 * in dbtest has one row and the one in dbtest2 has two, so a count shows the template used. With
 * no hint the @Primary one is expected; @Jdbc on the dao, the jdbc attribute of @Table on the
 * entity, and a JdbcTemplateConfig pattern each select "second". A separate one-template context
 * checks an entity without @Table.
 */
package com.dorlevo.framework.db.dao.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlevo.framework.db.TestDb;
import com.dorlevo.framework.db.jdbc.JdbcTemplateConfig;
import com.dorlevo.framework.db.jdbc.annotation.ID;
import com.dorlevo.framework.db.jdbc.annotation.Jdbc;
import com.dorlevo.framework.db.jdbc.annotation.Table;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcTemplateRoutingTest {

	@Table(name = "route")
	public static class Route {
		/**
		 * No getters or setters are needed, since these entities are only counted through
		 * countBySql.
		 */
		@ID
		private Long id;
	}

	@Table(name = "route", jdbc = "second")
	public static class SecondRoute {
		@ID
		private Long id;
	}

	public static class Plain {
		@ID
		private Long id;
		private String name;

		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	public static class RouteDao extends JdbcBaseDaoImpl<Route, Long> {}

	@Jdbc("second")
	public static class JdbcAnnotatedDao extends JdbcBaseDaoImpl<Route, Long> {}

	public static class TableAnnotatedDao extends JdbcBaseDaoImpl<SecondRoute, Long> {}

	public static class RoutePatternDao extends JdbcBaseDaoImpl<Route, Long> {}

	public static class PlainDao extends JdbcBaseDaoImpl<Plain, Long> {}

	@Configuration
	public static class TwoDatabases {
		@Bean
		@Primary
		public JdbcTemplate first() { return table(new JdbcTemplate(TestDb.dataSource("dbtest")), 1); }

		@Bean
		public JdbcTemplate second() { return table(new JdbcTemplate(TestDb.dataSource("dbtest2")), 2); }

		@Bean
		public JdbcTemplateConfig jdbcTemplateConfig() {
			JdbcTemplateConfig config = new JdbcTemplateConfig();
			// RoutePatternDao matches *PatternDao and so goes to "second"; the other daos don't
			// match.
			config.addPatternPath("second", "*PatternDao");
			return config;
		}

		@Bean
		public RouteDao routeDao() { return new RouteDao(); }

		@Bean
		public JdbcAnnotatedDao jdbcAnnotatedDao() { return new JdbcAnnotatedDao(); }

		@Bean
		public TableAnnotatedDao tableAnnotatedDao() { return new TableAnnotatedDao(); }

		@Bean
		public RoutePatternDao routePatternDao() { return new RoutePatternDao(); }

		/** A route table of rows rows. */
		static JdbcTemplate table(JdbcTemplate jdbc, int rows) {
			// Rebuilds route each time a context starts, so counts never carry over between runs.
			jdbc.execute("drop table if exists route");
			jdbc.execute("create table route (id bigint primary key)");
			for (int i = 1; i <= rows; i++) {
				jdbc.update("insert into route (id) values (?)", i);
			}
			return jdbc;
		}
	}

	@Configuration
	public static class OneDatabase {
		@Bean
		public JdbcTemplate jdbcTemplate() { return new JdbcTemplate(TestDb.dataSource("dbtest")); }

		@Bean
		public PlainDao plainDao() { return new PlainDao(); }
	}

	static int routes(AnnotationConfigApplicationContext context, Class<? extends JdbcBaseDaoImpl<?, Long>> daoClass) {
		// No parameters are needed; the count(*) of route reveals which database answered.
		return context.getBean(daoClass).countBySql("select count(*) from route", Collections.emptyList());
	}

	@Test
	void eachDaoReadsFromItsJdbcTemplate() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(TwoDatabases.class)) {
			// RouteDao has no routing hint, so it gets the primary template's single row.
			assertEquals(1, routes(context, RouteDao.class));
			assertEquals(2, routes(context, JdbcAnnotatedDao.class));
			assertEquals(2, routes(context, TableAnnotatedDao.class));
			assertEquals(2, routes(context, RoutePatternDao.class));
		}
	}

	@Test
	void entityWithoutTableUsesTheOneJdbcTemplateAndItsLowerCasedName() {
		// try-with-resources closes each context after its checks.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(OneDatabase.class)) {
			JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
			jdbc.execute("drop table if exists plain");
			// Plain has no @Table; the dao is expected to use plain, the class name in lower case.
			jdbc.execute("create table plain (id bigint primary key, name varchar(20))");
			PlainDao dao = context.getBean(PlainDao.class);
			Plain plain = new Plain();
			plain.setId(1L);
			plain.setName("p");
			assertEquals(1, dao.save(plain));
			assertEquals("p", jdbc.queryForObject("select name from plain where id = 1", String.class));
			assertEquals("p", dao.getById(1L).getName());
		}
	}
}
