package orbit.base.collections;

import orbit.base.exception.SysException;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * <p>
 * MetaData
 * </p>
 * 
 * 
 */
public class MetaData implements Cloneable
{

	/**
	 * Maps each upper-cased column name to its class in insertion order; column number n is the
	 * entry at index n-1.
	 */
	private ListOrderedMap metaData = new ListOrderedMap();

	/**
	 * @return Object
	 */
	public Object clone()
	{
		MetaData md = new MetaData();
		md.metaData = new ListOrderedMap();
		// A fresh map keeps columns added to the clone out of this instance; the Class values are
		// shared.
		md.metaData.putAll(this.metaData);
		return md;
	}

	/**
	 * @param columnName String
	 * @param clazz Class
	 */
	public void add(String columnName, Class clazz)
	{
		columnName = columnName.toUpperCase();
		// Names are stored upper case, so "id" and "ID" are one column; a repeated name keeps its
		// first class and position.
		if (metaData.containsKey(columnName))
		{
			return;
		}
		metaData.put(columnName, clazz);
	}

	/**
	 * @param metaData MetaData
	 */
	public void join(MetaData metaData)
	{
		for (int i = 1; i <= metaData.size(); i++)
		{
			add(metaData.getColumnName(i), metaData.getColumnClass(i));
		}
	}

	/**
	 * @param columnNum int
	 * @param columnName String
	 * @param clazz Class
	 */
	public void set(int columnNum, String columnName, Class clazz)
	{
		columnName = columnName.toUpperCase();
		metaData.put(columnNum - 1, columnName, clazz);
	}

	/**
	 * @param columnNum int
	 * @return String
	 */
	public String getColumnName(int columnNum)
	{
		if (columnNum < 1 || columnNum > size())
		{
			throw new SysException("error.rs.ErrColumnNum", new String[]
			{
				String.valueOf(columnNum)
			});
		}
		return (String) metaData.get(columnNum - 1);
	}

	/**
	 * @param columnName String
	 * @return int
	 */
	public int getColumnNum(String columnName)
	{
		columnName = columnName.toUpperCase();

		// indexOf gives -1 for an unknown name, so iNum is 0 and the lookup throws.
		int iNum = metaData.indexOf(columnName) + 1;
		if (iNum < 1)
		{
			throw new SysException("error.rs.ErrColumnName", new String[]
			{
				columnName
			});
		}
		return iNum;
	}

	/**
	 * @param columnNum int
	 * @return Class
	 */
	public Class getColumnClass(int columnNum)
	{
		return ((Class) metaData.getValue(columnNum - 1));
	}

	/**
	 * @param columnName String
	 * @return Class
	 */
	public Class getColumnClass(String columnName)
	{
		columnName = columnName.toUpperCase();
		return ((Class) metaData.get(columnName));
	}

	/**
	 * @return int
	 */
	public int size()
	{
		return metaData.size();
	}

	/**
	 * @return String
	 */
	public String toString()
	{
		return this.metaData.toString();
	}

}
