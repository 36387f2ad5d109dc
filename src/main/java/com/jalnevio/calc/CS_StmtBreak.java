/*
 * Break statement: executing it throws CS_BreakException, which enclosing loops catch to stop; the
 * function level turns an uncaught one into an error.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;

import java.util.Hashtable;

class CS_StmtBreak
    implements CS_Stmt
{
      // ===========================================================================
      // Field
      // ===========================================================================
      static final CS_StmtBreak instance = new CS_StmtBreak();

      // ===========================================================================
      // Interface method
      // ===========================================================================
      public CS_CalcValue execute( CS_CtrlMngr cm, Hashtable lv ){
            throw new CS_BreakException();
      }

      /**
       * A break holds no expressions, so it references no variables.
       */
      public void insertPMVars( CS_CtrlMngr cm, Hashtable table ){
      }

      public String toString(String ind){
            return ind + "break;";
      }
}
