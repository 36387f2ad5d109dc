package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;

import java.util.Hashtable;

/**
 * A void result (m_type CTYPE_UNDEF) means continue. A non-void result is a return value that
 * callers pass upward.
 */
interface CS_Stmt
{
      // ===========================================================================
      // Interface methods
      // ===========================================================================
      public CS_CalcValue execute(CS_CtrlMngr cm, Hashtable lv);
      public void insertPMVars(CS_CtrlMngr cm, Hashtable table);
      public String toString(String ind);
}
