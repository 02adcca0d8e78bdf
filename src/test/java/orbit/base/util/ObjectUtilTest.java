/*
 * Tests ObjectUtil's file store of objects and its arithmetic helpers. Saving replaces the whole
 * file, appending returns an id for a later lookup, and a plain load returns the first object.
 * Lookup by example ignores a field left at its default value. The arithmetic calls accept any
 * Number type or a numeric string.
 */
package orbit.base.util;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * equals compares name and age while hashCode uses only the name, which keeps the two
	 * consistent.
	 */
	public static class Person {
		private String name;
		private int age;

		public Person() {
		}

		public Person(String name, int age) {
			this.name = name;
			this.age = age;
		}

		public boolean equals(Object obj) {
			return obj instanceof Person && ((Person) obj).name.equals(name) && ((Person) obj).age == age;
		}

		public int hashCode() {
			return name.hashCode();
		}
	}

	@Test
	public void saveAppendAndLoadObjects() {
		String file = folder.getRoot() + "/objects.dat";
		// A file that does not exist yet loads as null.
		assertNull(ObjectUtil.loadObjectFromFile(file));
		ObjectUtil.saveObjectToFile(new Person("张三", 30), file);
		assertEquals(new Person("张三", 30), ObjectUtil.loadObjectFromFile(file));

		// 保存会替换原有的内容
		ObjectUtil.saveObjectToFile(new Person("李四", 40), file);
		// Appended entries follow the saved one: a plain load still returns the first object, and
		// each id fetches its own entry, whatever its type.
		String id1 = ObjectUtil.appendObjectToFile(new Person("王五", 50), file);
		String id2 = ObjectUtil.appendObjectToFile("a string", file);
		assertEquals(new Person("李四", 40), ObjectUtil.loadObjectFromFile(file));
		assertEquals(new Person("王五", 50), ObjectUtil.loadObjectFromFileById(id1, file));
		assertEquals("a string", ObjectUtil.loadObjectFromFileById(id2, file));
		assertNull(ObjectUtil.loadObjectFromFileById("no such id", file));

		Person example = new Person();
		example.name = "王五";
		// With age left at 0 the example still matches the stored age of 50, so a default value is
		// not compared; setting 51 makes age a criterion that nothing matches.
		assertEquals(new Person("王五", 50), ObjectUtil.loadObjectFromFileByExample(example, file));
		example.age = 51;
		assertNull(ObjectUtil.loadObjectFromFileByExample(example, file));
	}

	@Test
	public void arithmeticTakesAnyNumber() {
		// Long, BigDecimal 与 Short 按其数值参与运算, 不当作 0
		assertEquals(5.5, ObjectUtil.objPlus(new Long(2), new BigDecimal("3.5")), 0);
		assertEquals(6.0, ObjectUtil.objMulti(new Short((short) 3), "2"), 0);
	}
}
