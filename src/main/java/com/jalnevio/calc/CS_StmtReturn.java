/*
 * Represents a return statement whose execute yields the expression's calculated value. Enclosing
 * while loops and switches treat that value as a return when its type is not CTYPE_UNDEF.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;

import java.util.Hashtable;

/**
 * A return statement.
 *
 */
class CS_StmtReturn implements CS_Stmt {
    private CS_Expr m_expr;

    public CS_StmtReturn(CS_Expr expr) {
        m_expr = expr;
    }

    public CS_CalcValue execute(CS_CtrlMngr cm,Hashtable temp_vars) {
        return m_expr.calculate(cm,temp_vars);
    }

    public void insertPMVars(CS_CtrlMngr cm,Hashtable temp_vars) {
        m_expr.insertPMVars(cm,temp_vars);
    }

    public String toString(String indent) {
        return indent + "return " + m_expr.toString() + ";";
    }
}
