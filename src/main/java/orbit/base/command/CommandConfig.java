/*
 * Describes one command by name, implementing class name and description. It is built either from
 * a Command class, using the simple class name, or from an XML element whose name and type
 * attributes are required.
 */
package orbit.base.command;

import orbit.base.exception.SysException;

import org.w3c.dom.Element;

public class CommandConfig{
	public String name=null;
	public String type=null;
	public String description=null;
  		
	public CommandConfig(Class clazz) {
		type=clazz.getName();
		int iPos=type.lastIndexOf(".");
		if (iPos<0) name=type;
		else name = type.substring(iPos+1);
		description = "";	
	}

	public CommandConfig(Element element){
		if (element.hasAttribute("name")) name=element.getAttribute("name");
		else throw new SysException("error.command.config",new String[]{element.getNodeName()});
		if (element.hasAttribute("type")) type=element.getAttribute("type");
		else throw new SysException("error.command.config",new String[]{element.getNodeName()});
		if (element.hasAttribute("description")) description=element.getAttribute("description");
		// Without a description attribute the field is still null here, so an empty string is
		// stored instead.
		if (description==null) description="";
	}

}
