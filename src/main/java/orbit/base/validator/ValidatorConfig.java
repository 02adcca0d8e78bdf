/*
 * Holds one validator registration: the lookup name, the class name in type, and a description. It
 * is built either from a Validator subclass or from a validator XML element.
 */
package orbit.base.validator;

import orbit.base.exception.SysException;

import org.w3c.dom.Element;

/**
 * 校验器配置
 *
 */
public class ValidatorConfig
{
    public String name = null;

    public String type = null;

    public String description = null;

    public ValidatorConfig(Class clazz)
    {
        type = clazz.getName();
        int iPos = type.lastIndexOf( "." );
        if ( iPos < 0 )
            name = type;
        else
            name = type.substring( iPos + 1 );
        description = "";
    }

    public ValidatorConfig(Element element)
    {
        // name and type are required and trimmed, and a missing one throws SysException carrying
        // the node name. description is optional, untrimmed and defaults to empty.
        if ( ! element.hasAttribute( "name" ) )
            throw new SysException( "error.validator.config", new String[] { element.getNodeName() } );
        name = element.getAttribute( "name" ).trim();

        if ( ! element.hasAttribute( "type" ) )
            throw new SysException( "error.validator.config", new String[] { element.getNodeName() } );

        type = element.getAttribute( "type" ).trim();

        if ( element.hasAttribute( "description" ) )
            description = element.getAttribute( "description" );
        if ( description == null )
            description = "";
    }
}
