/*
 * Tests that exception messages come from the resource bundle by code with arguments filled in,
 * and that getFinalException walks the cause chain to the innermost cause. It also checks the
 * fallbacks: an unknown code gives Unknown Exception, the no-argument SysException has a default
 * message, and ResourceUtil.getMessage returns the given default for a missing key.
 */
package orbit.base.exception;

import static org.junit.Assert.*;

import orbit.base.util.ResourceUtil;

import org.junit.Test;

public class ExceptionTest {

	@Test
	public void messagesFromTheBundle() {
		SysException sys = new SysException("error.db.execute", new String[] {"SELECT 1"});
		assertEquals("执行SQL语句[SELECT 1]出错", sys.getMessage());
		assertEquals("error.db.execute", sys.getCode());

		Exception cause = new IllegalStateException("root");
		AppException app = new AppException("error.validator.notValidatorConfig", new String[] {"X"}, cause);
		assertEquals("没有找到校验器[X]的配置", app.getMessage());
		assertSame(cause, BaseException.getFinalException(new SysException("error.unhandled", app)));

		assertEquals("Unknown Exception", new SysException("error.no.such.code").getMessage());
		assertEquals("未处理的异常", new SysException().getMessage());
		assertEquals("默认", ResourceUtil.getMessage("no.such.key", "默认"));
	}
}
