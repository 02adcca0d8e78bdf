/*
 * Command whose execute hands back, unchanged, the object last given to setValue.
 */
package orbit.base.command.commands;

import orbit.base.command.Command;

/**
 * 设置操作对象的值
 * 
 */
public class SetValue extends Command
{
	/** 操作值 */
	private Object value = null;

	/**
	 * 构造方法
	 */
	public SetValue()
	{
		super();
	}

	public Object execute()
	{
		// Null until setValue is called; the stored reference itself is returned.
		return value;
	}

	/**
	 * 设置操作对象
	 * 
	 * @param value
	 *            操作对象
	 */
	public void setValue(Object value)
	{
		this.value = value;
	}
}
