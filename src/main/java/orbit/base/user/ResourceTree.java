/*
 * Builds a lazy tree of resources of one named type, rooted at the model's root id or at a given
 * id. Without a user, the children are the plain parent-child links. With a user and action, the
 * child list is filtered by that user's rights, and each child node inherits the user, action and
 * relative flag, so the whole subtree uses the same filter. The node's own id is never filtered
 * when its children are loaded.
 */
package orbit.base.user;

import java.util.List;

import org.apache.commons.collections.ListUtils;
import org.apache.commons.collections.map.ListOrderedMap;

public class ResourceTree extends Node {
	private String resourceName = null;
	private User user = null;
	private String action = null;
	/**
	 * When true, a child is kept only if it is both a plain child and present in the user's
	 * relative id list for the action.
	 */
	private boolean relative = true;
    
    public ResourceTree(String resourceName)
    {
    	this(resourceName, UserModel.getResourceRelationModel(resourceName).rootId);
    }
    
    public ResourceTree(String resourceName, Object resourceId)
    {
    	this(null, resourceName, resourceId, null);
    }
    
    /**
     * 本方法从根节点构建使用action权限期望查询的树，树中的资源需要满足user对资源的权限要求
     * @param resourceName
     * @param action
     */
    public ResourceTree(User user, String resourceName, String action)
    {
    	this(user, resourceName, UserModel.getResourceRelationModel(resourceName).rootId, action);
    }
    
    
    /**
     * 本方法构建是用action权限期望查询的树，树中的资源需要满足user对资源的权限要求
     * 也就是本方法给出的树，请注意已经满足权限要求了。
     * @param resourceName
     * @param resourceId
     * @param action
     */
    public ResourceTree(User user, String resourceName, Object resourceId, String action)
    {
    	this(user, resourceName, resourceId, action, true);
    }
    
    /**
     * 本方法构建是用action权限期望查询的树，树中的资源需要满足user对资源的权限要求
     * resourceId是根接点的资源ID，resourceId不进行权限查询
     * @param resourceName
     * @param resourceId
     * @param action
     * @param relative 表示子节点ID需要直接满足权限要求
     */
    public ResourceTree(User user, String resourceName, Object resourceId, String action, boolean relative)
    {
    	super(resourceId);
    	this.resourceName = resourceName;
    	this.user = user;
    	this.action = action;
    	this.relative = relative;
    }

	@Override
	protected void loadChilds() {
		ListOrderedMap childMap = new ListOrderedMap();
		// In relative mode, retainAll keeps the plain children in their order and drops any that
		// are not in the relative list; for example, children [1, 2, 3] with relative list [3, 1,
		// 9] give [1, 3].
		List childIdList = null;
		//本方法是基本查询树生成方法，独立于user
		if (user == null) childIdList = Resource.getChildIdList(getResourceName(), getId());
		else if (relative) {
			//relative表示列表中的ID需要直接满足权限要求，因此这里需要做一个对user权限的二次过滤
			List relativeIdList = Resource.getRelativeIdList(user, resourceName, action);
			//本方法获取正常的父子关系列表
			childIdList = ListUtils.retainAll(Resource.getChildIdList(getResourceName(), getId()),relativeIdList);
		} else { //否则按user权限查询子节点列表
			// In this branch Resource does the filtering itself, given the user and action.
			childIdList = Resource.getChildIdList(user, getResourceName(), getId(), action);
		}
		for (int i=0;i<childIdList.size();i++)
		{
			Object objId = childIdList.get(i);
			ResourceTree tree = null;
			if (user == null) tree = new ResourceTree(getResourceName(), objId);
			else tree = new ResourceTree(user, getResourceName(), objId, action, relative);
			childMap.put(objId, tree);
		}
		setChildMap(childMap);		
	}

	@Override
	public Object getValue() {
		if (user == null) return Resource.getResource(getResourceName(), getId());
		return Resource.getResource(user, getResourceName(), getId(), action);
	}

	public String getResourceName() {
		return resourceName;
	}

}
