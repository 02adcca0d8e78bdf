/*
 * Checks the value's string form with ValidateUtil.isEmail and declares no parameters.
 */
package orbit.base.validator.validators;

import java.util.List;

import orbit.base.util.ValidateUtil;
import orbit.base.validator.Validator;

/**
 * E-mail校验器
 */
public class IsEmail extends Validator {

  /**
   * 校验方法
   * 
   * @param value 待校验的对象
   * @return 如果通过验证，返回true；否则false
   */
  public boolean validate(Object value) {
    return ValidateUtil.isEmail(value.toString());
  }

  /**
   * 获得所有需要的参数的name的Collection
   * <P>
   */
  public List getParaNameList() {
    return null;
  }
}
