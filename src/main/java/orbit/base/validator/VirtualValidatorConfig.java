/*
 * Reads one DOM element describing a virtual validator. It requires name and expression
 * attributes, and the expression is normalised with deleteBracketSpace. Each parameter element
 * maps an outer parameter name to validator.param; one name may map to several targets, and the
 * validator names referenced are collected as a set. A missing attribute or malformed map raises
 * SysException, and a missing description becomes an empty string.
 */
package orbit.base.validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import orbit.base.exception.SysException;

import org.apache.commons.collections.map.MultiValueMap;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 虚拟验证器的配置文件
 */
public class VirtualValidatorConfig {

  /**
   * 名称
   * <P>
   */
  public String name = null;

  /**
   * 说明
   * <P>
   */
  public String description = null;

  /**
   * 逻辑表达式
   * <P>
   */
  public String expression = null;

  /**
   * 参数映射关系
   * <P>
   */
  public MultiValueMap paraMapping = new MultiValueMap();

  /**
   * 验证器名称
   * <P>
   */
  public Map validatorName = new HashMap();

  /**
   * 构造函数
   * <P>
   * 
   * @param element 配置节点
   */
  public VirtualValidatorConfig(Element element) {
    // 检查必要属性
    if (!element.hasAttribute("name")) {
      throw new SysException("error.validator.config", new String[] { element.getNodeName() });
    } else {
      name = element.getAttribute("name").trim();
    }

    if (!element.hasAttribute("expression")) {
      throw new SysException("error.validator.config", new String[] { element.getNodeName() });
    } else {
      expression = element.getAttribute("expression").trim();
      expression = ValidatorManager.deleteBracketSpace(expression);
    }

    if (element.hasAttribute("description")) {
      description = element.getAttribute("description");
    }

    // Returns every descendant parameter element, not only direct children.
    NodeList nodeList = element.getElementsByTagName("parameter");

    // 获得所有参数
    for (int i = 0; i < nodeList.getLength(); i++) {
      Element elementTemp = (Element) nodeList.item(i);

      // 检查参数节点的必要属性
      if (!elementTemp.hasAttribute("name") || !elementTemp.hasAttribute("map")) {
        throw new SysException("error.validator.config", new String[] { elementTemp.getNodeName() });
      }

      // 获得参数名称
      String strName = elementTemp.getAttribute("name").trim();

      // 获得参数映射关系
      String strMap = elementTemp.getAttribute("map").trim();

      strMap = ValidatorManager.deleteBracketSpace(strMap);

      int iPos = strMap.indexOf(".");

      // The dot splits at its first occurrence and both sides must be non-empty: .x and v. fail,
      // while a.b.c gives validator a and parameter b.c.
      if ((iPos < 1) || (iPos == strMap.length() - 1)) {
        throw new SysException("error.validator.config", new String[] { elementTemp.getNodeName() });
      }

      String strValidatorName = strMap.substring(0, iPos);
      String strParaName = strMap.substring(iPos + 1);

      // MultiValueMap adds to the name's collection instead of replacing it.
      paraMapping.put(strName, new ParaMapping(strValidatorName, strParaName));

      // Used as a set, so a validator named in several mappings appears once.
      validatorName.put(strValidatorName, strValidatorName);
    }

    if (description == null) {
      description = "";
    }
  }

  /**
   * 获得参数映射关系的collection
   * <P>
   * 
   * @param name 参数名称
   * @return 参数映射关系
   */
  public Collection getParaMappingCollection(String name) {
    // Null when the name has no mapping.
    return paraMapping.getCollection(name);
  }

  /**
   * 参数的映射关系
   */
  public class ParaMapping {

    /**
     * 验证器名称
     * <P>
     */
    public String validatorName = null;

    /**
     * 参数名称
     * <P>
     */
    public String paraName = null;

    /**
     * 构造函数
     * <P>
     * 
     * @param validatorName 验证器名称
     * @param paraName 参数名称
     */
    public ParaMapping(String validatorName, String paraName) {
      this.validatorName = validatorName;
      this.paraName = paraName;
    }
  }

  /**
   * 返回所有验证器的名称组成的列表
   * <P>
   * 
   * @return 验证器名称列表
   */
  public List getValidatorNameList() {
    // A fresh list in the HashMap's unspecified key order.
    return new ArrayList(validatorName.keySet());
  }
}
