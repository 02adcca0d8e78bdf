package orbit.base.validator.validators;

import java.util.ArrayList;
import java.util.List;

import orbit.base.util.ValidateUtil;
import orbit.base.validator.Validator;

/**
 * 被除数是否可以被除数整除
 */
public class IsDivideExactly extends Validator {
  /**
   * 除数
   * <P>
   */
  private double divisor = 0;

  /**
   * 校验方法
   * 
   * @param value 待校验的对象
   * @return 如果通过验证，返回true；否则false
   */
  public boolean validate(Object value) {
    // The divisor is passed as text, so 3 becomes "3.0"; it stays 0 unless set.
    return ValidateUtil.isDivideExactly(value, String.valueOf((divisor)));
  }

  /**
   * 设置除数
   * <P>
   * 
   * @param divisor 除数
   */
  public void setDivisor(double divisor) {
    this.divisor = divisor;
  }

  /**
   * 返回除数
   * <P>
   * 
   * @return 除数
   */
  public double getDivisor() {
    return divisor;
  }

  /**
   * 获得所有需要的参数的name的Collection
   * <P>
   */
  public List getParaNameList() {
    List nameList = new ArrayList();

    // The single argument in an expression is assigned to divisor.
    nameList.add("divisor");

    return nameList;
  }
}
