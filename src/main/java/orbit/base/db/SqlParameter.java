/*
 * Builds two parallel lists for PreparedStatement parameters, one of values and one of
 * java.sql.Types codes, where index i in one list pairs with index i in the other. Each typed add
 * method converts its argument and passes it to add(Object, int), which appends to both lists
 * together. getValue and getType read a pair back by zero-based index. copy and add(SqlParameter)
 * append whole lists, which keeps the pairs aligned.
 */
package orbit.base.db;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import orbit.base.util.TimeUtil;

/**
 * 用于简单处理PrepareStatement参数的类
 * 
 */
public class SqlParameter {
	/**
	 * Stays the same length as typeList, because add(Object, int), add(SqlParameter) and clear
	 * always change both lists together.
	 */
	private List valueList = new ArrayList();
	private List typeList = new ArrayList();

	/**
	 * 拷贝一个SqlParameter
	 * 
	 * @return
	 */
	public SqlParameter copy() {
		// The copy has new lists that hold the same value objects.
		SqlParameter sp = new SqlParameter();
		sp.typeList.addAll(this.typeList);
		sp.valueList.addAll(this.valueList);
		return sp;
	}

	/**
	 * 按照传入类型来决定放入哪种数据类型
	 * 
	 * @param value
	 */
	public void add(Object value) {
		// Chooses the type from the runtime class. For example, Long 5 gives (5, INTEGER) rather
		// than BIGINT, Double 2.5 gives DOUBLE, and a BigDecimal 1.5 becomes the text "1.5" with
		// VARCHAR.
		int iType = Types.INTEGER;
		if (value == null) {
			// A null value is given the VARCHAR type.
			add(null, Types.VARCHAR);
			return;
		}
		// java.sql.Date and java.sql.Time are subclasses of java.util.Date, so they also become a
		// Timestamp with the same milliseconds and the TIMESTAMP type here.
		if (value instanceof Date) {
			value = new Timestamp(((Date) value).getTime());
			iType = Types.TIMESTAMP;
		} else if (value instanceof Long) {
			iType = Types.INTEGER;
		} else if (value instanceof Integer) {
			iType = Types.INTEGER;
		} else if (value instanceof Double) {
			iType = Types.DOUBLE;
		} else {
			// Any other class, including Boolean and Float, is sent as its toString text.
			iType = Types.VARCHAR;
			value = value.toString();
		}
		add(value, iType);
	}

	/**
	 * 添加参数值以及参数类型
	 * 
	 * @param value
	 * @param type
	 */
	public synchronized void add(Object value, int type) {
		// Both appends happen under the object's lock, so concurrent adds keep each value and its
		// type at the same index.
		valueList.add(value);
		typeList.add(new Integer(type));
	}

	/**
	 * 添加long数据,设置为Long
	 * 
	 * @param value
	 */
	public void add(long value) {
		// A long is stored as a Long but given the INTEGER type code.
		add(new Long(value), Types.INTEGER);
	}

	/**
	 * 添加int数据
	 * 
	 * @param value
	 */
	public void add(int value) {
		add(new Integer(value), Types.INTEGER);
	}

	/**
	 * 添加double数据
	 * 
	 * @param value
	 */
	public void add(double value) {
		add(new Double(value), Types.DOUBLE);
	}

	/**
	 * 添加字符串
	 * 
	 * @param value
	 */
	public void add(String value) {
		add(value, Types.VARCHAR);
	}

	/**
	 * 添加char类型
	 * 
	 * @param value
	 */
	public void add(char value) {
		// A char becomes a one-character VARCHAR.
		add(String.valueOf(value));
	}

	/**
	 * 添加日期毫秒数
	 * 
	 * @param value
	 */
	public void addDate(long value) {
		// The java.sql.Date keeps the full millisecond value, and the DATE type code marks it as a
		// date for the driver.
		add(new java.sql.Date(value), Types.DATE);
	}

	/**
	 * 添加当前日期
	 */
	public void addDate() {
		addDate(System.currentTimeMillis());
	}

	/**
	 * 添加Data类型
	 * 
	 * @param value
	 */
	public void addDate(Date value) {
		if (value == null) {
			// A null date keeps the DATE type, whereas add(Object) would give null the VARCHAR
			// type.
			add(null, Types.DATE);
			return;
		}
		addDate(value.getTime());
	}

	/**
	 * 添加字符串类型时间，用默认字符串转换方法
	 * 
	 * @param value
	 */
	public void addDate(String value) {
		// The accepted text format is whatever TimeUtil.parseTime accepts.
		addDate(TimeUtil.parseTime(value));
	}

	/**
	 * 添加时间，长整型
	 * 
	 * @param value
	 */
	public void addTime(long value) {
		add(new Time(value), Types.TIME);
	}

	/**
	 * 添加当前时间
	 */
	public void addTime() {
		addTime(System.currentTimeMillis());
	}

	/**
	 * 添加Date时间
	 * 
	 * @param value
	 */
	public void addTime(Date value) {
		if (value == null) {
			add(null, Types.TIME);
			return;
		}
		addTime(value.getTime());
	}

	/**
	 * 添加String类型，用默认字符串转日期方法
	 * 
	 * @param value
	 */
	public void addTime(String value) {
		addTime(TimeUtil.parseTime(value));
	}

	/**
	 * 添加时间戳
	 * 
	 * @param value
	 */
	public void addTimestamp(long value) {
		add(new Timestamp(value), Types.TIMESTAMP);
	}

	/**
	 * 添加当前时间戳
	 */
	public void addTimestamp() {
		addTimestamp(System.currentTimeMillis());
	}

	/**
	 * 添加Dat时间截
	 * 
	 * @param value
	 */
	public void addTimestamp(Date value) {
		if (value == null) {
			add(null, Types.TIMESTAMP);
			return;
		}
		addTimestamp(value.getTime());
	}

	/**
	 * 添加字符串时间戳,用默认字符串转换方法
	 * 
	 * @param value
	 */
	public void addTimestamp(String value) {
		addTimestamp(TimeUtil.parseTime(value));
	}

	/**
	 * 添加true
	 */
	public void addTrue() {
		add(Boolean.TRUE, Types.BOOLEAN);
	}

	/**
	 * 添加false
	 */
	public void addFale() {
		add(Boolean.FALSE, Types.BOOLEAN);
	}

	/**
	 * 参数大小
	 * 
	 * @return
	 */
	public int size() {
		return valueList.size();
	}

	/**
	 * 获得参数值
	 * 
	 * @param index
	 * @return
	 */
	public Object getValue(int index) {
		// The index is zero-based and reads the value list directly.
		return valueList.get(index);
	}

	/**
	 * 获得参数类型
	 * 
	 * @param index
	 * @return
	 */
	public int getType(int index) {
		// Types are stored as Integer objects and unboxed here.
		return ((Integer) typeList.get(index)).intValue();
	}

	/**
	 * 把外部的SrqlParamter增加到当前的SqlParameter
	 * 
	 * @param para
	 * @return
	 */
	public synchronized SqlParameter add(SqlParameter para) {
		// Appends the values and types of para after this object's own and returns this object so
		// calls can be chained; para itself is not changed.
		valueList.addAll(para.valueList);
		typeList.addAll(para.typeList);
		return this;
	}

	/**
	 * 清空参数列表
	 */
	public void clear() {
		// Clears both lists, so their sizes stay equal.
		valueList.clear();
		typeList.clear();
	}
}
