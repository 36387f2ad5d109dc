/*
 * Runs a list of statements in order as one statement, stopping at the first that yields a
 * non-void value. It keeps the CS_Stmt protocol, carrying the default flag of every statement run
 * into whatever the block yields.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class CS_StmtBlock
    implements CS_Stmt
{
      // ===========================================================================
      // Fields
      // ===========================================================================
      private Vector  m_stmts; // List<CS_Stmt>

      // ===========================================================================
      // Constructors
      // ===========================================================================
      public CS_StmtBlock( Vector stmts ){
            m_stmts = stmts;
      }

      // ===========================================================================
      // Interface methods
      // ===========================================================================
      public CS_CalcValue execute( CS_CtrlMngr cm, Hashtable lv ){
        // ORs in flags from void statements too, so they reach the value the block yields.
        boolean used_default = false;
        for( Enumeration en = m_stmts.elements(); en.hasMoreElements(); ){
            CS_CalcValue value = ((CS_Stmt)en.nextElement()).execute(cm,lv);
            used_default |= value.m_used_default;
            // a non-void value comes from a return statement
            if( value.m_type != CS_Calc.CTYPE_UNDEF ){
            	// The returned object itself gets the combined flag, so the caller sees defaults
            	// from earlier statements.
            	value.m_used_default = used_default;
            	return value;
            }
        }
        // All statements were void, so the block is void but still reports the combined flag; a
        // break exception is not caught here and passes to the enclosing loop.
        return new CS_CalcValue(used_default);
      }

      public void insertPMVars( CS_CtrlMngr cm, Hashtable table ){
            for( Enumeration en=m_stmts.elements(); en.hasMoreElements(); )
                  ((CS_Stmt)en.nextElement()).insertPMVars(cm,table);
      }

      public String toString(String ind){
            String str = ind + "{\n";
            for( Enumeration en=m_stmts.elements(); en.hasMoreElements(); )
                  str += ((CS_Stmt)en.nextElement()).toString(ind + "  ") +  "\n";
            str += ind + "}";
            return str;
      }
}
