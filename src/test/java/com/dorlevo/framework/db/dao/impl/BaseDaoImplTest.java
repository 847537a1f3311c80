/*
 * Exercises BaseDaoImpl against a person table in the dbtest MariaDB. Each test starts from five
 * saved rows, then checks writes, deletes, reads, paging and table upkeep through PersonDao, while
 * a raw JdbcTemplate reads the table directly to confirm what was stored. One Spring context and
 * both handles are built once and shared by every test, so each test relies on table() rebuilding
 * the rows, not on test order.
 */
package com.dorlevo.framework.db.dao.impl;

import static com.dorlevo.framework.db.TestDb.map;
import static org.junit.jupiter.api.Assertions.*;

import com.dorlevo.framework.db.PageResult;
import com.dorlevo.framework.db.TestDb;
import com.dorlevo.framework.db.jdbc.annotation.Encrypt;
import com.dorlevo.framework.db.jdbc.annotation.ID;
import com.dorlevo.framework.db.jdbc.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;

public class BaseDaoImplTest {

	@Table(name = "person")
	public static class Person implements Serializable {
		private static final long serialVersionUID = 1L;
		@ID
		private Long id;
		private String userName;
		private Integer age;
		/**
		 * secret goes into a varbinary column: writes() checks that the raw bytes differ from the
		 * plain text, while reads through the dao give the plain text back.
		 */
		@Encrypt
		private String secret;

		public Person() {}

		public Person(Long id, String userName, Integer age, String secret) {
			this.id = id; this.userName = userName; this.age = age; this.secret = secret;
		}

		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getUserName() { return userName; }
		public void setUserName(String userName) { this.userName = userName; }
		public Integer getAge() { return age; }
		public void setAge(Integer age) { this.age = age; }
		public String getSecret() { return secret; }
		public void setSecret(String secret) { this.secret = secret; }
	}

	public static class PersonDao extends BaseDaoImpl<Person> {
		public List<Person> listByUserNameContaining(String part) {
			// The prefix is appended to directly. listByUserNameContaining("n") is expected to
			// return ann and dan, so the match is not tied to the start of the name.
			StringBuffer sql = getSelectPreSql().append("where ").append(parseLikeSql("userName"));
			return listBySql(sql.toString(), map("userName", part));
		}
	}

	@Configuration
	public static class Config {
		@Bean
		public DataSource dataSource() { return TestDb.dataSource("dbtest"); }

		@Bean
		public PersonDao personDao() { return new PersonDao(); }
	}

	static AnnotationConfigApplicationContext context;
	static PersonDao dao;
	static JdbcTemplate jdbc;

	@BeforeAll
	static void start() {
		context = new AnnotationConfigApplicationContext(Config.class);
		dao = context.getBean(PersonDao.class);
		jdbc = new JdbcTemplate(context.getBean(DataSource.class));
	}

	@AfterAll
	static void stop() { context.close(); }

	/** Persons 1..5: ann 30, bob 40, cat 30, dan 50, eve 30, secrets s1..s5. */
	@BeforeEach
	void table() {
		// Also drops the copies tableUpkeep makes, so copy() always starts without them.
		jdbc.execute("drop table if exists person, person_s, person_d");
		jdbc.execute("create table person (id bigint auto_increment primary key, user_name varchar(20), age int, secret varbinary(64))");
		String[] names = {"ann", "bob", "cat", "dan", "eve"};
		int[] ages = {30, 40, 30, 50, 30};
		for (int i = 0; i < names.length; i++) {
			dao.save(new Person((long) i + 1, names[i], ages[i], "s" + (i + 1)));
		}
	}

	static List<String> names(List<Person> persons) {
		List<String> names = new ArrayList<>();
		for (Person person : persons) {
			names.add(person.getUserName());
		}
		return names;
	}

	@Test
	void writes() {
		// Only id and userName are written, so age stays null, as the next line checks.
		assertEquals(1, dao.save(new Person(9L, "fay", 20, null), "id", "userName"));
		assertNull(dao.getById(9L).getAge());
		// After the explicit id 9, auto_increment gives 10 to the row saved without an id.
		assertEquals(10L, dao.saveReturnIncrementId(new Person(null, "gus", 21, "g")));
		// Only age is written; the new name zed is ignored, as the following lines check.
		assertEquals(1, dao.update(new Person(1L, "zed", 31, "x"), "age"));
		Person ann = dao.getById(1L);
		assertEquals("ann", ann.getUserName());
		assertEquals(31, ann.getAge());
		assertEquals(1, dao.updateBySql("update person set age = :age where id = :id", map("age", 60, "id", 1)));
		// Seven rows: the five from table() plus ids 9 and 10.
		assertEquals(7, dao.updateBySql("update person set age = age + 1"));
		byte[] raw = jdbc.queryForObject("select secret from person where id = 1", byte[].class);
		assertNotEquals("s1", new String(raw));
		// ann was read before the SQL updates; getById is expected to turn the stored bytes back
		// into s1.
		assertEquals("s1", ann.getSecret());
	}

	@Test
	void deletes() {
		// With no ids nothing is deleted and the count is 0.
		assertEquals(0, dao.deleteByIds());
		assertEquals(1, dao.deleteByIds(1L));
		assertEquals(2, dao.deleteByIds(2L, 3L));
		assertEquals(1, dao.deleteByProperty("userName", "dan"));
		// All named properties must match together: eve's age is 30, so age 99 deletes nothing,
		// while the next call with 30 deletes her.
		assertEquals(0, dao.delete(new Person(5L, "eve", 99, null), "id", "age"));
		assertEquals(1, dao.delete(new Person(5L, "eve", 30, null), "id", "age"));
		dao.save(new Person(9L, "ivy", 30, "s9"));
		// The plain value s9 finds ivy's row even though the column holds encrypted bytes.
		assertEquals(1, dao.delete(new Person(null, null, null, "s9"), "secret"));
		dao.save(new Person(6L, "fay", 30, null));
		dao.save(new Person(7L, "gus", null, null));
		dao.save(new Person(8L, "hal", 30, null));
		assertEquals(1, dao.deleteBySql("delete from person where id = :id", map("id", 6)));
		assertEquals(1, dao.deleteBySql("delete from person where age is null"));
		// Only hal (id 8) is left: fay went by id and gus by his null age.
		assertEquals(1, dao.deleteAll());
		assertEquals(0, dao.count());
	}

	@Test
	void reads() {
		assertEquals("s2", dao.getById(2L).getSecret());
		assertEquals(40, dao.getByProperty("userName", "bob").getAge());
		assertEquals("dan", dao.get(new Person(null, null, 50, null), "age").getUserName());
		// get expects a single row; three persons aged 30 make it throw.
		assertThrows(RuntimeException.class, () -> dao.get(new Person(null, null, 30, null), "age"));
		assertEquals("bob", dao.get(new Person(null, null, null, "s2"), "secret").getUserName());
		String select = dao.getSelectPreSql().append("where `age` = :age").toString();
		assertEquals("bob", dao.getBySql(select, map("age", 40)).getUserName());
		assertThrows(RuntimeException.class, () -> dao.getBySql(select, map("age", 30)));
		assertEquals(Arrays.asList("dan", "bob"), names(dao.listAll("age", "desc")).subList(0, 2));
		// An unknown sort column gives the same order as no sort instead of an error.
		assertEquals(names(dao.listAll()), names(dao.listAll("nonexistent", "desc")));
		// Arguments are sort column, direction, then the property and value to filter on.
		assertEquals(Arrays.asList("eve", "cat", "ann"), names(dao.listByProperty("userName", "desc", "age", 30)));
		assertEquals(Arrays.asList("ann", "cat", "eve"), names(dao.list("userName", "asc", new Person(null, null, 30, null), "age")));
		assertEquals(Arrays.asList("dan"), names(dao.listBySql(dao.getSelectPreSql().append("where `age` > :age").toString(), map("age", 40))));
		assertEquals(Arrays.asList("ann", "dan"), names(dao.listByUserNameContaining("n")));
	}

	@Test
	void paging() {
		// Page 1 of size 2 by age descending holds dan 50 and bob 40; totalCount still counts all
		// five.
		PageResult<Person> page = dao.page("age", "desc", 1, 2);
		assertEquals(Arrays.asList("dan", "bob"), names(page.getList()));
		assertEquals(5, page.getTotalCount());
		// With nulls, the page defaults to number 1 and size 10, so all five rows fit.
		page = dao.page(null, null);
		assertEquals(1, page.getPageNo());
		assertEquals(10, page.getPageSize());
		assertEquals(5, page.getList().size());
		// ann, cat and eve are aged 30; page 2 of size 2 by name holds only eve.
		page = dao.pageByProperty("userName", "asc", 2, 2, "age", 30);
		assertEquals(Arrays.asList("eve"), names(page.getList()));
		assertEquals(3, page.getTotalCount());
		page = dao.page("userName", "desc", 1, 1, new Person(null, null, 30, null), "age");
		assertEquals(Arrays.asList("eve"), names(page.getList()));
		assertEquals(3, page.getTotalCount());
		// Ages below 45 leave ann, bob, cat and eve (four rows); page 2 of size 3 by id skips
		// three, leaving eve.
		page = dao.pageBySql("id", "asc", 2, 3, dao.getSelectPreSql().append("where `age` < :age").toString(), map("age", 45));
		assertEquals(Arrays.asList("eve"), names(page.getList()));
		assertEquals(4, page.getTotalCount());
		assertEquals(2, page.getPageNo());
		assertEquals(3, page.getPageSize());
	}

	@Test
	void tableUpkeep() {
		dao.lock();
		assertEquals(0, dao.unlock());
		// copy(true, ...) makes person_s with no rows, while copy(false, ...) below also copies
		// the five rows into person_d.
		assertEquals(0, dao.copy(true, "_s"));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from person_s", Integer.class));
		assertEquals(5, dao.copy(false, "_d"));
		assertEquals(5, (int) jdbc.queryForObject("select count(*) from person_d", Integer.class));
		// copyData fills the existing person_s and leaves person's own five rows in place.
		assertEquals(5, dao.copyData("_s"));
		assertEquals(5, (int) jdbc.queryForObject("select count(*) from person_s", Integer.class));
		assertEquals(5, dao.count());
		dao.reset();
		assertEquals(0, dao.count());
	}
}
