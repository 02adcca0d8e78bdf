/*
 * Base type for validators. Subclasses supply validate and getParaNameList, while this class
 * derives a default name from the class and builds messages from the resource keys
 * validator.<name>.invalid and validator.<name>.description. It also chains validators with and/or
 * into ValidatorAnd and ValidatorOr, resolving string names through ValidatorManager.
 * getInvalidMsg fills {name}, {value} and one placeholder per key returned by ObjectUtil.describe,
 * so a subclass property can appear in its message.
 */
package orbit.base.validator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import orbit.base.util.ObjectUtil;
import orbit.base.util.ResourceUtil;
import orbit.base.util.StringUtil;

/**
 * 此类为校验器抽象类，它提供了配置并验证所有校验器的基础方法
 * 
 * 
 */

public abstract class Validator {

	protected String name = null;
	/** 校验器描述 */
	protected String description = null;

	/**
	 * 校验某个值
	 * 
	 * @param value
	 *            校验对象
	 * @return 校验是否通过
	 */
	public abstract boolean validate( Object value );

	/**
	 * 默认的校验器名称为去掉了前面包名部分的类名称，比如orbit.base.validator.validators.LongValidator默认为 LongValidator
	 * 
	 * @return 校验器名称
	 */
	public String getName()
    {
        // A name set through setName, as ValidatorManager.getValidator does, wins. Otherwise the
        // text after the last dot of the class name is used, so
        // orbit.base.validator.validators.LongValidator gives LongValidator. That result is not
        // stored and is recomputed on each call.
        if ( name == null )
        {
            String strName = getClass().getName();
            int iPos = strName.lastIndexOf( "." );
            if ( iPos < 0 )
                return strName;
            strName = strName.substring( iPos + 1 );
            return strName;
        }
        
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }

	/**
	 * 获得验证不通过后的错误信息
	 * 
	 * @param itemName
	 *            校验对象的名字
	 * @param value
	 *            不通过的值
	 * @return 不通过时错误信息
	 */
	public String getInvalidMsg( String itemName, Object value )
    {
        // 首先取得某校验器的错误信息，如果取不到，则按出错取得通用的错误信息
        // 错误信息的结构为：validator.校验器名称.invalid
        // 如果找不到此错误信息，则取校验器默认错误信息，Resource名称为：validator.invalid
        // 最后把变量替换掉，如果找不到，变量值就设为空字符串
        // 错误信息中可以出现的变量：校验对象名称{name}，错误值{value}，以及此校验器的其他属性

        String strMsgkey = new StringBuffer().append( "validator." ).append( getName() ).append( ".invalid" )
                .toString();
        // The validator's own message is tried first. Only a null result falls back to the shared
        // validator.invalid text; an empty string is kept as it is.
        String strMsg = ResourceUtil.getMessage( strMsgkey );
        if ( strMsg == null )
            strMsg = ResourceUtil.getMessage( "validator.invalid" );

        // 对校验名称进行处理
        if ( itemName == null )
            itemName = "";
        strMsg = StringUtil.replace( strMsg, "{name}", itemName );

        // 对value进行处理
        if ( value == null )
            value = "";
        strMsg = StringUtil.replace( strMsg, "{value}", value.toString() );

        // 对校验器各参数进行处理
        Map paraMap = ObjectUtil.describe( this );
        // Each key from describe other than value and name replaces {key} with its value's text,
        // and a null value becomes empty; a key max holding 10 turns {max} into 10.
        Iterator i = paraMap.keySet().iterator();
        while ( i.hasNext() )
        {
            String strParaName = (String) i.next();

            // value与name不用再处理
            if ( strParaName.equals( "value" ) || strParaName.equals( "name" ) )
                continue;

            Object objParaValue = paraMap.get( strParaName );
            String strParaValue = ( objParaValue == null ) ? "" : objParaValue.toString();
            strMsg = StringUtil.replace( strMsg, new StringBuffer( "{" ).append( strParaName ).append( "}" )
                    .toString(), strParaValue );
        }

        return strMsg;
    }

	/**
	 * 返回两个校验器同时满足此条件的校验器
	 * 
	 * @param validator
	 *            其他校验器
	 * @return 满足两个校验器的校验器
	 */
	public Validator and( Validator validator) {
		return new ValidatorAnd(this, validator);
	}

	public Validator and( String name, Map paraMap) {
		// ValidatorManager.getValidator throws SysException when the name has no configuration. A
		// null paraMap leaves the new validator's properties unset.
		return new ValidatorAnd(this, ValidatorManager
				.getValidator(name, paraMap));
	}

	public Validator and( String name) {
		return and(name, null);
	}

	/**
	 * 返回两个校验器其中一个即可满足此条件的校验器
	 * 
	 * @param validator
	 *            其他校验器
	 * @return 满足两个校验器其中一个即可满足的校验器
	 */
	public Validator or( Validator validator) {
		return new ValidatorOr(this, validator);
	}

	public Validator or( String name, Map paraMap) {
		return new ValidatorOr(this, ValidatorManager.getValidator(
				name, paraMap));
	}

	public Validator or( String name) {
		return or(name, null);
	}

	/**
	 * 取得校验器的参数名称列表
	 * 
	 * @return List 参数名称的列表
	 */
	public abstract List getParaNameList();

	/**
	 * 校验器的描述，默认为通过名称在配置文件中获得
	 * 
	 * @return 描述
	 */
	public String getDescription() {
		// An empty description counts as unset. A resource text found here is cached in
		// description, but a missing one returns the name without caching, so the lookup repeats
		// on the next call.
		if ( description != null && ! description.equals( "" ) )
			return description;

		String strMsgkey = new StringBuffer().append( "validator." ).append( getName() ).append( ".description" )
				.toString();
		String strMsg = ResourceUtil.getMessage( strMsgkey );

		if ( strMsg == null || strMsg.equals( "" ) )
			return getName();
		description = strMsg;
		return description;
	}

	public void setDescription( String description ) {
		this.description = description;
	}
}
