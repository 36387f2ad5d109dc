/*
 * Represents an if/else statement node. execute evaluates the condition expression, runs the then
 * branch or the optional else branch, and ORs the condition's m_used_default flag into whatever
 * value comes back. insertPMVars visits the same three children in the same order.
 * toString(indent) renders the statement with both branches at the caller's indent.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;
import com.jalnevio.ctrlmngr.CS_Exception;

import java.util.Hashtable;

/**
 * An if then else statement.
 *
 */
class CS_StmtIte implements CS_Stmt {
    private CS_Expr m_cond;
    private CS_Stmt m_then_stmt;
    /**
     * May be null, meaning there is no else branch; every method checks for this.
     */
    private CS_Stmt m_else_stmt;

    public CS_StmtIte(CS_Expr cond,CS_Stmt then_stmt,CS_Stmt else_stmt) {
        m_cond = cond;
        m_then_stmt = then_stmt;
        m_else_stmt = else_stmt;
    }

    /**
     * The condition must have type bool, or a CS_Exception is thrown. The result is the
     * executed branch's value, or a fresh value when no branch ran or the branch returned null.
     */
    public CS_CalcValue execute(CS_CtrlMngr cm,Hashtable temp_vars) {
        CS_CalcValue cond = m_cond.calculate(cm,temp_vars);
        if (cond.m_type == CS_Calc.CTYPE_BOOL) {
            CS_CalcValue ret_value = null;
            if (cond.m_bool_value) {
                ret_value = m_then_stmt.execute(cm,temp_vars);
            }
            else if (m_else_stmt != null) {
                ret_value = m_else_stmt.execute(cm,temp_vars);
            }
            if (ret_value != null) {
                // Changes the branch's returned value so that a default used while evaluating the
                // condition is still reported; for example, false for the branch and true for the
                // condition gives true.
                ret_value.m_used_default |= cond.m_used_default;
            }
            else {
                ret_value = new CS_CalcValue(cond.m_used_default);
            }
            return ret_value;
        }
        else {
            // Only CTYPE_BOOL is accepted, and there is no truthiness conversion for numbers or
            // other types.
            throw new CS_Exception("Type Error: Conditional expr must be type bool, has type " +
                                    CS_CalcSaxParser.typeToString(cond.m_type));
        }
    }

    public void insertPMVars(CS_CtrlMngr cm,Hashtable temp_vars) {
        m_cond.insertPMVars(cm,temp_vars);
        m_then_stmt.insertPMVars(cm,temp_vars);
        if (m_else_stmt != null) {
            m_else_stmt.insertPMVars(cm,temp_vars);
        }
    }

    public String toString(String indent) {
        String else_str = "";
        if (m_else_stmt != null) {
            else_str += "\n" + indent + "else\n" + m_else_stmt.toString(indent);
        }
        return indent + "if ( " + m_cond.toString() + " )\n" + m_then_stmt.toString(indent) +
               else_str;
    }
}
