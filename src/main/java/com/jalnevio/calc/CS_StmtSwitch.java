/*
 * Represents a switch statement node. execute evaluates the selector once, then walks the case
 * vector in order, comparing each case's calculated expression with equals. Statements run from
 * the first match onward, and any value whose type is not CTYPE_UNDEF is returned at once as the
 * result. A CS_BreakException ends the switch. The m_used_default flags of every evaluated
 * expression and statement are ORed together and stamped on the result.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A switch statement.
 *
 */
class CS_StmtSwitch implements CS_Stmt {
    CS_Expr m_cond;
    Vector m_cases;
    /**
     * May be null when the switch has no default section.
     */
    CS_Case m_default_case;

    public CS_StmtSwitch(CS_Expr cond,Vector cases,CS_Case default_case) {
        m_cond = cond;
        m_cases = cases;
        m_default_case = default_case;
    }

    public CS_CalcValue execute(CS_CtrlMngr cm,Hashtable temp_vars) {
        boolean found = false,used_default = false;
        CS_CalcValue cond = m_cond.calculate(cm,temp_vars);
        used_default |= cond.m_used_default;
        Enumeration enu = m_cases.elements();
        while (enu.hasMoreElements()) {
            CS_Case csc = (CS_Case)enu.nextElement();
            // Every case expression is calculated, even after a match, so its default flag counts
            // toward the result.
            CS_CalcValue csc_cond = csc.m_expr.calculate(cm,temp_vars);
            used_default |= csc_cond.m_used_default;
            // once a case has matched, execution falls through the following cases
            if (csc_cond.equals(cond) || found) {
                Enumeration case_stmts = csc.m_stmts.elements();
                try {
                    while (case_stmts.hasMoreElements()) {
                        CS_Stmt stmt = (CS_Stmt)case_stmts.nextElement();
                        CS_CalcValue ret = stmt.execute(cm,temp_vars);
                        used_default |= ret.m_used_default;
                        // A CTYPE_UNDEF result means the statement produced no value, so execution
                        // continues; anything else propagates out of the switch.
                        if (ret.m_type != CS_Calc.CTYPE_UNDEF) {
                            ret.m_used_default = used_default;
                            return ret;
                        }
                    }
                }
                catch (CS_BreakException e) {
                    // A break inside the running statements ends the whole switch with an empty
                    // value carrying the accumulated flag.
                    return new CS_CalcValue(used_default);
                }
                found = true;
            }
        }
        // Default statements run whenever the case loop finishes without returning or breaking,
        // whether or not a case matched. For example, a matched case whose statements produce only
        // CTYPE_UNDEF also runs the default.
        if (m_default_case != null) {
            Enumeration default_case_stmts = m_default_case.m_stmts.elements();
            try {
                while (default_case_stmts.hasMoreElements()) {
                    CS_Stmt stmt = (CS_Stmt)default_case_stmts.nextElement();
                    CS_CalcValue ret = stmt.execute(cm,temp_vars);
                    used_default |= ret.m_used_default;
                    if (ret.m_type != CS_Calc.CTYPE_UNDEF) {
                        ret.m_used_default = used_default;
                        return ret;
                    }
                }
            }
            catch (CS_BreakException e) {
                return new CS_CalcValue(used_default);
            }
        }
        return new CS_CalcValue(used_default);
    }

    /**
     * Visits the selector and every case's statements, but not the case expressions themselves.
     */
    public void insertPMVars(CS_CtrlMngr cm,Hashtable temp_vars) {
        m_cond.insertPMVars(cm,temp_vars);
        Enumeration enu = m_cases.elements();
        while (enu.hasMoreElements()) {
            CS_Case csc = (CS_Case)enu.nextElement();
            Enumeration case_stmts = csc.m_stmts.elements();
            while (case_stmts.hasMoreElements()) {
                CS_Stmt stmt = (CS_Stmt)case_stmts.nextElement();
                stmt.insertPMVars(cm,temp_vars);
            }
        }
        if (m_default_case != null) {
            Enumeration case_stmts = m_default_case.m_stmts.elements();
            while (case_stmts.hasMoreElements()) {
                CS_Stmt stmt = (CS_Stmt)case_stmts.nextElement();
                stmt.insertPMVars(cm,temp_vars);
            }
        }
    }

    public String toString(String indent) {
        String cases = "";
        Enumeration enu = m_cases.elements();
        while (enu.hasMoreElements()) {
            CS_Case csc = (CS_Case)enu.nextElement();
            cases += indent + "  case: " + csc.m_expr.toString() + "\n" +
                     stmtsToString(indent,csc.m_stmts);
        }
        if (m_default_case != null) {
            cases += indent + "  default:\n" + stmtsToString(indent,m_default_case.m_stmts);
        }
        return indent + "switch( " + m_cond.toString() +
                " )\n" + cases;
    }

    /**
     * Each statement is rendered four spaces deeper than the switch and two deeper than its case
     * label, one per line.
     */
    private String stmtsToString(String indent,Vector stmts) {
        String sts = "";
        Enumeration stmts_enu = stmts.elements();
        while (stmts_enu.hasMoreElements()) {
            CS_Stmt stmt = (CS_Stmt)stmts_enu.nextElement();
            sts += stmt.toString(indent + "    ") + "\n";
        }
        return sts;
    }
}
