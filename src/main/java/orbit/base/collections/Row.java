package orbit.base.collections;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import orbit.base.util.StringUtil;
import orbit.base.util.TimeUtil;

/**
 * <p>
 * Row
 * </p>
 * 
 * 
 */
public class Row implements Cloneable
{

	// 默认的子表名
	public static final String DEFAULT_CHILDNAME = "DEFAULT_CHILDROWSET";

	/**
	 * getBoolean treats a non-Boolean value as true only when its int value equals TRUE.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;

	/**
	 * Column names and numbers resolve through this metadata, which may be shared by many rows;
	 * data is keyed by upper-case column name.
	 */
	private MetaData metaData = null;
	private HashMap data = new HashMap();

	//使用map可以保存多个子表
	private HashMap childs = new HashMap();

	/**
	 * Row
	 * 
	 * @param metaData MetaData
	 */
	public Row(MetaData metaData)
	{
		this.metaData = metaData;
	}

	/**
	 * 	clone
	 * 
	 * @return Object
	 */
	public Object clone()
	{
		// Shallow copy: the data and child maps are new, but the values, the child RowSets and the
		// metadata are shared with this row.
		Row row = new Row(this.metaData);
		row.data.putAll(this.data);
		row.childs.putAll(this.childs);
		return row;
	}

	/**
	 * clear
	 */
	public void clear()
	{
		// Only column values are removed; children and metadata stay.
		data.clear();
	}

	/**
	 * 保存子表数据
	 * @param childName String
	 * @param child RowSet
	 */
	public void setChild(String childName, RowSet child)
	{
		this.childs.put(childName, child);
	}

	/**
	 * 保存默认命名的子表数据
	 * @param child RowSet
	 */
	public void setChild(RowSet child)
	{
		setChild(DEFAULT_CHILDNAME, child);
	}

	/**
	 * 获取命名的子表数据
	 * @param childName String
	 * @return RowSet
	 */
	public RowSet getChild(String childName)
	{
		return (RowSet) this.childs.get(childName);
	}

	/**
	 * 获取默认命名的子表数据
	 * @return RowSet
	 */
	public RowSet getChild()
	{
		return getChild(DEFAULT_CHILDNAME);
	}

	/**
	 * 删除命名的子表数据
	 * @param childName String
	 * @return RowSet
	 */
	public RowSet removeChild(String childName)
	{
		return (RowSet) this.childs.remove(childName);
	}

	/**
	 * 删除默认命名的子表数据
	 * @return RowSet
	 */
	public RowSet removeChild()
	{
		return (RowSet) this.childs.remove(DEFAULT_CHILDNAME);
	}

	/**
	 * 获取子表个数
	 * @return int
	 */
	public int getChildSize()
	{
		return this.childs.size();
	}

	/**
	 * 获取所有子表
	 * @return Map
	 */
	public Map getChilds()
	{
		// Returns the live map, so changes made through it change this row.
		return this.childs;
	}

	/**
	 * @param columnNum int
	 * @param obj Object
	 */
	public void set(int columnNum, Object obj)
	{
		// Column numbers are 1-based; getColumnName throws SysException when out of range.
		data.put(metaData.getColumnName(columnNum), obj);
	}

	/**
	 * @param columnName String
	 * @param obj Object
	 */
	public void set(String columnName, Object obj)
	{
		if (obj == null)
		{
			data.put(columnName.toUpperCase(), null);
			return;
		}
		columnName = columnName.toUpperCase();
		// Called only for its check, which throws SysException when the column is not in the
		// metadata.
		metaData.getColumnNum(columnName);
		data.put(columnName, obj);
	}

	/**
	 * @param data Map
	 */
	public void set(Map data)
	{
		// Keys are stored as given, while name lookups upper-case the name, so keys must already
		// be upper case to be found.
		this.data.putAll(data);
	}

	public void setChild(Map childMap)
	{
		this.childs.putAll(childMap);
	}

	/**
	 * getData
	 * 
	 * @return Map
	 */
	public Map getData()
	{
		// Returns the live map, so changes made through it change this row.
		return this.data;
	}

	/**
	 * @param metaData MetaData
	 */
	public void setMetaData(MetaData metaData)
	{
		this.metaData = metaData;
	}

	/**
	 * @return MetaData
	 */
	public MetaData getMetaData()
	{
		return this.metaData;
	}

	/**
	 * @param columnNum int
	 * @return Object
	 */
	public Object get(int columnNum)
	{
		return data.get(metaData.getColumnName(columnNum));
	}

	/**
	 * @param columnName String
	 * @return Object
	 */
	public Object get(String columnName)
	{
		columnName = columnName.toUpperCase();
		metaData.getColumnNum(columnName);
		return data.get(columnName);
	}

	/**
	 * getString
	 * 
	 * @param columnName String
	 * @param encoding String
	 * @param trim boolean
	 * @return String
	 */
	public String getString(String columnName, String encoding, boolean trim)
	{
		Object obj = get(columnName);
		if (obj == null)
		{
			return null;
		}
		String str = null;
		// Dates are rendered with the millisecond pattern, byte arrays are decoded with the given
		// encoding, and other values use toString.
		if (obj instanceof Date)
		{
			str = TimeUtil.convTime((Date) obj, "yyyy-MM-dd HH:mm:ss.SSS");
		}
		else if (obj instanceof byte[])
		{
			str = StringUtil.bytes2string((byte[]) obj, encoding);
		}
		else
		{
			str = obj.toString();
		}
		if (trim && str != null)
		{
			return str.trim();
		}
		else
		{
			return str;
		}
	}

	/**
	 * @param columnNum int
	 * @param encoding String
	 * @param trim boolean
	 * @return String
	 */
	public String getString(int columnNum, String encoding, boolean trim)
	{
		return getString(metaData.getColumnName(columnNum), encoding, trim);
	}

	/**
	 * @param columnName String
	 * @param encoding String
	 * @return String
	 */
	public String getString(String columnName, String encoding)
	{
		return getString(columnName, encoding, false);
	}

	/**
	 * @param columnNum int
	 * @param encoding String
	 * @return String
	 */
	public String getString(int columnNum, String encoding)
	{
		return getString(columnNum, encoding, false);
	}

	/**
	 * @param columnName String
	 * @param trim boolean
	 * @return String
	 */
	public String getString(String columnName, boolean trim)
	{
		return getString(columnName, null, trim);
	}

	/**
	 * @param columnNum int
	 * @param trim boolean
	 * @return String
	 */
	public String getString(int columnNum, boolean trim)
	{
		return getString(columnNum, null, trim);
	}

	/**
	 * @param columnName String
	 * @return String
	 */
	public String getString(String columnName)
	{
		return getString(columnName, null);
	}

	/**
	 * @param columnNum int
	 * @return String
	 */
	public String getString(int columnNum)
	{
		return getString(columnNum, null);
	}

	/**
	 * @param columnName String
	 * @return char
	 */
	public char getChar(String columnName)
	{
		// Requires a non-empty value: null throws NullPointerException and an empty string throws
		// StringIndexOutOfBoundsException.
		return getString(columnName).charAt(0);
	}

	/**
	 * @param columnNum int
	 * @return char
	 */
	public char getChar(int columnNum)
	{
		return getString(columnNum).charAt(0);
	}

	/**
	 * @param columnName String
	 * @param defaultValue char
	 * @return char
	 */
	public char getChar(String columnName, char defaultValue)
	{
		String str = getString(columnName);
		// Null and empty values both yield the default.
		if (str == null || str.equals(""))
			return defaultValue;
		else
			return str.charAt(0);
	}

	/**
	 * @param columnNum int
	 * @param defaultValue char
	 * @return char
	 */
	public char getChar(int columnNum, char defaultValue)
	{
		return getChar(metaData.getColumnName(columnNum), defaultValue);
	}

	/**
	 * getDate
	 * 
	 * @param columnName String
	 * @return Date
	 */
	public Date getDate(String columnName)
	{
		Object obj = get(columnName);
		if (obj == null)
		{
			return null;
		}
		Date date = null;
		if (obj instanceof Date)
		{
			date = (Date) obj;
		}
		else
		{
			date = TimeUtil.parseTime(obj.toString());
		}
		return date;
	}

	/**
	 * getDate
	 * 
	 * @param columnNum int
	 * @return Date
	 */
	public Date getDate(int columnNum)
	{
		return getDate(metaData.getColumnName(columnNum));
	}

	/**
	 * getNumber
	 * 
	 * @param columnName String
	 * @return Number
	 */
	public Number getNumber(String columnName)
	{
		Object obj = get(columnName);
		if (obj == null)
		{
			return null;
		}
		Number num = null;
		if (obj instanceof Number)
		{
			num = (Number) obj;
		}
		else if (obj instanceof Date)
		{
			// A Date becomes its epoch milliseconds as a Double.
			num = new Double(((Date) obj).getTime());
		}
		else
		{
			// Any other value is parsed from its text, e.g. "12.5" gives 12.5; non-numeric text
			// throws NumberFormatException.
			num = new Double(obj.toString());
		}
		return num;
	}

	/**
	 * @param columnNum int
	 * @return Number
	 */
	public Number getNumber(int columnNum)
	{
		return getNumber(metaData.getColumnName(columnNum));
	}

	/**
	 * @param columnName String
	 * @return double
	 */
	public double getDouble(String columnName)
	{
		// A null value throws NullPointerException; use the overload with a default for nullable
		// columns.
		return getNumber(columnName).doubleValue();
	}

	/**
	 * @param columnNum int
	 * @return double
	 */
	public double getDouble(int columnNum)
	{
		return getNumber(columnNum).doubleValue();
	}

	/**
	 * @param columnName String
	 * @param defaultValue double
	 * @return double
	 */
	public double getDouble(String columnName, double defaultValue)
	{
		Number number = getNumber(columnName);
		if (number == null)
			return defaultValue;
		else
			return number.doubleValue();
	}

	/**
	 * @param columnNum int
	 * @param defaultValue double
	 * @return double
	 */
	public double getDouble(int columnNum, double defaultValue)
	{
		Number number = getNumber(columnNum);
		if (number == null)
			return defaultValue;
		else
			return number.doubleValue();
	}

	/**
	 * @param columnName String
	 * @return int
	 */
	public int getInt(String columnName)
	{
		// intValue truncates toward zero, e.g. 3.9 gives 3 and -3.9 gives -3. A null value throws
		// NullPointerException; use the overload with a default for nullable columns.
		return getNumber(columnName).intValue();
	}

	/**
	 * @param columnNum int
	 * @return int
	 */
	public int getInt(int columnNum)
	{
		return getNumber(columnNum).intValue();
	}

	/**
	 * @param columnName String
	 * @param defaultValue int
	 * @return int
	 */
	public int getInt(String columnName, int defaultValue)
	{
		Number number = getNumber(columnName);
		if (number == null)
			return defaultValue;
		else
			return number.intValue();
	}

	/**
	 * @param columnNum int
	 * @param defaultValue int
	 * @return int
	 */
	public int getInt(int columnNum, int defaultValue)
	{
		Number number = getNumber(columnNum);
		if (number == null)
			return defaultValue;
		else
			return number.intValue();
	}

	/**
	 * @param columnName String
	 * @return float
	 */
	public float getFloat(String columnName)
	{
		return getNumber(columnName).floatValue();
	}

	/**
	 * @param columnNum int
	 * @return float
	 */
	public float getFloat(int columnNum)
	{
		return getNumber(columnNum).floatValue();
	}

	/**
	 * @param columnName String
	 * @param defaultValue float
	 * @return float
	 */
	public float getFloat(String columnName, float defaultValue)
	{
		Number number = getNumber(columnName);
		if (number == null)
			return defaultValue;
		else
			return number.floatValue();
	}

	/**
	 * @param columnNum int
	 * @param defaultValue float
	 * @return float
	 */
	public float getFloat(int columnNum, float defaultValue)
	{
		Number number = getNumber(columnNum);
		if (number == null)
			return defaultValue;
		else
			return number.floatValue();
	}

	/**
	 * @param columnName String
	 * @return long
	 */
	public long getLong(String columnName)
	{
		return getNumber(columnName).longValue();
	}

	/**
	 * @param columnNum int
	 * @return long
	 */
	public long getLong(int columnNum)
	{
		return getNumber(columnNum).longValue();
	}

	/**
	 * @param columnName String
	 * @param defaultValue long
	 * @return long
	 */
	public long getLong(String columnName, long defaultValue)
	{
		Number number = getNumber(columnName);
		if (number == null)
			return defaultValue;
		else
			return number.longValue();
	}

	/**
	 * @param columnNum int
	 * @param defaultValue long
	 * @return long
	 */
	public long getLong(int columnNum, long defaultValue)
	{
		Number number = getNumber(columnNum);
		if (number == null)
			return defaultValue;
		else
			return number.longValue();
	}

	/**
	 * @param columnName String
	 * @return boolean
	 */
	public boolean getBoolean(String columnName)
	{
		Object obj = get(columnName);
		boolean bValue;
		if (obj instanceof Boolean)
		{
			bValue = ((Boolean) obj).booleanValue();
		}
		else
		{
			// Any non-Boolean value compares its truncated int value with TRUE: 1 and 1.7 give
			// true, 0 and 2 give false. A null value throws NullPointerException here.
			bValue = getNumber(columnName).intValue() == TRUE;
		}
		return bValue;
	}

	/**
	 * @param columnNum int
	 * @return boolean
	 */
	public boolean getBoolean(int columnNum)
	{
		return getBoolean(metaData.getColumnName(columnNum));
	}

	/**
	 * getBytes
	 * 
	 * @param columnName String
	 * @return byte[]
	 */
	public byte[] getBytes(String columnName)
	{
		Object obj = get(columnName);
		if (obj == null)
		{
			return null;
		}
		byte[] abValue = null;
		if (obj instanceof byte[])
		{
			abValue = (byte[]) obj;
		}
		else if (obj instanceof String)
		{
			// Strings use the platform default charset; values that are neither byte[] nor String
			// return null.
			abValue = obj.toString().getBytes();
		}
		return abValue;
	}

	/**
	 * getBytes
	 * 
	 * @param columnNum int
	 * @return byte[]
	 */
	public byte[] getBytes(int columnNum)
	{
		return getBytes(metaData.getColumnName(columnNum));
	}

	/**
	 * toString
	 * 
	 * @return String
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// Columns appear in metadata order; children follow in HashMap order, which is not fixed.
		for (int i = 1; i <= getMetaData().size(); i++)
		{
			if (i != 1)
			{
				sb.append(", ");
			}
			sb.append(getMetaData().getColumnName(i));
			sb.append(":");
			sb.append(get(i));
		}
		Map childMap = getChilds();
		String strChildName = null;
		RowSet childRs = null;
		for (Iterator i = childMap.keySet().iterator(); i.hasNext();)
		{
			strChildName = (String) i.next();
			childRs = (RowSet) childMap.get(strChildName);
			sb.append(", ");
			sb.append(strChildName);
			sb.append(":");
			// Child RowSets print recursively through their own toString.
			sb.append(childRs);
		}
		sb.append("}");
		return sb.toString();
	}
}
