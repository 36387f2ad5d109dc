/*
 * For loop: evaluates the initial expression once, then tests the condition before each body run
 * and evaluates the increment after it. A return value from the body ends the loop and is passed
 * up, and a break ends it as void. All four parts must be non-null, since each is used without a
 * check.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;

import java.util.Hashtable;

class CS_StmtFor
    implements CS_Stmt
{
      // ===========================================================================
      // Fields
      // ===========================================================================
      private CS_Expr   m_init_expr;
      private CS_Expr   m_cond_expr;
      private CS_Expr   m_incr_expr;
      private CS_Stmt   m_action;

      // ===========================================================================
      // Constructors
      // ===========================================================================
      public CS_StmtFor( CS_Expr ie, CS_Expr ce, CS_Expr ince, CS_Stmt a ){
            m_init_expr = ie;
            m_cond_expr = ce;
            m_incr_expr = ince;
            m_action = a;
      }

      // ===========================================================================
      // Interface methods
      // ===========================================================================
      public CS_CalcValue execute( CS_CtrlMngr cm, Hashtable lv ){
      	// Flags from init, every condition test, every increment and every body run are ORed into
      	// the result.
      	boolean used_default = false;
        used_default |= m_init_expr.calculate(cm,lv).m_used_default;
        CS_CalcValue cond_val = m_cond_expr.calculate(cm,lv);
        used_default |= cond_val.m_used_default;
        // If the first test is false the body never runs, and only init and condition are
        // evaluated.
        while( cond_val.m_bool_value ){
            try{
                  CS_CalcValue value = m_action.execute(cm,lv);
                  used_default |= value.m_used_default;

                  if( value.m_type != CS_Calc.CTYPE_UNDEF ){
                  	value.m_used_default = used_default;
                  	return value;
                  }
            } catch( CS_BreakException ex ){
            	// The catch covers only the body, so the increment does not run after a break.
            	return new CS_CalcValue(used_default);
            }

            used_default |= m_incr_expr.calculate(cm,lv).m_used_default;
            cond_val = m_cond_expr.calculate(cm,lv);
            used_default |= cond_val.m_used_default;
        }
        return new CS_CalcValue(used_default);
      }

      public void insertPMVars( CS_CtrlMngr cm, Hashtable table ){
            m_init_expr.insertPMVars(cm,table);
            m_cond_expr.insertPMVars(cm,table);
            m_incr_expr.insertPMVars(cm,table);
            m_action.insertPMVars(cm,table);
      }

      public String toString(String ind){
            // Expressions are joined through their toString, and the body keeps the for keyword's
            // indent.
            return ind + "for ( " +
                         m_init_expr + "; " +
                         m_cond_expr + "; " +
                         m_incr_expr + " )\n" +
                         m_action.toString(ind);
      }
}
