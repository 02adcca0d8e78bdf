package orbit.base.command.commands;

import orbit.base.command.Command;

/**
 * 实现两个值的减法
 * 
 */
public class SubtractInt extends Command
{
	/** 减数 */
	private int subtrahend = 0;

	/** 被减数 */
	private int minuend = 0;

	/**
	 * 构造方法
	 */
	public SubtractInt()
	{
		super();
	}

	public Object execute()
	{
		// Result is minuend minus subtrahend and wraps on overflow, e.g. Integer.MIN_VALUE - 1
		// yields Integer.MAX_VALUE.
		return new Integer(minuend - subtrahend);
	}

	/**
	 * 设置减数值
	 * 
	 * @param subtrahend
	 *            减数值
	 */
	public void setSubtrahend(int subtrahend)
	{
		this.subtrahend = subtrahend;
	}

	/**
	 * 设置被减数值
	 * 
	 * @param minuend
	 *            被减数值
	 */
	public void setMinuend(int minuend)
	{
		this.minuend = minuend;
	}
}
