/*
 * Tests for the in-memory RowSet and Table collections. RowSet is checked for column join, row
 * union, sorting, per-row child sets and left join on a key column, plus its error codes. Table is
 * checked for select, update and delete by pattern arrays in which null matches anything, and for
 * replacing records by row id. Row and column positions start at 1, and column names are looked up
 * without regard to case, as getInt("AGE") on the column age shows.
 */
package orbit.base.collections;

import static org.junit.Assert.*;

import java.util.Comparator;
import java.util.List;

import orbit.base.exception.SysException;

import org.junit.Test;

public class RowSetTableTest {

	/**
	 * Every column is typed Object; row i's value j goes to position j + 1 because Row positions
	 * start at 1.
	 */
	private static RowSet rowSet(String[] columns, Object[][] rows) {
		RowSet rs = new RowSet(new MetaData());
		for (int i = 0; i < columns.length; i++) rs.addColumn(columns[i], Object.class);
		for (int i = 0; i < rows.length; i++) {
			Row row = new Row(rs.getMetaData());
			for (int j = 0; j < columns.length; j++) row.set(j + 1, rows[i][j]);
			rs.addRow(row);
		}
		return rs;
	}

	@Test
	public void joinUnionSortAndChildSets() {
		RowSet people = rowSet(new String[] {"id", "name"}, new Object[][] {{"1", "a"}, {"2", "b"}});
		// join appends columns side by side and needs equal row counts; row 2 gets age 20.
		people.join(rowSet(new String[] {"age"}, new Object[][] {{new Integer(30)}, {new Integer(20)}}));
		assertEquals(3, people.getColumnCount());
		assertEquals(20, people.getRow(2).getInt("AGE"));

		// union appends rows and needs equal column counts, giving three rows.
		people.union(rowSet(new String[] {"id", "name", "age"}, new Object[][] {{"3", "c", new Integer(25)}}));
		assertEquals(3, people.getRowCount());
		// Sorting by age orders the rows b(20), c(25), a(30), so b is first and a third.
		people.sort(new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((Row) o1).getInt("age") - ((Row) o2).getInt("age");
			}
		});
		assertEquals("b", people.getRow(1).getString("name"));
		assertEquals("a", people.getRow(3).getString("name"));

		RowSet orders = rowSet(new String[] {"order"}, new Object[][] {{"x"}, {"y"}});
		// The child set is attached to row 1; after moveFirst, getChild on the RowSet reads from
		// that current row.
		people.setChild(1, "orders", orders);
		assertTrue(people.moveFirst());
		assertSame(orders, people.getChild("orders"));
		assertEquals("y", people.getChild("orders").getRow(2).getString("ORDER"));
		people.removeChild("orders");
		assertNull(people.getRow(1).getChild("orders"));

		// 左连接按关联列取值, 没有对应的行保持为空
		people.leftJoin("id", rowSet(new String[] {"id", "city"}, new Object[][] {{"1", "bj"}, {"3", "sh"}}));
		// After sorting, ids run 2, 3, 1: id 1 in row 3 gets bj, id 3 in row 2 gets sh, and id 2
		// has no match, so its CITY stays null.
		assertEquals("bj", people.getRow(3).getString("CITY"));
		assertEquals("sh", people.getRow(2).getString("CITY"));
		assertNull(people.getRow(1).getString("CITY"));
	}

	@Test
	public void rowSetErrors() {
		RowSet rs = rowSet(new String[] {"id"}, new Object[][] {{"1"}});
		try {
			rs.join(rowSet(new String[] {"x"}, new Object[][] {{"1"}, {"2"}}));
			fail();
		} catch (SysException e) {
			assertEquals("error.rs.notSameRowNum", e.getCode());
		}
		try {
			// An empty two-column set still fails, so the column check does not depend on there
			// being rows.
			rs.union(rowSet(new String[] {"x", "y"}, new Object[][] {}));
			fail();
		} catch (SysException e) {
			assertEquals("error.rs.notSameColumnNum", e.getCode());
		}
		try {
			rs.getRow(1).get("missing");
			fail();
		} catch (SysException e) {
			assertEquals("error.rs.ErrColumnName", e.getCode());
		}
		// Moving past the last row returns false rather than throwing.
		assertFalse(rs.moveTo(2));
	}

	@Test
	public void tableSelectUpdateDeleteWithWildcards() {
		// Keyed by the id column, so row ids are 1, 2, 3; patterns list values in column order id,
		// type, name.
		Table table = new Table(rowSet(new String[] {"id", "type", "name"},
				new Object[][] {{"1", "fruit", "apple"}, {"2", "fruit", "pear"}, {"3", "veg", "kale"}}), "id");
		assertEquals(3, table.size());
		assertEquals(2, table.select(new Object[] {null, "fruit", null}).size());
		assertEquals("pear", table.selectFirstOne(new Object[] {null, "fruit", "pear"})[2]);
		assertEquals(0, table.select(new Object[] {null, "meat", null}).size());
		assertEquals(3, table.select(new Object[] {null, null, null}).size());

		// update by pattern needs exactly one match and returns the old record, here the kale row.
		assertEquals("kale", table.update(new Object[] {null, "veg", null}, new Object[] {"3", "veg", "leek"})[2]);
		assertNull(table.selectFirstOne(new Object[] {null, null, "kale"}));
		assertEquals("3", table.selectFirstOne(new Object[] {null, null, "leek"})[0]);
		// 以已有的rowId插入时替换原记录, 旧值不再能查到
		table.insert("3", new Object[] {"3", "veg", "chard"});
		// Inserting under the existing row id 3 replaced the leek record, so the size stays three.
		assertEquals(3, table.size());
		assertNull(table.selectFirstOne(new Object[] {null, null, "leek"}));
		try {
			// Both fruit rows match, so update refuses with error.struct.rowNotExclusive.
			table.update(new Object[] {null, "fruit", null}, new Object[] {"9", "x", "y"});
			fail();
		} catch (SysException e) {
			assertEquals("error.struct.rowNotExclusive", e.getCode());
		}
		try {
			table.insert(new Object[] {"too short"});
			fail();
		} catch (SysException e) {
			assertEquals("error.struct.invalidData", e.getCode());
		}
		// 新记录不符合表结构时原记录保留
		try {
			table.update("3", new Object[] {"3"});
			fail();
		} catch (SysException e) {
			assertEquals("error.struct.invalidData", e.getCode());
		}
		assertEquals("chard", table.selectbyRowId("3")[2]);

		// delete returns the removed records, the two fruit rows, leaving only the veg row.
		List deleted = table.delete(new Object[] {null, "fruit", null});
		assertEquals(2, deleted.size());
		assertEquals(1, table.size());
		assertEquals(0, table.select(new Object[] {null, "fruit", null}).size());
		assertEquals(1, table.delete(new Object[] {null, null, null}).size());
		assertEquals(0, table.size());
	}
}
