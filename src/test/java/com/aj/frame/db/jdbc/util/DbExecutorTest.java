/*
 * Runs DbExecutor against an in-memory H2 database in MySQL mode, through a connection factory
 * that opens connections by tag and records each freed one. Before each test, table T is created
 * with five rows. After each test, the executor reopens and drops all objects. Covers selects,
 * column metadata, create-SQL generation, close and reopen, transactions and table copying.
 */
package com.aj.frame.db.jdbc.util;

import static org.junit.Assert.*;

import com.aj.frame.TestFrame;
import com.aj.frame.db.jdbc.PoolzationConnectionFactor;
import com.aj.frame.db.util.TabRows;
import com.aj.frame.example.Example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class DbExecutorTest {
	/**
	 * Static so the anonymous factory can record freed connections for the tests to inspect.
	 */
	private static final List<Connection> freed = new ArrayList<>();

	@ClassRule
	public static ExternalResource frame = TestFrame.frame(new Example.Initialization(new TestFrame()) {
		@Override
		public PoolzationConnectionFactor getConnectionFactory() {
			return new PoolzationConnectionFactor() {
				@Override
				public Connection getConnection(String tag) throws SQLException {
					// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its
					// connections close, so separate executors on tag "test" see the same tables.
					return DriverManager.getConnection("jdbc:h2:mem:" + tag + ";MODE=MySQL;DB_CLOSE_DELAY=-1");
				}

				@Override
				public void freeConnection(String tag, Connection conn) {
					freed.add(conn);
				}
			};
		}
	});

	private DbExecutor db;

	@Before
	public void open() throws Exception {
		db = new DbExecutor("test");
		db.executeUpdate("create table T (ID int primary key, NAME varchar(20))");
		db.executeUpdate("insert into T values (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd'), (5, 'e')");
	}

	@After
	public void drop() throws Exception {
		// Reopens first, since a test may have closed the executor.
		db.reopen();
		db.executeUpdate("drop all objects");
		db.close();
	}

	@Test
	public void selectsAndClose() throws Exception {
		assertEquals("b", db.selectFirstRow("select * from T where ID = 2").get("NAME"));
		TabRows rows = db.selectAll("select ID, NAME from T order by ID");
		assertEquals(Arrays.asList("ID", "NAME"), rows.getColumnNames());
		assertEquals(Arrays.asList(5, "e"), rows.getDatas().get(4));
		assertEquals(Arrays.asList("a", "b"), db.selectFirstCol("select NAME from T where ID < 3 order by ID"));
		assertEquals(5, db.selectCount("select count(*) from T"));
		// A failing selectCount gives -1 rather than throwing, unlike executeUpdate below.
		assertEquals(-1, db.selectCount("select count(*) from MISSING"));
		try {
			db.executeUpdate("update MISSING set X = 1");
			fail();
		} catch (SQLException e) {
		}
		// Excluding "id" drops the ID column, so the names compare without case.
		assertEquals(Arrays.asList("NAME"), db.getColumnNames(db.select("select * from T"), new String[] { "id" }));
		assertEquals(Integer.valueOf(20), db.selectColumnsLength("T").get("NAME"));
		// The generated SQL quotes the new table name and leaves out excluded columns.
		assertEquals("create table \"T2\" (NAME CHARACTER VARYING(20))", db.getCreateSql("T", "T2", new String[] { "id" }));

		Connection conn = db.getRawConnection();
		db.close();
		assertTrue(db.isClosed());
		// close hands the raw connection back through freeConnection.
		assertSame(conn, freed.get(freed.size() - 1));
		// A closed executor returns null from a select instead of throwing.
		assertNull(db.selectFirstRow("select * from T"));
		assertTrue(db.reopen());
		assertEquals(5, db.selectCount("select count(*) from T"));
	}

	@Test
	public void transactions() throws Exception {
		db.beginTransaction();
		db.executeUpdate("delete from T");
		// Rollback undoes the full delete; then only ID 5 is removed, leaving 4 rows seen from a
		// separate executor.
		db.rollbackTransaction();
		db.executeUpdate("delete from T where ID = 5");
		db.commitTransaction();
		db.endTransaction();
		DbExecutor other = new DbExecutor("test");
		assertEquals(4, other.selectCount("select count(*) from T"));
		other.close();
	}

	@Test
	public void copyTable() throws Exception {
		db.executeUpdate(db.getCreateSql("T", "C", null));
		// copyTable returns 5, the number of rows copied from T into C.
		assertEquals(5, db.copyTable(null, "select * from T", "C", 2, true));
		assertEquals(5, db.selectCount("select count(*) from C"));
		db.executeUpdate("create table D (ID int primary key, NAME varchar(20))");
		db.executeUpdate("insert into D values (4, 'x')");
		// D already holds ID 4; the copy returns 2 and D ends as 1, 2, 4, so rows from ID 3 on did
		// not land.
		assertEquals(2, db.copyTable(db, "select * from T order by ID", "D", 2, false));
		assertEquals(Arrays.asList(1, 2, 4), db.selectFirstCol("select ID from D order by ID"));
	}
}
