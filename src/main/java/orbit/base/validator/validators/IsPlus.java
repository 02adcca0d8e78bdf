package orbit.base.validator.validators;

import java.util.List;

import orbit.base.util.ValidateUtil;
import orbit.base.validator.Validator;

/**
 * 是否为正数
 */
public class IsPlus extends Validator {

  /**
   * 校验方法
   * 
   * @param value 待校验的对象
   * @return 如果通过验证，返回true；否则false
   */
  public boolean validate(Object value) {
    return ValidateUtil.isPlus(value);
  }

  /**
   * 获得所有需要的参数的name的Collection
   * <P>
   */
  public List getParaNameList() {
    // No parameters; null is returned rather than an empty list.
    return null;
  }
}
