/*
 * db4o 的替身 (stand-in): 没有包仓库提供 db4o, 此文件只实现 orbit.base 调用到的成员.
 * 一个文件就是一个数据库: 对象用 XStream 写成 XML, 提交时整个文件重写.
 */
package com.db4o;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.db4o.config.Configuration;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

/**
 * 对象服务器, 它的客户端共享同一个文件中已提交的对象
 */
public class ObjectServer {
	private static final XStream xstream = new XStream();

	static {
		xstream.addPermission(AnyTypePermission.ANY);
	}

	private File file;

	/** 已提交的对象, 按保存顺序 */
	private List objects;

	private Configuration configuration = new Configuration();

	/**
	 * A missing file is not created until the first commit in this stub, whereas db4o creates it
	 * when opening.
	 */
	public ObjectServer(String filename) {
		file = new File(filename);
		if (!file.exists()) {
			objects = new ArrayList();
			return;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			objects = (List) xstream.fromXML(in);
		} catch (IOException e) {
			throw new IllegalStateException("db4o stand-in: cannot read " + file, e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {}
		}
	}

	public ObjectContainer openClient() {
		return new ObjectContainer(this);
	}

	public ObjectServer ext() {
		return this;
	}

	/**
	 * The returned configuration ignores every setting in this stub, unlike db4o, where server
	 * configuration takes effect.
	 */
	public Configuration configure() {
		return configuration;
	}

	/**
	 * Closing does nothing in this stub, unlike db4o, which shuts the server down and releases its
	 * file.
	 */
	public void close() {
	}

	synchronized boolean isStored(Object obj) {
		return indexOf(objects, obj) >= 0;
	}

	/**
	 * 加入新对象并重写文件
	 */
	synchronized void commit(List stored) {
		for (int i = 0; i < stored.size(); i++) {
			if (indexOf(objects, stored.get(i)) < 0) objects.add(stored.get(i));
		}
		OutputStream out = null;
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) parent.mkdirs();
			// The whole object list is rewritten as XStream XML on every commit, unlike db4o's own
			// binary file format.
			out = new FileOutputStream(file);
			xstream.toXML(objects, out);
		} catch (IOException e) {
			throw new IllegalStateException("db4o stand-in: cannot write " + file, e);
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * 按样例查询: 已保存的对象及其引用到的对象中, 与样例同类且样例中非空、非基本类型默认值的字段都相等的对象
	 */
	synchronized ObjectSet query(Object template, List pending) {
		ObjectSet result = new ObjectSet();
		Map visited = new IdentityHashMap();
		List roots = new ArrayList(objects);
		roots.addAll(pending);
		for (int i = 0; i < roots.size(); i++) {
			collect(roots.get(i), template, result, visited);
		}
		return result;
	}

	private static void collect(Object obj, Object template, List result, Map visited) {
		if (obj == null || visited.put(obj, obj) != null) return;
		if (template.getClass().isInstance(obj) && matches(template, obj)) result.add(obj);
		if (obj instanceof Collection) {
			for (Iterator i = ((Collection) obj).iterator(); i.hasNext();) collect(i.next(), template, result, visited);
		} else if (obj instanceof Map) {
			for (Iterator i = ((Map) obj).entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				collect(entry.getKey(), template, result, visited);
				collect(entry.getValue(), template, result, visited);
			}
		} else if (obj instanceof Object[]) {
			Object[] array = (Object[]) obj;
			for (int i = 0; i < array.length; i++) collect(array[i], template, result, visited);
		} else {
			List fields = fields(obj.getClass());
			for (int i = 0; i < fields.size(); i++) collect(get((Field) fields.get(i), obj), template, result, visited);
		}
	}

	private static boolean matches(Object template, Object candidate) {
		List fields = fields(template.getClass());
		for (int i = 0; i < fields.size(); i++) {
			Field field = (Field) fields.get(i);
			Object value = get(field, template);
			if (value == null || field.getType().isPrimitive() && isDefault(value)) continue;
			Object other = get(field, candidate);
			if (isSystem(value.getClass())) {
				if (!Arrays.deepEquals(new Object[] {value}, new Object[] {other})) return false;
			} else if (other == null || !value.getClass().isInstance(other) || !matches(value, other)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isDefault(Object value) {
		if (value instanceof Boolean) return !((Boolean) value).booleanValue();
		if (value instanceof Character) return ((Character) value).charValue() == 0;
		return ((Number) value).doubleValue() == 0;
	}

	private static boolean isSystem(Class cls) {
		return cls.isArray() || cls.getName().startsWith("java.") || cls.getName().startsWith("javax.");
	}

	/**
	 * 类及其父类中的实例字段, 不含 JDK 类的字段
	 */
	private static List fields(Class cls) {
		List list = new ArrayList();
		for (; cls != null && !isSystem(cls); cls = cls.getSuperclass()) {
			Field[] declared = cls.getDeclaredFields();
			for (int i = 0; i < declared.length; i++) {
				if (Modifier.isStatic(declared[i].getModifiers()) || declared[i].isSynthetic()) continue;
				declared[i].setAccessible(true);
				list.add(declared[i]);
			}
		}
		return list;
	}

	private static Object get(Field field, Object obj) {
		try {
			return field.get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static int indexOf(List list, Object obj) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == obj) return i;
		}
		return -1;
	}
}
