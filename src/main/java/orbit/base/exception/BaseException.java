/*
 * Base unchecked exception carrying an error code, optional debug arguments, a creation timestamp
 * and an optional wrapped cause. The constructors chain down to the three-argument form, which
 * resolves the code's text through ResourceUtil.getMessage and records the cause via
 * setTargetException. getMessage resolves the same text again on first use and caches it, and
 * getFinalException walks the wrapped-cause chain.
 */
package orbit.base.exception;

import java.util.Date;

import orbit.base.util.ResourceUtil;

/**
 * <p>基类异常</p>
 * 
 */
public class BaseException extends RuntimeException {
    /**
     * Code used when none is given; BaseException(Throwable) also uses it, whereas the subclasses'
     * Throwable-only constructors pass null.
     */
    public final static String DEFULT_CODE = "error.unhandled";

    private static final long serialVersionUID = -7351025530574108076L;

    private String errCode = null;

    private Date errTime = null;

    private String[] appendMsg = null;

    private Throwable targetException = null;

    /**
     * Cache for getMessage; stays null until the first call.
     */
    private String errMsg = null;

    /**
     * <p>
     * 创建一个异常
     * <p>
     * 默认异常代码error.unhandled
     */
    public BaseException() {
        this(DEFULT_CODE);
    }

    /**
     * <p>
     * 创建一个异常
     * 
     */
    public BaseException(String errCode) {
        this(errCode, (String[]) null);
    }

    /**
     * <p>
     * 包装其它异常,同时作为一个异常继续向上抛出
     * 
     */
    public BaseException(Throwable e) {
        this(DEFULT_CODE, e);
    }

    /**
     * <p>
     * 创建一个异常
     * 
     */
    public BaseException(String errCode, String[] appendMsg) {
        this(errCode, appendMsg, null);
    }

    /**
     * <p>
     * 包装其它异常,同时作为一个异常继续向上抛出
     * 
     */
    public BaseException(String errCode, Throwable targetException) {
        this(errCode, null, targetException);
    }

    /**
     * <p>
     * 包装其它异常,同时作为一个异常继续向上抛出
     * 
     * @param errCode
     *            错误代码
     * @param appendMsg
     *            要添加进到错误消息中的调试信息
     * @param targetException
     *            用于跟踪异常原因的异常信息
     * 
     */
    public BaseException(String errCode, String[] appendMsg,
            Throwable targetException) {

        // The superclass message is the code, a colon, then the resolved text; getMessage is
        // overridden, so this prefixed form is not what getMessage returns.
        super(errCode + ":" + ResourceUtil.getMessage(errCode, "Unknown Exception", appendMsg));
        this.errCode = errCode;
        this.errTime = new Date();
        this.appendMsg = appendMsg;
        if (targetException != null) {
            // Called only for a non-null cause, so without one the cause slot stays unset and a
            // later setTargetException can still succeed once.
            this.setTargetException(targetException);
        }

    }

    /**
     * <p>
     * 设置目标异常,同时作为异常原因
     * 
     */
    public void setTargetException(Throwable targetException) {
        // Throwable.initCause may succeed only once per exception, so a second call, or a call
        // after the constructor already set a cause, throws IllegalStateException before the field
        // is assigned.
        this.initCause(targetException);
        this.targetException = targetException;
    }

    /**
     * <p>
     * 取得附加的调试信息
     * 
     * @return appendMsg
     */
    public String[] getAppendMsg() {
        return appendMsg;
    }

    /**
     * <p>
     * 取得指定的附加调试信息(下标从1开始)
     * 
     * @return String
     */
    public String getAppendMsg(int index) {
        if (appendMsg == null) {
            return null;
        }
        // Index is one-based: with two entries, index 1 returns the first and 2 the second, while
        // 0, negatives and 3 give null.
        if ((index > appendMsg.length) || (index <= 0)) {
            return null;
        }

        return appendMsg[index - 1];
    }

    /**
     * <p>
     * 取得异常代码
     * 
     * @return String
     */
    public String getCode() {
        return errCode;
    }

    /**
     * <p>
     * 取得异常创建的时间戳
     * 
     * @return Date
     */
    public Date getTime() {
        return errTime;
    }

    /**
     * <p>
     * 取得目标异常
     * 
     * @return Throwable
     */
    public Throwable getTargetException() {
        return this.targetException;
    }

    /**
     * <p>
     * 取得最终的目标异常
     * 
     * @return Throwable
     */
    public static Throwable getFinalException(Throwable parentException) {
        if (parentException == null) {
            return null;
        }

        // Only BaseException targets are followed; e.g. an AppException wrapping a SysException
        // wrapping an IOException yields the IOException, and a BaseException with no target
        // yields itself.
        if (parentException instanceof BaseException) {
            BaseException e = (BaseException) parentException;
            Throwable ex = e.getTargetException();

            if (ex == null) {
                return parentException;
            } else {
                return BaseException.getFinalException(ex);
            }
        } else {
            return parentException;
        }
    }

    /**
     * <p>
     * 取得最终的目标异常
     * 
     * @return Throwable
     */
    public Throwable getFinalException() {
        return BaseException.getFinalException(this);
    }

    /**
     * <p>
     * 获取异常
     * 
     * @return String
     */
    public String getMessage() {
        if (errMsg == null){
            // A null code, as from the subclasses' Throwable-only constructors, skips the lookup
            // and caches the fixed fallback text.
            if (this.errCode == null){
                this.errMsg = "Unknown Exception";
                return this.errMsg;
            }else{
                this.errMsg = ResourceUtil.getMessage(errCode, "Unknown Exception", this.appendMsg);
            }
        }
        return this.errMsg;
    }
}
