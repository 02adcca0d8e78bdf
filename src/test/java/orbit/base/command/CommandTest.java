/*
 * Tests CommandManager lookups. Built-in commands are resolved by name and read their inputs,
 * numeric strings included, from a parameter map. More commands can be loaded from an XML config
 * on the classpath, and an unknown name fails with error.command.notCommandConfig.
 */
package orbit.base.command;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import orbit.base.exception.SysException;

import org.junit.Test;

public class CommandTest {

	/**
	 * A null second key leaves the map with only the first entry.
	 */
	private static Map map(String key1, Object value1, String key2, Object value2) {
		Map map = new HashMap();
		map.put(key1, value1);
		if (key2 != null) map.put(key2, value2);
		return map;
	}

	@Test
	public void commandsByNameAndFromXml() {
		// Plus and Subtract yield Double, for example 1.5 + 2 = 3.5; the Int variants and Increase
		// yield Integer.
		assertEquals(new Double(3.5), CommandManager.getCommand("Plus", map("addend1", "1.5", "addend2", "2")).execute());
		assertEquals(new Double(-0.5), CommandManager.getCommand("Subtract", map("minuend", "1.5", "subtrahend", "2")).execute());
		assertEquals(new Integer(5), CommandManager.getCommand("PlusInt", map("addend1", "2", "addend2", "3")).execute());
		assertEquals(new Integer(1), CommandManager.getCommand("SubtractInt", map("minuend", "3", "subtrahend", "2")).execute());
		assertEquals(new Integer(8), CommandManager.getCommand("Increase", map("value", "7", null, null)).execute());
		Object value = new Object();
		// SetValue returns the very object it was given.
		assertSame(value, CommandManager.getCommand("SetValue", map("value", value, null, null)).execute());
		// Increase without a value gives 1, so it starts from 0.
		assertEquals(new Integer(1), CommandManager.getCommand("Increase").execute());

		// Loads the Add command from the test resource; the string inputs 1 and 1 give Double 2.
		CommandManager.addConfig(CommandTest.class.getResource("/command/Command.xml").getPath());
		Command add = CommandManager.getCommand("Add", map("addend1", "1", "addend2", "1"));
		assertEquals("Add", add.getName());
		assertEquals(new Double(2), add.execute());

		try {
			CommandManager.getCommand("NoSuchCommand");
			fail();
		} catch (SysException e) {
			assertEquals("error.command.notCommandConfig", e.getCode());
		}
	}
}
