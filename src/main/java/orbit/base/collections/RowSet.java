package orbit.base.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import orbit.base.exception.SysException;
import orbit.base.util.StringUtil;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * <p>
 * RowSet
 * </p>
 * 
 * 
 */
public class RowSet implements Cloneable
{

	/**
	 * clear restores these defaults; this class only stores them.
	 */
	private int sourceTotalRowNum = -1;
	private int sourceBeginRowNum = 1;

	private List data = new ArrayList();
	private MetaData metaData = null;
	/**
	 * 1-based position of the current row; 0 means before the first row, where getRow() and every
	 * cursor-based getter throw SysException.
	 */
	private int cursor = 0;
	private String encoding = null;

	/**
	 * RowSet
	 */
	public RowSet()
	{

	}

	/**
	 * RowSet
	 * 
	 * @param metaData MetaData
	 */
	public RowSet(MetaData metaData)
	{
		setMetaData(metaData);
	}

	public MetaData getMetaData()
	{
		return this.metaData;
	}

	public synchronized void setMetaData(MetaData metaData)
	{
		this.metaData = metaData;
	}

	public void addColumn(String columnName, Class clazz)
	{
		if (getMetaData() == null)
		{
			setMetaData(new MetaData());
		}
		getMetaData().add(columnName, clazz);
	}

	/**
	 * @return int
	 */
	public int getColumnCount()
	{
		// Requires metadata; the no-argument constructor leaves it null until addColumn or
		// setMetaData.
		return metaData.size();
	}

	/**
	 * @return int
	 */
	public int getRowCount()
	{
		return data.size();
	}

	public void cursorReset()
	{
		this.cursor = 0;
	}

	/**
	 * @return int
	 */
	public int getCursor()
	{
		return this.cursor;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * 将两个行集横向连接
	 * 
	 * @param rs RowSet
	 */
	public synchronized void join(RowSet rs)
	{
		// Rows are paired by position, so both sets must have the same number of rows.
		if (this.getRowCount() != rs.getRowCount())
		{
			throw new SysException("error.rs.notSameRowNum");
		}
		// Columns of rs not already present are appended to this metadata in place; a column with
		// the same name keeps this set's class.
		this.metaData.join(rs.metaData);
		for (int i = 1; i <= this.getRowCount(); i++)
		{
			Row row = this.getRow(i);
			// Each row is pointed at the joined metadata before rs's values and children are
			// copied in; same-named values and children from rs replace this row's.
			row.setMetaData(this.metaData);
			row.set(rs.getRow(i).getData());
			row.setChild(rs.getRow(i).getChilds());
		}
	}

	/**
	 * @param rowNum int
	 * @param rs RowSet
	 */
	public synchronized void union(int rowNum, RowSet rs)
	{
		if (this.getColumnCount() != rs.getColumnCount())
		{
			throw new SysException("error.rs.notSameColumnNum");
		}
		// Inserts rs's Row objects themselves, not copies, starting at 1-based rowNum, which must
		// lie from 1 to getRowCount()+1. Only column counts are compared, and the inserted rows
		// keep their own metadata.
		data.addAll(rowNum - 1, rs.data);
	}

	/**
	 * @param rs RowSet
	 */
	public synchronized void union(RowSet rs)
	{
		union(this.getRowCount() + 1, rs);
	}

	/**
	 * @param keyColumnName String 以逗号分隔的关联列名
	 * @param rs RowSet
	 */
	public synchronized void leftJoin(String keyColumnName, RowSet rs)
	{
		// Each key column's text is followed by this separator, e.g. keys "A,B" with values 1 and
		// x give "1~~x~~"; a null value contributes "null".
		String strConnect = "~~";
		String[] astrKey = StringUtil.split(keyColumnName, ",");
		int iKeyNum = astrKey.length;
		ListOrderedMap lomAddData = new ListOrderedMap();
		for (int i = 1; i <= rs.getRowCount(); i++)
		{
			String strKeyValue = "";
			for (int j = 0; j < iKeyNum; j++)
			{
				strKeyValue += rs.getRow(i).getString(astrKey[j]) + strConnect;
			}
			// When several rows of rs share a key, the later row replaces the earlier one.
			lomAddData.put(strKeyValue, rs.getRow(i));
		}
		this.metaData.join(rs.metaData);
		for (int i = 1; i <= this.getRowCount(); i++)
		{
			String strKeyValue = "";
			for (int j = 0; j < iKeyNum; j++)
			{
				strKeyValue += this.getRow(i).getString(astrKey[j]) + strConnect;
			}
			Row row = this.getRow(i);
			row.setMetaData(this.metaData);
			Row rowJoin = (Row) lomAddData.get(strKeyValue);
			// Rows with no match keep their own values and read null for the columns added from
			// rs.
			if (rowJoin != null)
			{
				row.setChild(rowJoin.getChilds());
				row.set(rowJoin.getData());
			}
		}
	}

	/**
	 * @param comparator Comparator
	 */
	public void sort(Comparator comparator)
	{
		// The comparator receives Row objects. The cursor is not moved, so after sorting it points
		// at whatever row now holds that position.
		Collections.sort(data, comparator);
	}

	/**
	 * @return boolean
	 */
	public boolean moveFirst()
	{
		return moveTo(1);
	}

	/**
	 * @return boolean
	 */
	public boolean moveLast()
	{
		// On an empty set this is moveTo(0), which returns false.
		return moveTo(getRowCount());
	}

	/**
	 * @return boolean
	 */
	public boolean moveNext()
	{
		return moveTo(this.cursor + 1);
	}

	/**
	 * @return boolean
	 */
	public boolean movePrev()
	{
		return moveTo(this.cursor - 1);
	}

	/**
	 * @param cursor int
	 * @return boolean
	 */
	public boolean moveTo(int cursor)
	{
		// On failure the cursor is left unchanged, so a loop of moveNext() stops with the cursor
		// on the last row.
		if (cursor <= 0 || cursor > getRowCount())
		{
			return false;
		}
		this.cursor = cursor;
		return true;
	}

	/**
	 * @param rowNum int
	 * @return Row
	 */
	public Row getRow(int rowNum)
	{
		if (rowNum < 1 || rowNum > getRowCount())
		{
			throw new SysException("error.rs.ErrRowNum", new String[]
			{
				String.valueOf(rowNum)
			});
		}
		return (Row) data.get(rowNum - 1);
	}

	/**
	 * @param row Row
	 */
	public synchronized void addRow(Row row)
	{
		// Appends without changing the row's metadata.
		data.add(this.getRowCount(), row);
	}

	/**
	 * @param rowNum int
	 * @param row Row
	 */
	public synchronized void addRow(int rowNum, Row row)
	{
		// rowNum may be getRowCount()+1, which appends.
		if (rowNum < 1 || rowNum > (this.getRowCount() + 1))
		{
			throw new SysException("error.rs.ErrRowNum", new String[]
			{
				String.valueOf(rowNum)
			});
		}
		data.add(rowNum - 1, row);
	}

	/**
	 * @return Row
	 */
	public Row getRow()
	{
		// Uses the cursor; call moveFirst or moveNext first, since a fresh or reset cursor of 0
		// throws SysException.
		return getRow(getCursor());
	}

	/**
	 * 获取命名子表数据集
	 * @param childName String
	 * @return RowSet
	 */
	public RowSet getChild(String childName)
	{
		return getRow().getChild(childName);
	}

	/**
	 * 获取默认命名子表数据集
	 * @return RowSet
	 */
	public RowSet getChild()
	{
		return getRow().getChild();
	}

	/**
	 * 保存命名子表数据集
	 * @param rowNum int
	 * @param childName String
	 * @param rs RowSet
	 */
	public synchronized void setChild(int rowNum, String childName, RowSet rs)
	{
		getRow(rowNum).setChild(childName, rs);
	}

	/**
	 * 保存默认命名子表数据集
	 * @param rowNum int
	 * @param rs RowSet
	 */
	public void setChild(int rowNum, RowSet rs)
	{
		getRow(rowNum).setChild(rs);
	}

	/**
	 * 保存命名子表数据集
	 * @param childName String
	 * @param rs RowSet
	 */
	public void setChild(String childName, RowSet rs)
	{
		getRow().setChild(childName, rs);
	}

	/**
	 * 保存默认命名子表数据集
	 * @param rs RowSet
	 */
	public void setChild(RowSet rs)
	{
		getRow().setChild(rs);
	}

	/**
	 * 删除命名子表数据集
	 * @param childName String
	 */
	public synchronized void removeChild(String childName)
	{
		// Removes the named child from every row, not just the current one.
		for (int i = 1; i <= this.getRowCount(); i++)
		{
			getRow(i).removeChild(childName);
		}
	}

	/**
	 * 删除默认命名子表数据集
	 */
	public void removeChild()
	{
		removeChild(Row.DEFAULT_CHILDNAME);
	}

	/**
	 * 将第二个子表合并到第一个子表
	 * @param childName String
	 * @param childName1 String
	 */
	public synchronized void joinChild(String childName, String childName1)
	{
		// Null names stand for the default child name; identical names leave every row unchanged.
		if (childName == null)
			childName = Row.DEFAULT_CHILDNAME;
		if (childName1 == null)
			childName1 = Row.DEFAULT_CHILDNAME;
		if (childName.equals(childName1))
			return;
		Row row = null;
		RowSet childRS = null;
		RowSet childRS1 = null;
		for (int i = 1; i <= this.getRowCount(); i++)
		{
			row = getRow(i);
			childRS = row.getChild(childName);
			childRS1 = row.getChild(childName1);
			if (childRS1 == null)
				continue;
			if (childRS == null)
			{
				row.setChild(childName, childRS1);
			}
			else
			{
				// Joins the child sets horizontally, which throws SysException when their row
				// counts differ, then drops the second child.
				childRS.join(childRS1);
				row.removeChild(childName1);
			}
		}
	}

	/**
	 * get
	 * 
	 * @param columnNum int
	 * @return Object
	 */
	public Object get(int columnNum)
	{
		return getRow().get(columnNum);
	}

	/**
	 * @param columnName String
	 * @return Object
	 */
	public Object get(String columnName)
	{
		return getRow().get(columnName);
	}

	/**
	 * @param columnName String
	 * @param encoding String
	 * @param trim boolean
	 * @return String
	 */
	public String getString(String columnName, String encoding, boolean trim)
	{
		return getRow().getString(columnName, encoding, trim);
	}

	/**
	 * @param columnNum int
	 * @param encoding String
	 * @param trim boolean
	 * @return String
	 */
	public String getString(int columnNum, String encoding, boolean trim)
	{
		return getRow().getString(columnNum, encoding, trim);
	}

	/**
	 * @param columnName String
	 * @param encoding String
	 * @return String
	 */
	public String getString(String columnName, String encoding)
	{
		return getRow().getString(columnName, encoding);
	}

	/**
	 * @param columnName String
	 * @param trim boolean
	 * @return String
	 */
	public String getString(String columnName, boolean trim)
	{
		// These two overloads use this set's encoding; the one-argument getString overloads pass
		// no encoding.
		return getRow().getString(columnName, encoding, trim);
	}

	/**
	 * @param columnNum int
	 * @param trim boolean
	 * @return String
	 */
	public String getString(int columnNum, boolean trim)
	{
		return getRow().getString(columnNum, encoding, trim);
	}

	/**
	 * @param columnNum int
	 * @return String
	 */
	public String getString(int columnNum)
	{
		return getRow().getString(columnNum);
	}

	/**
	 * @param columnName String
	 * @return String
	 */
	public String getString(String columnName)
	{
		return getRow().getString(columnName);
	}

	/**
	 * @param columnNum int
	 * @return char
	 */
	public char getChar(int columnNum)
	{
		return getRow().getChar(columnNum);
	}

	/**
	 * @param columnName String
	 * @return char
	 */
	public char getChar(String columnName)
	{
		return getRow().getChar(columnName);
	}

	/**
	 * @param columnNum int
	 * @param defaultValue char
	 * @return char
	 */
	public char getChar(int columnNum, char defaultValue)
	{
		return getRow().getChar(columnNum, defaultValue);
	}

	/**
	 * @param columnName String
	 * @param defaultValue char
	 * @return char
	 */
	public char getChar(String columnName, char defaultValue)
	{
		return getRow().getChar(columnName, defaultValue);
	}

	/**
	 * @param columnNum int
	 * @return Date
	 */
	public Date getDate(int columnNum)
	{
		return getRow().getDate(columnNum);
	}

	/**
	 * @param columnName String
	 * @return Date
	 */
	public Date getDate(String columnName)
	{
		return getRow().getDate(columnName);
	}

	/**
	 * @param columnNum int
	 * @return Number
	 */
	public Number getNumber(int columnNum)
	{
		return getRow().getNumber(columnNum);
	}

	/**
	 * @param columnName String
	 * @return Number
	 */
	public Number getNumber(String columnName)
	{
		return getRow().getNumber(columnName);
	}

	/**
	 * @param columnNum int
	 * @return double
	 */
	public double getDouble(int columnNum)
	{
		return getRow().getDouble(columnNum);
	}

	/**
	 * @param columnName String
	 * @return double
	 */
	public double getDouble(String columnName)
	{
		return getRow().getDouble(columnName);
	}

	/**
	 * @param columnNum int
	 * @param defaultValue double
	 * @return double
	 */
	public double getDouble(int columnNum, double defaultValue)
	{
		return getRow().getDouble(columnNum, defaultValue);
	}

	/**
	 * @param columnName String
	 * @param defaultValue double
	 * @return double
	 */
	public double getDouble(String columnName, double defaultValue)
	{
		return getRow().getDouble(columnName, defaultValue);
	}

	/**
	 * @param columnNum int
	 * @return int
	 */
	public int getInt(int columnNum)
	{
		return getRow().getInt(columnNum);
	}

	/**
	 * @param columnName String
	 * @return int
	 */
	public int getInt(String columnName)
	{
		return getRow().getInt(columnName);
	}

	/**
	 * @param columnNum int
	 * @param defaultValue int
	 * @return int
	 */
	public int getInt(int columnNum, int defaultValue)
	{
		return getRow().getInt(columnNum, defaultValue);
	}

	/**
	 * @param columnName String
	 * @param defaultValue int
	 * @return int
	 */
	public int getInt(String columnName, int defaultValue)
	{
		return getRow().getInt(columnName, defaultValue);
	}

	/**
	 * @param columnNum int
	 * @return float
	 */
	public float getFloat(int columnNum)
	{
		return getRow().getFloat(columnNum);
	}

	/**
	 * @param columnName String
	 * @return float
	 */
	public float getFloat(String columnName)
	{
		return getRow().getFloat(columnName);
	}

	/**
	 * @param columnNum int
	 * @param defaultValue float
	 * @return float
	 */
	public float getFloat(int columnNum, float defaultValue)
	{
		return getRow().getFloat(columnNum, defaultValue);
	}

	/**
	 * @param columnName String
	 * @param defaultValue float
	 * @return float
	 */
	public float getFloat(String columnName, float defaultValue)
	{
		return getRow().getFloat(columnName, defaultValue);
	}

	/**
	 * @param columnNum int
	 * @return long
	 */
	public long getLong(int columnNum)
	{
		return getRow().getLong(columnNum);
	}

	/**
	 * @param columnName String
	 * @return long
	 */
	public long getLong(String columnName)
	{
		return getRow().getLong(columnName);
	}

	/**
	 * @param columnNum int
	 * @param defaultValue long
	 * @return long
	 */
	public long getLong(int columnNum, long defaultValue)
	{
		return getRow().getLong(columnNum, defaultValue);
	}

	/**
	 * @param columnName String
	 * @param defaultValue long
	 * @return long
	 */
	public long getLong(String columnName, long defaultValue)
	{
		return getRow().getLong(columnName, defaultValue);
	}

	/**
	 * @param columnNum int
	 * @return boolean
	 */
	public boolean getBoolean(int columnNum)
	{
		return getRow().getBoolean(columnNum);
	}

	/**
	 * @param columnName String
	 * @return boolean
	 */
	public boolean getBoolean(String columnName)
	{
		return getRow().getBoolean(columnName);
	}

	/**
	 * @param columnNum int
	 * @return byte[]
	 */
	public byte[] getBytes(int columnNum)
	{
		return getRow().getBytes(columnNum);
	}

	/**
	 * @param columnName String
	 * @return byte[]
	 */
	public byte[] getBytes(String columnName)
	{
		return getRow().getBytes(columnName);
	}

	/**
	 * Metadata stays; rows, encoding, cursor and source row numbers return to their initial
	 * values.
	 */
	public void clear()
	{
		data.clear();
		encoding = null;
		cursorReset();
		sourceBeginRowNum = 1;
		sourceTotalRowNum = -1;
	}

	public int getSourceTotalRowNum()
	{
		return sourceTotalRowNum;
	}

	public void setSourceTotalRowNum(int sourceTotalRowNum)
	{
		this.sourceTotalRowNum = sourceTotalRowNum;
	}

	public int getSourceBeginRowNum()
	{
		return sourceBeginRowNum;
	}

	public void setSourceBeginRowNum(int sourceBeginRowNum)
	{
		this.sourceBeginRowNum = sourceBeginRowNum;
	}

	/**
	 * @return String
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		for (int i = 1; i <= getRowCount(); i++)
		{
			if (i != 1)
			{
				sb.append(", ");
			}
			sb.append(getRow(i));
		}
		sb.append("}");
		return sb.toString();
	}

}
