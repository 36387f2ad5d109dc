package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;

import java.util.Hashtable;

/** A calculation expr holding a constant value */
class CS_ExprConst implements CS_Expr
{
  /**
   * Never handed out directly: callers such as CS_ExprIte and DEF change the m_used_default of
   * results in place, so each calculation returns a copy.
   */
  private final CS_CalcValue m_const;

  /**
  * Constructor for boolean
  */
  public CS_ExprConst(boolean p_bool) 	{ m_const = CS_CalcValue.createBoolValue(p_bool); }

  /**
  * Constructor for int
  */
  public CS_ExprConst(int p_int) 		{ m_const = CS_CalcValue.createIntValue(p_int); }

  /**
  * Constructor for double
  */
  public CS_ExprConst(double p_double)	{ m_const = CS_CalcValue.createFloatValue(p_double); }

  /**
  * Constructor for String
  */
  public CS_ExprConst(String p_string)  { m_const = CS_CalcValue.createStringValue(p_string); }
  
  /**
  * Always returns a fresh copy of the constant rather than the stored value itself
  */
  public CS_CalcValue calculate(CS_CtrlMngr p_cmgr, Hashtable p_defaults)
  {
	return m_const.copy();
  }
  
  public void insertPMVars(CS_CtrlMngr p_cmgr, Hashtable p_defaults)
  {
  }

  public String toString()
  {
    // Quoting keeps a string constant distinguishable from a variable name in the printed
    // expression.
    if( m_const.m_type == CS_Calc.CTYPE_STRING )
      return "\"" + m_const.toString() + "\"";
    else
      return m_const.toString();
  }
}
