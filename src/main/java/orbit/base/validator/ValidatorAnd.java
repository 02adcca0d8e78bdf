/*
 * Combines two validators so that a value passes only when both do. The second is checked only
 * after the first passes, and the one that failed is recorded so the failure message comes from
 * it.
 */
package orbit.base.validator;

import java.util.ArrayList;
import java.util.List;

public class ValidatorAnd extends Validator
{

	private Validator v1 = null;
	private Validator v2 = null;
	/**
	 * Set by each validate call and read by getInvalidMsg, so the message always matches the most
	 * recent validation.
	 */
	private int invalidNum = - 1; // -1无错误，0第一个有错误，1第二个有错误

	/**
	 * 构造一个校验器。此校验器在两个校验器同时成立时才成立
	 * 
	 * @param v1
	 *            校验器1
	 * @param v2
	 *            校验器2
	 */
	public ValidatorAnd( Validator v1, Validator v2)
	{
		super();
		this.v1 = v1;
		this.v2 = v2;
	}

	/**
	 * 校验某个值
	 * 
	 * @param value
	 *            校验对象
	 * @return 校验是否通过,校验失败的情况为任意一个校验器不通过
	 */
	public boolean validate( Object value )
    {
        invalidNum = -1;
        if ( v1.validate( value ) )
        {
            if ( v2.validate( value ) )
            {
                return true;
            }
            invalidNum = 1;
            return false;
        }
        invalidNum = 0;
        return false;
    }

	/**
	 * 对于组合的校验器，校验通不出来时会通过invalidNum知道是哪个校验器没通过 0表示v1错误 ，1表示v2错误
	 */
	public String getInvalidMsg( String itemName, Object value )
    {
        if ( invalidNum == 0 )
            return v1.getInvalidMsg( itemName, value );
        else if ( invalidNum == 1 )
            return v2.getInvalidMsg( itemName, value );
        // Null is returned when the last validate passed or none has run yet.
        return null;
    }

	public List getParaNameList()
    { // 取v1与v2的参数名称集合
        List v1List = v1.getParaNameList();
        List v2List = v2.getParaNameList();

        // Names of the first validator come before those of the second, and duplicates are kept.
        // The result is null only when both return null.
        if ( v1List == null && v2List == null )
            return null;

        List result = new ArrayList();
        if ( v1List != null )
            result.addAll( v1List );

        if ( v2List != null )
            result.addAll( v2List );
        return result;
    }
}
