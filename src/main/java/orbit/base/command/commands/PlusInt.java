package orbit.base.command.commands;

import orbit.base.command.Command;

/**
 * 实现两个值的加法
 * 
 */
public class PlusInt extends Command
{
	/** 操作值1 */
	private int addend1 = 0;

	/** 操作值2 */
	private int addend2 = 0;

	/**
	 * 构造方法
	 */
	public PlusInt()
	{
		super();
	}

	public Object execute()
	{
		// Unset addends count as 0, and the sum wraps on overflow, e.g. Integer.MAX_VALUE + 1
		// returns Integer.MIN_VALUE.
		return new Integer(addend1 + addend2);
	}

	/**
	 * 设置操作值1
	 * 
	 * @param addend1
	 *            操作值
	 */
	public void setAddend1(int addend1)
	{
		this.addend1 = addend1;
	}

	/**
	 * 设置操作值2
	 * 
	 * @param addend2
	 *            操作值
	 */
	public void setAddend2(int addend2)
	{
		this.addend2 = addend2;
	}
}
