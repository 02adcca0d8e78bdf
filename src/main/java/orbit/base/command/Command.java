/*
 * Base for runnable commands whose name defaults to the simple class name until one is set.
 */
package orbit.base.command;

public abstract class Command{
	private String name=null;

	public abstract Object execute();
	public String getName(){
		if (name==null){
			String strName=getClass().getName();
			// E.g. a.b.Echo yields Echo; a class with no package keeps its full name.
			int iPos=strName.lastIndexOf(".");
			if (iPos<0) return strName;
			strName=strName.substring(iPos+1);
			return strName;
		}
		return name;
	}

	public void setName(String name){
		this.name=name;
	}

}
