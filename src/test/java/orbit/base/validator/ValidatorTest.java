/*
 * Tests ValidatorManager after Validator.xml is loaded once for the class. It covers built-in
 * validators fetched by name, with parameters given in a map or in parentheses, and validators
 * combined with and/or or parsed from an expression. It also covers validators defined in XML that
 * map the caller's parameters, invalid messages, and the error codes for unknown names and bad
 * expressions.
 */
package orbit.base.validator;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import orbit.base.exception.SysException;

import org.junit.BeforeClass;
import org.junit.Test;

public class ValidatorTest {

	@BeforeClass
	public static void setUp() {
		ValidatorManager.addConfig(ValidatorTest.class.getResource("/validator/Validator.xml").getPath());
	}

	private static Map map(String key, Object value) {
		Map map = new HashMap();
		map.put(key, value);
		return map;
	}

	@Test
	public void builtInValidatorsByName() {
		// 启动时自动注册的12个校验器
		assertTrue(ValidatorManager.getValidatorNameList().containsAll(java.util.Arrays.asList(new String[] {"IsBetweenTime",
				"IsDivideExactly", "IsEmail", "IsEmpty", "IsInt", "IsMatch", "IsNull", "IsNumber", "IsPlus", "IsPlusInt",
				"IsTime", "NotEmpty"})));
		assertTrue(ValidatorManager.getValidator("IsInt").validate("12"));
		assertFalse(ValidatorManager.getValidator("IsInt").validate("1.5"));
		assertTrue(ValidatorManager.getValidator("IsNumber").validate("1.5"));
		assertFalse(ValidatorManager.getValidator("IsPlus").validate("-1"));
		assertTrue(ValidatorManager.getValidator("IsPlusInt").validate("3"));
		assertTrue(ValidatorManager.getValidator("IsEmail").validate("a@b.cn"));
		assertFalse(ValidatorManager.getValidator("IsEmail").validate("ab.cn"));
		assertTrue(ValidatorManager.getValidator("IsEmpty").validate(""));
		assertTrue(ValidatorManager.getValidator("NotEmpty").validate("x"));
		assertTrue(ValidatorManager.getValidator("IsTime").validate("23:59"));
		assertFalse(ValidatorManager.getValidator("IsTime").validate("24:30"));
		assertTrue(ValidatorManager.getValidator("IsNull").validate(null));
		// 空括号按名称取得
		assertTrue(ValidatorManager.getValidator("IsNull()").validate(null));

		assertTrue(ValidatorManager.getValidator("IsMatch", map("regexp", "^[0-9]+$")).validate("123"));
		// Arguments in parentheses fill the same parameters as the map form, in order: regexp
		// here, and startTime then endTime for IsBetweenTime.
		assertTrue(ValidatorManager.getValidator("IsMatch(^[0-9]+$)").validate("123"));
		assertFalse(ValidatorManager.getValidator("IsMatch(^[0-9]+$)").validate("12a"));
		assertTrue(ValidatorManager.getValidator("IsDivideExactly", map("divisor", "5")).validate("15"));
		// Spaces inside the parentheses are accepted, and 16 is not a multiple of 5.
		assertFalse(ValidatorManager.getValidator("IsDivideExactly( 5 )").validate("16"));

		Map between = map("startTime", "08:00");
		between.put("endTime", "18:00");
		assertTrue(ValidatorManager.getValidator("IsBetweenTime", between).validate("12:00"));
		// The start bound counts as inside, so 08:00 passes.
		assertTrue(ValidatorManager.getValidator("IsBetweenTime(08:00,18:00)").validate("08:00"));
		assertFalse(ValidatorManager.getValidator("IsBetweenTime(08:00,18:00)").validate("19:00"));
	}

	@Test
	public void combiningValidators() {
		// Each call wraps the result so far, giving (IsInt and IsPlus) or IsNull, so null passes
		// through IsNull and -5 fails both sides.
		Validator v = ValidatorManager.getValidator("IsInt").and("IsPlus").or("IsNull");
		assertTrue(v.validate("5"));
		assertTrue(v.validate(null));
		assertFalse(v.validate("-5"));

		// The parentheses group the and, and x fails IsInt without being null.
		Validator exp = ValidatorManager.createValidator("IsNull or (IsInt and IsPlus)");
		assertTrue(exp.validate(null));
		assertTrue(exp.validate("7"));
		assertFalse(exp.validate("-7"));
		assertFalse(exp.validate("x"));

		// A VirtualValidator can be built straight from an expression, with arguments in
		// parentheses inside it.
		Validator inline = new VirtualValidator("IsMatch(^a.*$) and IsMatch(^.*z$)");
		assertTrue(inline.validate("abz"));
		assertFalse(inline.validate("abc"));
	}

	@Test
	public void virtualValidatorFromXmlWithParameterMapping() {
		Map paras = map("pattern", "^[0-9]+$");
		paras.put("step", "10");
		// Code is defined in Validator.xml and takes the caller's pattern and step; the results
		// fit a digits-only match plus divisibility by 10, while null passes.
		Validator code = ValidatorManager.getValidator("Code", paras);
		assertTrue(code.validate(null));
		assertTrue(code.validate("120"));
		assertFalse(code.validate("125"));
		assertFalse(code.validate("1a0"));
		// Integer is another name defined in the XML and is used without parameters.
		assertTrue(ValidatorManager.getValidator("Integer").validate("9"));
	}

	@Test
	public void invalidMessages() {
		assertEquals("年龄必须是整数,[abc]不是", ValidatorManager.getValidator("IsInt").getInvalidMsg("年龄", "abc"));
		// 没有专用消息时使用 validator.invalid
		assertEquals("邮箱的值[x]不正确", ValidatorManager.getValidator("IsEmail").getInvalidMsg("邮箱", "x"));
		// For a combined validator, the message comes from the member that failed: 1.5 passes
		// IsNumber but fails IsInt, so IsInt's message is used.
		Validator and = ValidatorManager.getValidator("IsNumber").and("IsInt");
		assertFalse(and.validate("1.5"));
		assertEquals("年龄必须是整数,[1.5]不是", and.getInvalidMsg("年龄", "1.5"));

		Map paras = map("pattern", "^[0-9]+$");
		paras.put("step", "10");
		Validator code = ValidatorManager.getValidator("Code", paras);
		assertFalse(code.validate("x"));
		// Code brings its own message from its definition, with the value appended.
		assertEquals("编码不是合格的编码:x", code.getInvalidMsg("编码", "x"));
	}

	@Test
	public void errors() {
		try {
			ValidatorManager.getValidator("NoSuchValidator");
			fail();
		} catch (SysException e) {
			assertEquals("error.validator.notValidatorConfig", e.getCode());
			// The message names the validator that was asked for.
			assertEquals("没有找到校验器[NoSuchValidator]的配置", e.getMessage());
		}
		try {
			// Giving IsMatch two arguments is reported as an expression error, not as a missing
			// configuration.
			ValidatorManager.getValidator("IsMatch(a,b)");
			fail();
		} catch (SysException e) {
			assertEquals("error.validator.expression", e.getCode());
		}
		try {
			// An operator with nothing after it makes createValidator fail with the same
			// expression error.
			ValidatorManager.createValidator("IsInt and");
			fail();
		} catch (SysException e) {
			assertEquals("error.validator.expression", e.getCode());
		}
	}
}
