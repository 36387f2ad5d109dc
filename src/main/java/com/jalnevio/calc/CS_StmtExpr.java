/*
 * Expression statement: evaluates its expression for its effect and discards the value, so it
 * always completes as void. A null expression is the empty statement, which evaluates nothing and
 * prints as a lone semicolon.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;

import java.util.Hashtable;

// ===========================================================================
// expr statement
// ===========================================================================
class CS_StmtExpr
    implements CS_Stmt
{
      // ===========================================================================
      // Field
      // ===========================================================================
      private CS_Expr m_expr;

      // ===========================================================================
      // Constructor
      // ===========================================================================
      public CS_StmtExpr( CS_Expr expr ){
            m_expr = expr;
      }

      // ===========================================================================
      // Interface method
      // ===========================================================================
      public CS_CalcValue execute( CS_CtrlMngr cm, Hashtable lv ){
      	boolean used_default = false;
        // Only the default flag of the value survives, so a defaulted variable read here still
        // marks the enclosing function's result.
        if( m_expr != null )
        	used_default |= m_expr.calculate(cm,lv).m_used_default;
        return new CS_CalcValue(used_default);
      }

      public void insertPMVars( CS_CtrlMngr cm, Hashtable table ){
            // A null expression references no variables, so nothing is added to the table.
            if( m_expr != null )
                  m_expr.insertPMVars(cm,table);
      }

      public String toString(String ind){
            if( m_expr != null )
                  return ind + m_expr.toString() + ";";
            else
                  return ind + ";";
      }
}
