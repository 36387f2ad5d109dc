/*
 * Do-while loop: runs the body, then evaluates the condition, and repeats while it is true, so the
 * body runs at least once. A return value from the body ends the loop and is passed up, and a
 * break ends it as void.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;

import java.util.Hashtable;

// ===========================================================================
// do statement
// ===========================================================================
class CS_StmtDo
    implements CS_Stmt
{
      // ===========================================================================
      // Fields
      // ===========================================================================
      private CS_Expr   m_cond;
      private CS_Stmt   m_action;

      // ===========================================================================
      // Constructors
      // ===========================================================================
      public CS_StmtDo( CS_Expr c, CS_Stmt a ){
            m_cond = c;
            m_action = a;
      }

      // ===========================================================================
      // Interface methods
      // ===========================================================================
      public CS_CalcValue execute( CS_CtrlMngr cm, Hashtable lv ){
      	// Collects flags from every body run and every condition evaluation into the loop's
      	// result.
      	boolean used_default = false;
        for( ;; ){
            try{
                  CS_CalcValue value = m_action.execute(cm,lv);
                  used_default |= value.m_used_default;
                  if( value.m_type != CS_Calc.CTYPE_UNDEF ){
                  	value.m_used_default = used_default;
                  	return value;
                  }
            } catch( CS_BreakException ex ){
                   // Break ends only this loop and makes it void; the catch covers only the body.
                   return new CS_CalcValue(used_default);
            }

            CS_CalcValue cond_val = m_cond.calculate(cm,lv);
            used_default |= cond_val.m_used_default;

            // Only the bool field is read; example: if the condition is false after the first run,
            // the body has run exactly once.
            if( cond_val.m_bool_value == false )
            	return new CS_CalcValue(used_default);
        }
      }

      public void insertPMVars(CS_CtrlMngr cm, Hashtable table ){
            m_cond.insertPMVars(cm,table);
            m_action.insertPMVars(cm,table);
      }

      public String toString(String ind){
            // The body is printed with the same indent as the do keyword.
            return ind + "do\n" + m_action.toString(ind) + "\n" +
                         ind + "while ( " + m_cond.toString() + " )";
      }
}
