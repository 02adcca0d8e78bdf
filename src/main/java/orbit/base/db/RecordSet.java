package orbit.base.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import orbit.base.collections.MetaData;
import orbit.base.collections.Row;
import orbit.base.collections.RowSet;
import orbit.base.exception.SysException;

/**
 * 记录集对象，从ResultSet加载列信息和数据
 * 
 */
public class RecordSet extends RowSet {

	/**
	 * 构造时候立即设置数据
	 * 
	 * @param db
	 * @param rs
	 */
	public RecordSet(DB db, ResultSet rs) {
		setData(db, rs);
	}

	/**
	 * 构造时候立即设置数据
	 * 
	 * @param db
	 * @param rs
	 * @param beginRowNum
	 */
	public RecordSet(DB db, ResultSet rs, int beginRowNum) {
		setData(db, rs, beginRowNum);
	}

	/**
	 * 构造时候立即设置数据，并获得总记录数
	 * 
	 * @param db
	 * @param rs
	 * @param beginRowNum
	 * @param rowNum
	 */
	public RecordSet(DB db, ResultSet rs, int beginRowNum, int rowNum) {
		setData(db, rs, beginRowNum, rowNum, true);
	}

	/**
	 * 构造时候立即设置数据
	 * 
	 * @param db
	 * @param rs
	 * @param beginRowNum
	 * @param rowNum
	 * @param getRecordCount
	 */
	public RecordSet(DB db, ResultSet rs, int beginRowNum, int rowNum,
			boolean getRecordCount) {
		setData(db, rs, beginRowNum, rowNum, getRecordCount);
	}

	/**
	 * 设置数据，包括设置记录总数和当前返回的行数，可以设置起始行，返回的数据行等
	 * 
	 * @param db
	 * @param rs
	 * @param beginRowNum
	 * @param rowNum
	 * @param getRecordCount
	 */
	public void setData(DB db, ResultSet rs, int beginRowNum, int rowNum,
			boolean getRecordCount) {
		// Earlier rows are cleared so a reused record set holds only this result.
		clear();
		MetaData metaData = new MetaData();
		int iTotalRowCount = 0;
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			// Column types come from the driver's class names; a class that cannot be loaded
			// aborts with error.rs.getColumnMetaData.
			for (int column = 1; column <= rsmd.getColumnCount(); column++) {
				metaData.add(rsmd.getColumnName(column), Class.forName(rsmd
						.getColumnClassName(column)));
			}
			setMetaData(metaData);
		} catch (Exception e) {
			throw new SysException("error.rs.getColumnMetaData", e);
		}
		try {
			int i = 0;
			// beginRowNum is 1-based: a value of 11 skips 10 rows, and values of 1 or less skip
			// nothing.
			while (i < (beginRowNum - 1) && rs.next()) {// 先滚动到起始行位置
				iTotalRowCount++;
				i++;
			}
			// A negative rowNum loads every remaining row. The limit is tested before rs.next(),
			// so no row past the page is consumed without being counted.
			while ((rowNum < 0 || rowNum > getRowCount()) && rs.next()) {// 加载数据
				iTotalRowCount++;
				Row row = new Row(metaData);
				for (int column = 1; column <= getColumnCount(); column++) {
					row.set(column, db.convertData(rs.getObject(column)));
				}
				addRow(row);
			}
			// The total covers skipped, loaded and remaining rows. For 25 rows with beginRowNum 11
			// and rowNum 10, it skips 10, loads 10 and counts 5 more, giving 25.
			if (getRecordCount) { // 获取所有的行数
				while (rs.next()) {
					iTotalRowCount++;
				}
				setSourceTotalRowNum(iTotalRowCount);
			}
		} catch (Exception e) {
			throw new SysException("error.rs.setData", e);
		}
	}

	/**
	 * 立即加载全部数据，不统计总记录数
	 * 
	 * @param db
	 * @param rs
	 */
	public void setData(DB db, ResultSet rs) {
		setData(db, rs, 1, -1, false);
	}

	/**
	 * 从起始行立即加载数据，不统计总记录数
	 * 
	 * @param db
	 * @param rs
	 * @param beginRowNum
	 */
	public void setData(DB db, ResultSet rs, int beginRowNum) {
		setData(db, rs, beginRowNum, -1, false);
	}

}
