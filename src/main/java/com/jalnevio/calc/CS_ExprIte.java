package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;
import com.jalnevio.ctrlmngr.CS_Exception;

import java.util.Hashtable;

/** A conditional (if-then-else) expr */
class CS_ExprIte implements CS_Expr
{
  private CS_Expr m_cond, m_then_expr, m_else_expr;

  public CS_ExprIte(CS_Expr p_cond, CS_Expr p_then, CS_Expr p_else)
  {
    m_cond = p_cond;
    m_then_expr = p_then;
    m_else_expr = p_else;
  }

  /**
  * NOTE: CS_ExprIte passes the used-default flag of the condition on to the returned CalcValue
  */
  public CS_CalcValue calculate(CS_CtrlMngr p_cmgr, Hashtable p_defaults)
  {
    CS_CalcValue cond_val = m_cond.calculate(p_cmgr, p_defaults);
    CS_CalcValue value = null;

    // Only the chosen branch is evaluated, so an assignment in the other branch does not run.
    if( cond_val.m_type == CS_Calc.CTYPE_BOOL )
    {
      if( cond_val.m_bool_value )
        value = m_then_expr.calculate(p_cmgr, p_defaults);
      else
        value = m_else_expr.calculate(p_cmgr, p_defaults);

      // Changes the branch result in place; a variable or an assignment in the branch hands out a
      // copy, so the object held in the value table keeps its own flag.
      value.m_used_default |= cond_val.m_used_default;
    }
    else throw new CS_Exception("Type Error: Conditional expr must be type bool, has type " + CS_CalcSaxParser.typeToString(cond_val.m_type));
    return value;
  }

  public void insertPMVars(CS_CtrlMngr p_cmgr, Hashtable p_defaults)
  {
    // All three parts are visited whatever the condition's value.
    m_cond.insertPMVars(p_cmgr, p_defaults);
    m_then_expr.insertPMVars(p_cmgr, p_defaults);
    m_else_expr.insertPMVars(p_cmgr, p_defaults);
  }

  public String toString()
  {
      return "( " + m_cond.toString() + " ? " + m_then_expr.toString() + " : " + m_else_expr.toString() + " )";
  }
}
