/*
 * Base for lazily loaded trees: the subclass's loadChilds fetches the children on the first child
 * access and keeps them in an insertion-ordered map keyed by child id, so children can be found by
 * id or by position. The accessors are synchronized, so two threads never load the same node at
 * once.
 */
package orbit.base.user;

import java.util.List;

import org.apache.commons.collections.map.ListOrderedMap;

public abstract class Node {
	private boolean valid = false;
	private Object id = null;
    private ListOrderedMap childMap = null;
    
    public Node(Object id)
    {
    	this.id = id; 	
    }

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}
    
    public synchronized int getChildSize()
    {
    	// loadChilds must call setChildMap with a non-null map, because the map is read straight
    	// after loading.
    	if (childMap == null) loadChilds();
    	return childMap.size();
    }
    
    public synchronized Node getChild(Object id)
    {
    	if (childMap == null) loadChilds();
    	return (Node)childMap.get(id);
    }
    
    public synchronized Node getChild(int index)
    {
    	if (childMap == null) loadChilds();
    	// The position follows the order in which loadChilds inserted the children.
    	return (Node) childMap.getValue(index);
    }
    
    public synchronized List getChildList()
    {
    	if (childMap == null) loadChilds();
    	return childMap.valueList();
    }
    
    protected abstract void loadChilds();
    
    /**
     * 获得节点当前对应的实例，比如GroupTree节点对应Group组织实例
     * @return
     */
    public abstract Object getValue();

	protected void setChildMap(ListOrderedMap childMap) {
		this.childMap = childMap;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
