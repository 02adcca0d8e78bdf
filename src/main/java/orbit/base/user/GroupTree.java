/*
 * Builds a lazy tree of groups: each node loads its child ids through Group on first access. When
 * a user is set, only the children visible to that user are kept, and every child node carries the
 * same user.
 */
package orbit.base.user;

import java.util.List;

import org.apache.commons.collections.map.ListOrderedMap;

public class GroupTree extends Node {
	private User user = null;
	
    public GroupTree()
    {
    	this(UserModel.groupGroupModel.rootId);
    }
	
    public GroupTree(Object id)
    {
    	super(id);
    }
	
    public GroupTree(User user)
    {
    	this(user, UserModel.groupGroupModel.rootId);
    }

    public GroupTree(User user, Object id)
    {
    	this(id);
    	// A null user throws here, before the field is set.
    	user.getId();
    	this.user = user;
    }

	@Override
	protected void loadChilds() {
		ListOrderedMap childMap = new ListOrderedMap();
		List childIdList = null;
		if (user == null) childIdList = Group.getChildIdList(getId());
		else childIdList = Group.getChildIdList(user, getId());		
		for (int i=0;i<childIdList.size();i++)
		{
			Object objId = childIdList.get(i);
			GroupTree tree = null;
			if (user == null) tree = new GroupTree(objId);
			else tree = new GroupTree(user, objId);
			childMap.put(objId, tree);
		}
		setChildMap(childMap);		
	}

	@Override
	public Object getValue() {
		// The group is looked up by id on every call instead of being kept in the node.
		return Group.getGroup(getId());
	}

}
