package orbit.base.validator.validators;

import java.util.List;

import orbit.base.util.ValidateUtil;
import orbit.base.validator.Validator;

/**
 * 不为空
 */
public class NotEmpty extends Validator {

  /**
   * 校验方法
   * 
   * @param value 待校验的对象
   * @return 如果通过验证，返回true；否则false
   */
  public boolean validate(Object value) {
    return ValidateUtil.notEmpty(value);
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
