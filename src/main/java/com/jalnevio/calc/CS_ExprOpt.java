package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;

import java.util.Hashtable;

/** Optional expression; an absent subexpression evaluates to true */
class CS_ExprOpt implements CS_Expr
{
  private CS_Expr m_expr;

  /**
  * Optional so the subexpression is potentially null
  */
  public CS_ExprOpt(CS_Expr p_expr)
  {
    m_expr = p_expr;
  }

  
  public CS_CalcValue calculate(CS_CtrlMngr p_cmgr, Hashtable p_defaults)
  {
    // A missing subexpression counts as satisfied.
    if( m_expr == null ) return CS_CalcValue.createBoolValue(true);
    return m_expr.calculate(p_cmgr, p_defaults);
  }

  
  public void insertPMVars(CS_CtrlMngr p_cmgr, Hashtable p_defaults)
  {
	if( m_expr != null ) m_expr.insertPMVars(p_cmgr, p_defaults);
  }


  public String toString()
  {
	  // An absent expression prints as nothing, leaving no placeholder in the enclosing text.
	  if( m_expr == null ) return "";
	  return m_expr.toString();
  }
}
