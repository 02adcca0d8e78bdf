/*
 * Base of the cache keys: equality and hash code come from the ordered field array and the
 * concrete class, and match lets a key act as a pattern in which null fields accept any value. For
 * example, a UserRoleKey with a null user and group g matches every UserRoleKey whose group is g.
 */
package orbit.base.user.key;

import java.util.Arrays;

/**
 * 缓存键的基类, 按各字段比较
 * 作为清除缓存的模式时, 为 null 的字段匹配任意值
 */
abstract class Key {
	private Object[] fields = null;

	Key(Object[] fields) {
		this.fields = fields;
	}

	Object field(int index) {
		return fields[index];
	}

	/**
	 * 以本键为模式匹配另一个键, 本键为 null 的字段匹配任意值, 其他字段必须相等
	 */
	public boolean match(Key key) {
		// Keys of different subclasses never match, even with equal fields.
		if (key == null || key.getClass() != getClass()) return false;
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != null && !fields[i].equals(key.fields[i])) return false;
		}
		return true;
	}

	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && Arrays.equals(fields, ((Key) obj).fields);
	}

	public int hashCode() {
		return Arrays.hashCode(fields);
	}
}
