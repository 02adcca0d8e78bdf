/*
 * Integration tests for the database layer, using data sources db1, its reserve db1_RESERVE and
 * db2 from the test DataSource.xml. setUp creates an ITEM table of seven rows (ID 1 to 7, PRICE
 * ten times the ID, NOTE null) for the query and paging tests, and tearDown releases all three
 * data sources. Other tests cover per-thread shared handles, transactions on handles without
 * auto-commit, listeners that hear only committed changes, and which attributes a data-source
 * element needs.
 */
package orbit.base.db;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.update.Update;

import orbit.base.exception.SysException;
import orbit.base.util.TimeUtil;
import orbit.base.util.XMLUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class DBTest {

	@BeforeClass
	public static void setUp() {
		// The data sources must be registered before any DBHelper lookup by name.
		DataSourceManager.addConfig(DBTest.class.getResource("/db/DataSource.xml").getPath());
		DB db = DBHelper.getDBInstance("db1");
		db.execute("CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20), PRICE INT, CREATED TIMESTAMP, NOTE VARCHAR(20))");
		for (int i = 1; i <= 7; i++) {
			SqlParameter sp = new SqlParameter();
			sp.add(i);
			sp.add("item" + i);
			sp.add(i * 10);
			sp.addTimestamp("2024-01-0" + i + " 08:30:00");
			// The cast selects the add(Object) overload for the null NOTE value.
			sp.add((Object) null);
			// Each insert must report exactly one affected row.
			assertEquals(1, db.execute("INSERT INTO ITEM (ID, NAME, PRICE, CREATED, NOTE) VALUES (?, ?, ?, ?, ?)", sp));
		}
		DBHelper.releaseDB(db);
	}

	@AfterClass
	public static void tearDown() {
		DataSourceManager.release("db1");
		DataSourceManager.release("db1_RESERVE");
		DataSourceManager.release("db2");
	}

	@Test
	public void dataSourcesAndHandles() {
		// db1 has a reserve data source, so the reserved handle runs on db1_RESERVE.
		assertEquals("db1_RESERVE", DBHelper.getReservedDBInstance("db1").getDS().getName());
		// 没有保留数据源时使用数据源本身
		assertEquals("db2", DBHelper.getReservedDBInstance("db2").getDS().getName());

		DB thread1 = DBHelper.getThreadDBInstance("db1");
		// Within one thread, getThreadDBInstance returns the same handle per data source until it
		// is released.
		assertSame(thread1, DBHelper.getThreadDBInstance("db1"));
		DB thread2 = DBHelper.getThreadDBInstance("db2");

		// 只释放本线程在 db1 上的共享 DB
		DBHelper.releaseThreadDB(DataSourceManager.getDS("db1").getDataSource());
		DB thread1b = DBHelper.getThreadDBInstance("db1");
		// Releasing the db1 thread handle makes the next lookup create a new one; the db2 handle
		// is untouched.
		assertNotSame(thread1, thread1b);
		assertSame(thread2, DBHelper.getThreadDBInstance("db2"));

		DBHelper.getDBInstance("db2");
		DBHelper.getDBInstance("db1");
		// releaseAll also drops the thread handles, so both data sources hand out new ones
		// afterwards.
		DBHelper.releaseAll();
		assertNotSame(thread1b, DBHelper.getThreadDBInstance("db1"));
		assertNotSame(thread2, DBHelper.getThreadDBInstance("db2"));
		// Cleans up the thread handles created by the checks above.
		DBHelper.releaseThreadAll();
	}

	@Test
	public void queryWithParametersAndTypedGetters() {
		DB db = DBHelper.getDBInstance("db1");
		SqlParameter sp = new SqlParameter();
		sp.add("item3");
		sp.add(20);
		// Matches item3 by name and item2 by price 20, ordered by ID.
		RecordSet rs = db.executeQuery("SELECT ID, NAME, PRICE, CREATED, NOTE FROM ITEM WHERE NAME = ? OR PRICE = ? ORDER BY ID", sp);
		assertEquals(2, rs.getRowCount());
		assertTrue(rs.moveNext());
		assertEquals(2, rs.getInt("id"));
		assertEquals("item2", rs.getString("NAME"));
		// The INT column is read through the double getter as 20.0.
		assertEquals(20.0, rs.getDouble("PRICE"), 0);
		assertEquals("2024-01-02 08:30:00", TimeUtil.convTime(rs.getDate("CREATED"), "yyyy-MM-dd HH:mm:ss"));
		// NOTE was bound as SQL NULL and reads back as null.
		assertNull(rs.getString("NOTE"));
		assertTrue(rs.moveNext());
		assertEquals(3L, rs.getLong("ID"));
		assertFalse(rs.moveNext());
		DBHelper.releaseDB(db);
	}

	@Test
	public void pagingAndRecordCount() {
		DB db = DBHelper.getDBInstance("db1");
		// Page 2 of size 3 covers rows 4 to 6, and the record set still reports the total of 7
		// rows and the first row number 4.
		RecordSet rs = db.executeQueryByPage("SELECT ID FROM ITEM ORDER BY ID", 2, 3);
		assertEquals(3, rs.getRowCount());
		assertEquals(4, rs.getRow(1).getInt("ID"));
		assertEquals(6, rs.getRow(3).getInt("ID"));
		assertEquals(7, rs.getSourceTotalRowNum());
		assertEquals(4, rs.getSourceBeginRowNum());
		// 最后一页不满
		assertEquals(1, db.executeQueryByPage("SELECT ID FROM ITEM ORDER BY ID", 3, 3).getRowCount());
		SqlParameter sp = new SqlParameter();
		sp.add(30);
		// PRICE >= 30 holds for IDs 3 to 7, five rows.
		assertEquals(5, db.getRecordCount("SELECT ID FROM ITEM WHERE PRICE >= ?", sp));
		DBHelper.releaseDB(db);
	}

	@Test
	public void transactions() {
		// false turns auto-commit off, so changes wait for commit or rollback.
		DB db = DBHelper.getDBInstance("db2", false);
		db.execute("CREATE TABLE ACCOUNT (ID INT PRIMARY KEY, BALANCE INT)");
		db.execute("INSERT INTO ACCOUNT VALUES (1, 100)");
		// The rollback undoes the insert, while the table itself remains, as the count query
		// shows.
		db.rollback();
		assertEquals(0, db.getRecordCount("SELECT * FROM ACCOUNT"));
		db.execute("INSERT INTO ACCOUNT VALUES (2, 200)");
		db.commit();
		DBHelper.releaseDB(db);

		// A separate handle sees only the committed row 2.
		DB other = DBHelper.getDBInstance("db2");
		RecordSet rs = other.executeQuery("SELECT ID FROM ACCOUNT");
		assertEquals(1, rs.getRowCount());
		assertEquals(2, rs.getRow(1).getInt("ID"));
		DBHelper.releaseDB(other);
	}

	@Test
	public void listenersHearCommittedChangesOnly() throws Exception {
		final LinkedBlockingQueue events = new LinkedBlockingQueue();
		// Events may arrive after execute returns, so they go into a blocking queue that is polled
		// with a timeout.
		DBHelper.addListener("db1", new DBListener() {
			public void update(String dataSourceName, Update statement, String sql, SqlParameter sp) {
				events.add("update " + statement.getTable().getName() + " " + dataSourceName);
			}

			public void insert(String dataSourceName, Insert statement, String sql, SqlParameter sp) {
				events.add("insert " + statement.getTable().getName() + " " + sp.getValue(0));
			}

			public void delete(String dataSourceName, Delete statement, String sql, SqlParameter sp) {
				events.add("delete " + statement.getTable().getName());
			}
		});
		DB db = DBHelper.getDBInstance("db1");
		db.execute("CREATE TABLE LOG (ID INT PRIMARY KEY, MSG VARCHAR(20))");
		SqlParameter sp = new SqlParameter();
		sp.add(1);
		sp.add("a");
		db.execute("INSERT INTO LOG (ID, MSG) VALUES (?, ?)", sp);
		// The insert listener receives the bound parameters; value 0 is the ID 1.
		assertEquals("insert LOG 1", events.poll(5, TimeUnit.SECONDS));
		db.execute("UPDATE LOG SET MSG = 'b' WHERE ID = 1");
		assertEquals("update LOG db1", events.poll(5, TimeUnit.SECONDS));
		// 没有影响记录的语句不产生事件
		db.execute("DELETE FROM LOG WHERE ID = 99");

		DB tx = DBHelper.getDBInstance("db1", false);
		tx.execute("DELETE FROM LOG WHERE ID = 1");
		// Nothing is reported while the delete is uncommitted.
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
		tx.rollback();
		sp = new SqlParameter();
		sp.add(2);
		sp.add("c");
		tx.execute("INSERT INTO LOG (ID, MSG) VALUES (?, ?)", sp);
		tx.commit();
		assertEquals("insert LOG 2", events.poll(5, TimeUnit.SECONDS));
		// Commit reported only the insert; the rolled-back delete produces no event.
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
		tx.execute("DELETE FROM LOG WHERE ID = 2");
		tx.commit();
		// A second commit on the same handle reports only the changes made since the first.
		assertEquals("delete LOG", events.poll(5, TimeUnit.SECONDS));

		// 监听器出错后释放它的锁, 同一表上的下一个事件照常送达
		final LinkedBlockingQueue failed = new LinkedBlockingQueue();
		// Registered alongside the first listener; only its update callback acts, recording the
		// SQL and then throwing.
		DBHelper.addListener("db1", new DBListener() {
			public void update(String dataSourceName, Update statement, String sql, SqlParameter sp) {
				failed.add(sql);
				throw new IllegalStateException(sql);
			}

			public void insert(String dataSourceName, Insert statement, String sql, SqlParameter sp) {
			}

			public void delete(String dataSourceName, Delete statement, String sql, SqlParameter sp) {
			}
		});
		sp = new SqlParameter();
		sp.add(3);
		sp.add("d");
		db.execute("INSERT INTO LOG (ID, MSG) VALUES (?, ?)", sp);
		db.execute("UPDATE LOG SET MSG = 'e' WHERE ID = 3");
		assertNotNull(failed.poll(5, TimeUnit.SECONDS));
		db.execute("UPDATE LOG SET MSG = 'f' WHERE ID = 3");
		assertNotNull(failed.poll(5, TimeUnit.SECONDS));
		DBHelper.releaseDB(db);
		DBHelper.releaseDB(tx);
	}

	@Test
	public void jndiDataSourceConfigNeedsNoDriverClass() throws Exception {
		// An element with a name and a provider but no url passes without a driver class, and
		// provider is read as given.
		Element jndi = XMLUtil.parseXML(new ByteArrayInputStream(
				"<data-source name='jndi' provider='generic'/>".getBytes("UTF-8"))).getDocumentElement();
		assertEquals("generic", new DataSourceConfig(jndi).provider);
		// 连接池数据源仍然需要驱动类
		Element pool = XMLUtil.parseXML(new ByteArrayInputStream(
				"<data-source name='pool' url='jdbc:h2:mem:pool'/>".getBytes("UTF-8"))).getDocumentElement();
		try {
			new DataSourceConfig(pool);
			fail();
		} catch (SysException e) {
			assertEquals("error.userModel.config", e.getCode());
		}
	}
}
