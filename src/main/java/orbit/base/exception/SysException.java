/*
 * System-level counterpart of AppException: each constructor delegates to BaseException's
 * three-argument constructor, filling unspecified arguments with null or, for the no-argument
 * form, the default code.
 */
package orbit.base.exception;

/**
 * <p>系统异常类</p>
 * 
 */
public class SysException extends BaseException {

    private static final long serialVersionUID = 5053959190237554401L;

    /**
     * <p>
     * 创建一个sys异常
     * <p>
     * 默认异常代码error.unhandled
     */
    public SysException() {
        this(BaseException.DEFULT_CODE);
    }

    /**
     * <p>
     * 创建一个异常
     * 
     */
    public SysException(String errCode) {
        this(errCode, (String[]) null);
    }

    /**
     * <p>
     * 包装其它异常,异常代码为null
     * 
     */
    public SysException(Throwable e) {
        // A null code is passed rather than the default, so the constructor's lookup runs with
        // null and getMessage returns the fixed unknown text.
        this(null, e);
    }

    /**
     * <p>
     * 创建一个异常
     * 
     */
    public SysException(String errCode, String[] appendMsg) {
        this(errCode, appendMsg, null);
    }

    /**
     * <p>
     * 创建一个异常
     * 
     */
    public SysException(String errCode, Throwable targetException) {
        this(errCode, null, targetException);
    }

    /**
     * <p>
     * 创建一个异常
     * 
     */
    public SysException(String errCode, String[] appendMsg,
            Throwable targetException) {
        super(errCode, appendMsg, targetException);
    }

}
