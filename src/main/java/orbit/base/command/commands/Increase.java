/*
 * Command that returns its stored int operand plus one, as an Integer.
 */
package orbit.base.command.commands;

import orbit.base.command.Command;

/**
 * 将传入的整型值增加1
 * 
 */
public class Increase extends Command
{
	/** 操作值 */
	private int value = 0;

	/**
	 * 构造方法
	 */
	public Increase()
	{
		super();
	}

	public Object execute()
	{
		// Int addition wraps: a value of 2147483647 yields -2147483648.
		return new Integer(value + 1);
	}

	/**
	 * 设置操作值对象
	 * 
	 * @param value
	 *            操作值对象
	 */
	public void setValue(int value)
	{
		this.value = value;
	}
}
