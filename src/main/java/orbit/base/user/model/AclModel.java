/*
 * Holds cache settings and up to two ACL definitions, each parsed by AclInfoModel: a positive one
 * from the first acl element and a negative one from the first nacl element. getActionList merges
 * their action names so each appears once, and keeps the result for later calls.
 */
package orbit.base.user.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.ListUtils;
import org.w3c.dom.Element;

/**
 * ACL 定义处理类
 *
 */
public class AclModel {
    /**
     * Cache的最大保存数， -1是不用Cache
     */
    public int cacheCount = -1;

    /**
     * 如果对象在这个间隔期内没有被访问，那么它将被清除，单位是秒
     */
    public int timeToIdelSeconds = 0;
    /**
     * 任意时间对象生存的秒数，超过这个时间那么认为这个对象需要从Cache删除 单位是秒
     */
    public int timeToLiveSeconds = 0;
    /**
     * ACL基本信息
     */
    public AclInfoModel aclInfoModel = null;
    /**
     * Negative ACL基本信息
     */
    public AclInfoModel naclInfoModel = null;

    /**
     * Built lazily by getActionList, then returned as the same instance on every later call.
     */
    private List actionList = null;

    /**
     * ACL 定义处理类的构造函数
     *
     * @param element 对应配置XML的Element
     */
    public AclModel(Element element) {
        Element elementTemp = null;
        if (element.hasAttribute("cacheCount")) {
            try {
                // A non-numeric value is ignored and the default is kept. For example,
                // cacheCount="many" leaves -1, so caching stays off.
                cacheCount = Integer.parseInt(element.getAttribute("cacheCount"));
            } catch (Exception e) {
                //do nothing
            }
        }
        if (element.hasAttribute("timeToIdelSeconds")) {
            try {
                timeToIdelSeconds = Integer.parseInt(element.getAttribute("timeToIdelSeconds"));
            } catch (Exception e) {
                //do nothing
            }
        }
        if (element.hasAttribute("timeToLiveSeconds")) {
            try {
                timeToLiveSeconds = Integer.parseInt(element.getAttribute("timeToLiveSeconds"));
            } catch (Exception e) {
                //do nothing
            }
        }
        //获取子节点
        elementTemp = (Element) element.getElementsByTagName("acl").item(0);
        // Either child may be absent, which leaves its field null. A malformed child still throws
        // from AclInfoModel.
        if (elementTemp != null) {
            aclInfoModel = new AclInfoModel(elementTemp);
        }
        elementTemp = (Element) element.getElementsByTagName("nacl").item(0);
        if (elementTemp != null) {
            naclInfoModel = new AclInfoModel(elementTemp);
        }
    }

    /**
     * 是否使用Cache
     *
     * @return 若使用则返回true，否则返回false
     */
    public boolean isUseCache() {
        // Zero counts as using the cache; only negative values disable it.
        if (cacheCount >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 获得权限名列表
     *
     * @return 权限名列表
     */
    public List getActionList() {
        if (actionList != null) {
            return actionList;
        }
        if (aclInfoModel == null) {
            if (naclInfoModel == null) {
                actionList = new ArrayList();
            } else {
                actionList = naclInfoModel.getActionList();
            }
        } else {
            if (naclInfoModel == null) {
                actionList = aclInfoModel.getActionList();
            } else {
                // ListUtils.sum subtracts the intersection from the union, so an action in both
                // lists appears once: [read, write] and [read] give [write, read].
                actionList = ListUtils.sum(aclInfoModel.getActionList(), naclInfoModel.getActionList());
            }
        }
        return actionList;
    }
}
