/*
 * Application-level exception whose constructors all funnel into BaseException's three-argument
 * constructor, so code, debug arguments, cause and timestamp are handled there. Arguments that are
 * not given become null, except the no-argument form, which uses the default code.
 */
package orbit.base.exception;

/**
 * <p>应用异常类</p>
 * 
 */
public class AppException extends BaseException {
    
    private static final long serialVersionUID = 3026252106377274469L;

    /**
     * <p>
     * 创建一个App异常
     * <p>
     * 默认异常代码error.unhandled
     */
    public AppException() {
        this(BaseException.DEFULT_CODE);
    }

    /**
     * <p>
     * 创建一个异常
     * 
     */
    public AppException(String errCode) {
        this(errCode, (String[]) null);
    }

    /**
     * <p>
     * 包装其它异常,异常代码为null
     * 
     */
    public AppException(Throwable e) {
        // Unlike BaseException(Throwable), which uses the default code, this passes a null code,
        // so getMessage returns the fixed unknown text.
        this(null, e);
    }

    /**
     * <p>
     * 创建一个异常
     * 
     */
    public AppException(String errCode, String[] appendMsg) {
        this(errCode, appendMsg, null);
    }

    /**
     * <p>
     * 创建一个异常
     * 
     */
    public AppException(String errCode, Throwable targetException) {
        this(errCode, null, targetException);
    }

    /**
     * <p>
     * 创建一个异常
     * 
     */
    public AppException(String errCode, String[] appendMsg,
            Throwable targetException) {
        super(errCode, appendMsg, targetException);
    }

}
