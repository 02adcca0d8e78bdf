package orbit.base.validator.validators;

import java.util.ArrayList;
import java.util.List;

import orbit.base.util.ValidateUtil;
import orbit.base.validator.Validator;

/**
 * 判断时间列表是否在一定的时间范围内
 */
public class IsBetweenTime extends Validator {
  /**
   * 开始时间
   */
  private String startTime = null;

  /**
   * 结束时间
   */
  private String endTime = null;

  /**
   * 校验方法
   * 
   * @param value 待校验的对象
   * @return 如果通过验证，返回true；否则false
   */
  public boolean validate(Object value) {
    // The value is checked between the two bounds; both bounds stay null until set.
    return ValidateUtil.isBetweenTime(startTime, value, endTime);
  }

  /**
   * @return 返回 startTime
   */
  public String getStartTime() {
    return startTime;
  }

  /**
   * @param startTime
   *          startTime 要设置的 startTime。
   */
  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  /**
   * @return 返回 endTime
   */
  public String getEndTime() {
    return endTime;
  }

  /**
   * @param endTime
   *          endTime 要设置的 endTime。
   */
  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  /**
   * 获得所有需要的参数的name的Collection
   * <P>
   */
  public List getParaNameList() {
    // Arguments are positional: the first in an expression sets startTime, the second sets
    // endTime.
    List nameList = new ArrayList();

    nameList.add("startTime");

    nameList.add("endTime");

    return nameList;
  }
}
