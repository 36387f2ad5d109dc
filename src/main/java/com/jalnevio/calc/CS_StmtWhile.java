/*
 * Represents a while loop. execute evaluates the condition before each pass and runs the body
 * until the condition's m_bool_value is false, a CS_BreakException is thrown, or the body yields a
 * value whose type is not CTYPE_UNDEF. That value is returned as a return would be.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;

import java.util.Hashtable;

/**
 * A while statement.
 *
 */
class CS_StmtWhile implements CS_Stmt {
    private CS_Expr m_cond;
    private CS_Stmt m_action;

    public CS_StmtWhile(CS_Expr cond,CS_Stmt action) {
        m_cond = cond;
        m_action = action;
    }

    public CS_CalcValue execute(CS_CtrlMngr cm,Hashtable temp_vars) {
        boolean used_default = false;
        CS_CalcValue cond = m_cond.calculate(cm,temp_vars);
        used_default |= cond.m_used_default;
        while (cond.m_bool_value) {
            try {
                CS_CalcValue av = m_action.execute(cm,temp_vars);
                // The flag accumulates across every condition evaluation and body pass, so one
                // default anywhere marks the final result.
                used_default |= av.m_used_default;
                if (av.m_type != CS_Calc.CTYPE_UNDEF) {
                    av.m_used_default = used_default;
                    return av;
                }
            }
            catch (CS_BreakException ce) {
                return new CS_CalcValue(used_default);
            }
            cond = m_cond.calculate(cm,temp_vars);
            used_default |= cond.m_used_default;
        }
        return new CS_CalcValue(used_default);
    }

    public void insertPMVars(CS_CtrlMngr cm,Hashtable temp_vars) {
        m_cond.insertPMVars(cm,temp_vars);
        m_action.insertPMVars(cm,temp_vars);
    }

    public String toString(String indent) {
        return indent + "while ( " + m_cond.toString() + " )\n" +
                        m_action.toString(indent);
    }
}
