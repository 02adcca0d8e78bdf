package orbit.base.command.commands;

import orbit.base.command.Command;

/**
 * 实现两个值的减法
 * 
 */
public class Subtract extends Command
{
	/** 减数 */
	private double subtrahend = 0.0;

	/** 被减数 */
	private double minuend = 0.0;

	/**
	 * 构造方法
	 */
	public Subtract()
	{
		super();
	}

	public Object execute()
	{
		// Result is minuend minus subtrahend, e.g. setMinuend(5) with setSubtrahend(2) gives 3.0;
		// swapping the setters flips the sign.
		return new Double(minuend - subtrahend);
	}

	/**
	 * 设置减数值
	 * 
	 * @param subtrahend
	 *            减数值
	 */
	public void setSubtrahend(double subtrahend)
	{
		this.subtrahend = subtrahend;
	}

	/**
	 * 设置被减数值
	 * 
	 * @param minuend
	 *            被减数值
	 */
	public void setMinuend(double minuend)
	{
		this.minuend = minuend;
	}
}
