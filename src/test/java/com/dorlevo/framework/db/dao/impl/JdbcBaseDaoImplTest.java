/*
 * Exercises JdbcBaseDaoImpl and BaseDbService on an item table that each test recreates empty. It
 * covers saves, updates, deletes, property and SQL queries, paging, and the @TableField column
 * rename. All beans come from one Spring context shared across tests, and its JdbcTemplate checks
 * stored values directly. rows(n) gives row i the i-th letter as name, qty 10·i and mail x@i.
 */
package com.dorlevo.framework.db.dao.impl;

import static com.dorlevo.framework.db.TestDb.map;
import static org.junit.jupiter.api.Assertions.*;

import com.dorlevo.framework.db.OperatorType;
import com.dorlevo.framework.db.PageResult;
import com.dorlevo.framework.db.TestDb;
import com.dorlevo.framework.db.jdbc.annotation.ID;
import com.dorlevo.framework.db.jdbc.annotation.Table;
import com.dorlevo.framework.db.jdbc.annotation.TableField;
import com.dorlevo.framework.db.service.BaseDbService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcBaseDaoImplTest {

	@Table(name = "item")
	public static class Item {
		@ID
		private Long id;
		private String name;
		private Integer qty;
		/**
		 * email is stored in column mail; tableFieldColumnRoundTrips checks writing and reading
		 * both use that name.
		 */
		@TableField("mail")
		private String email;

		public Item() {}

		public Item(Long id, String name, Integer qty, String email) {
			this.id = id; this.name = name; this.qty = qty; this.email = email;
		}

		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Integer getQty() { return qty; }
		public void setQty(Integer qty) { this.qty = qty; }
		public String getEmail() { return email; }
		public void setEmail(String email) { this.email = email; }
	}

	/**
	 * Holds only name, so reads() can map a row into a class other than Item.
	 */
	public static class Named {
		private String name;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	/**
	 * Entity and id types come only from the generic arguments.
	 */
	public static class ItemDao extends JdbcBaseDaoImpl<Item, Long> {}

	public static class ItemService extends BaseDbService<Item, Long> {
		public ItemService(ItemDao dao) { super(dao); }
	}

	@Configuration
	public static class Config {
		@Bean
		public DataSource dataSource() { return TestDb.dataSource("dbtest"); }

		@Bean
		public JdbcTemplate jdbcTemplate(DataSource dataSource) { return new JdbcTemplate(dataSource); }

		@Bean
		public ItemDao itemDao() { return new ItemDao(); }

		@Bean
		public ItemService itemService(ItemDao itemDao) { return new ItemService(itemDao); }
	}

	static AnnotationConfigApplicationContext context;
	static ItemDao dao;
	static JdbcTemplate jdbc;

	@BeforeAll
	static void start() {
		context = new AnnotationConfigApplicationContext(Config.class);
		dao = context.getBean(ItemDao.class);
		jdbc = context.getBean(JdbcTemplate.class);
	}

	@AfterAll
	static void stop() { context.close(); }

	@BeforeEach
	void table() {
		jdbc.execute("drop table if exists item");
		jdbc.execute("create table item (id bigint auto_increment primary key, name varchar(20), qty int, mail varchar(40))");
	}

	/** Rows 1..n named a, b, c... with qty 10, 20, 30... and mail x@n. */
	void rows(int n) {
		for (int i = 1; i <= n; i++) {
			dao.save(new Item((long) i, String.valueOf((char) ('a' + i - 1)), i * 10, "x@" + i));
		}
	}

	@Test
	void writes() {
		assertEquals(1, dao.save(new Item(5L, "a", 1, null)));
		// After the explicit id 5, auto_increment gives 6.
		assertEquals(6L, dao.saveWithIncrementId(new Item(null, "b", 2, null)));
		// Id 7 is new, so this inserts; the next call finds id 7 and updates it to c2.
		assertEquals(1, dao.saveOrUpdate(new Item(7L, "c", 3, null)));
		dao.saveOrUpdate(new Item(7L, "c2", 4, null));
		assertEquals("c2", dao.getById(7L).getName());
		// Returns rows written, 2 here; findAll then sees ids 5, 6, 7, 8 and 9.
		assertEquals(2, dao.saveBatch(Arrays.asList(new Item(8L, "d", 5, "m"), new Item(9L, "e", 6, null))));
		assertEquals("m", dao.getById(8L).getEmail());
		assertEquals(5, dao.findAll().size());
	}

	@Test
	void updates() {
		rows(3);
		// With no field list every field is written.
		assertEquals(1, dao.update(new Item(1L, "z", 99, "y@1")));
		Item one = dao.getById(1L);
		assertEquals("z", one.getName());
		assertEquals(99, one.getQty());
		// With a field list only qty changes; name and email keep what rows(3) gave.
		assertEquals(1, dao.update(new Item(2L, "q", 77, null), Arrays.asList("qty")));
		Item two = dao.getById(2L);
		assertEquals("b", two.getName());
		assertEquals(77, two.getQty());
		assertEquals("x@2", two.getEmail());
		// 条件在前, 更新值在后
		assertEquals(2, dao.updateBatch(map("name", "b", "email", "x@3"), OperatorType.OR, map("qty", 0)));
		assertEquals(Arrays.asList(99, 0, 0), qtys(dao.findAll("id", "asc")));
		// With AND both conditions hold only for row 2.
		assertEquals(1, dao.updateBatch(map("name", "b", "email", "x@2"), OperatorType.AND, map("qty", 5)));
		assertEquals(Arrays.asList(99, 5, 0), qtys(dao.findAll("id", "asc")));
	}

	static List<Integer> qtys(List<Item> items) {
		// Keeps row order so the list compares against an expected sequence.
		Integer[] result = new Integer[items.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = items.get(i).getQty();
		}
		return Arrays.asList(result);
	}

	@Test
	void deletes() {
		rows(3);
		assertEquals(1, dao.deleteById(1L));
		assertEquals(1, dao.delete(new Item(2L, null, null, null)));
		// An Item with every field null deletes nothing, returning 0.
		assertEquals(0, dao.delete(new Item()));
		assertEquals(1, dao.findAll().size());
		assertNull(dao.getById(2L));
	}

	@Test
	void reads() {
		rows(3);
		dao.save(new Item(4L, "c", 40, "x@4"));
		assertEquals("b", dao.getById(2L).getName());
		assertEquals(Arrays.asList(40, 30, 20, 10), qtys(dao.findAll("qty", "DESC")));
		// Name c matches rows 3 and 4; sorted by qty descending that is 40, then 30.
		assertEquals(Arrays.asList(40, 30), qtys(dao.findByProperty("name", "c", "qty", "desc")));
		assertNull(dao.findUniqueByProperty("name", "none"));
		assertEquals(20, dao.findUniqueByProperty("name", "b").getQty());
		// Two rows are named c: findUniqueByProperty gives null, while findOneByProperty below
		// returns one of them.
		assertNull(dao.findUniqueByProperty("name", "c"));
		assertEquals(1, dao.findByProperties(map("name", "c", "qty", 30)).size());
		// An empty map applies no filter, so all four rows come back.
		assertEquals(Arrays.asList(10, 20, 30, 40), qtys(dao.findByProperties(map(), "id", "asc")));
		assertEquals("c", dao.findOneByProperty("name", "c").getName());
		assertEquals(40, dao.findOneByProperties(map("name", "c", "email", "x@4")).getQty());
		// The third argument sets the result class; the row with qty 10 is a.
		assertEquals("a", dao.findOneByProperty("qty", 10, Named.class).getName());
		// A direction that is neither sort word is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> dao.findAll("qty", "asc; drop table item"));
	}

	@Test
	void tableFieldColumnRoundTrips() {
		dao.save(new Item(1L, "a", 1, "a@b"));
		assertEquals("a@b", jdbc.queryForObject("select mail from item where id = ?", String.class, 1));
		assertEquals("a@b", dao.getById(1L).getEmail());
		assertEquals(1, dao.findByProperty("email", "a@b").size());
		// Even select * maps the mail column back onto email.
		assertEquals("a@b", dao.findBySql("select * from item").get(0).getEmail());
	}

	@Test
	void sqlAndPaging() {
		rows(7);
		// The cast makes Arrays.asList build a List<Object>, the type findBySql takes.
		List<Object> params = Arrays.asList((Object) 30);
		assertEquals(Arrays.asList(10, 20), qtys(dao.findBySql("select * from item where qty < ? order by id", params)));
		// qty > 10 matches rows 2..7 (six); by qty descending they run 70 down to 20, and page 2
		// of size 3 is 40, 30, 20.
		PageResult<Item> page = dao.findBySql("select * from item where qty > ?", Arrays.asList((Object) 10), 2, 3, "qty", "desc");
		assertEquals(Arrays.asList(40, 30, 20), qtys(page.getList()));
		assertEquals(6, page.getTotalCount());
		assertEquals(2, page.getPageNo());
		assertEquals(3, page.getPageSize());
		// Seven rows in pages of 3: page 3 holds only row 7, qty 70.
		assertEquals(Arrays.asList(70), qtys(dao.findBySql("select * from item", 3, 3, "id", "asc").getList()));
		// qty >= 30 matches rows 3..7 (five); page 2 of size 2 starts at row 5, named e.
		PageResult<Map<String, Object>> maps = dao.findPageBySql("select name from item where qty >= ? order by id", params, 2, 2);
		assertEquals("e", maps.getList().get(0).get("name"));
		assertEquals(5, maps.getTotalCount());
		// With page number and size 0 the page size reported is the full count, 7.
		assertEquals(7, dao.findPageBySql("select * from item", Collections.emptyList(), 0, 0).getPageSize());
		assertEquals(5, dao.countBySql("select count(*) from item where qty >= ?", params));
	}

	@Test
	void serviceSavesReadsUpdatesDeletes() {
		// ItemService wraps the ItemDao bean; each call is expected to return the dao's result.
		ItemService service = context.getBean(ItemService.class);
		assertEquals(1, service.save(new Item(1L, "a", 1, null)));
		assertEquals(1, service.update(new Item(1L, "b", 2, null)));
		assertEquals("b", service.getById(1L).getName());
		assertEquals(1, service.deleteById(1L));
		assertNull(service.getById(1L));
	}
}
