package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;

import java.util.Hashtable;

/** A variable whose value is looked up by name in the value table */
class CS_ExprLVar implements CS_Expr
{
  private String m_name;

  public CS_ExprLVar(String p_name) { m_name = p_name; }
  
  public CS_CalcValue calculate(CS_CtrlMngr p_cmgr, Hashtable p_defaults)	
  { 
     // Returns a copy, since callers such as CS_ExprIte and DEF change the m_used_default of
     // results in place, and null when the name is absent.
     CS_CalcValue value = (CS_CalcValue) p_defaults.get(m_name);
     return value == null ? null : value.copy();
  }

  public void insertPMVars(CS_CtrlMngr p_cmgr, Hashtable p_defaults)
  {
  }

  public String getName()	   { return m_name; }
  public String toString()     { return m_name; }
}
