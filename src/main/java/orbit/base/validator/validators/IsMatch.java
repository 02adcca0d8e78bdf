package orbit.base.validator.validators;

import java.util.ArrayList;
import java.util.List;

import orbit.base.util.ValidateUtil;
import orbit.base.validator.Validator;

/**
 * 是否满足正则表达式
 */
public class IsMatch extends Validator {

  /**
   * 正则表达式
   * <P>
   */
  private String regexp = null;

  /**
   * 校验方法
   * 
   * @param value 待校验的对象
   * @return 如果通过验证，返回true；否则false
   */
  public boolean validate(Object value) {
    // value must not be null; regexp stays null until setRegexp is called.
    return ValidateUtil.isMatch(value.toString(), regexp);
  }

  /**
   * @return 返回 regexp
   */
  public String getRegexp() {
    return regexp;
  }

  /**
   * @param regexp
   *          regexp 要设置的 regexp。
   */
  public void setRegexp(String regexp) {
    this.regexp = regexp;
  }

  /**
   * 获得所有需要的参数的name的Collection
   * <P>
   */
  public List getParaNameList() {
    List nameList = new ArrayList();

    // The single argument in an expression is assigned to regexp.
    nameList.add("regexp");

    return nameList;
  }
}
