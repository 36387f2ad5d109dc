package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;
import com.jalnevio.ctrlmngr.CS_Exception;

import java.util.Hashtable;

/**
 * Applies a one-operand operator. The operand's type must match the operator, or it throws.
 */
class CS_ExprUExpr
    implements CS_Expr
{
    // ===========================================================================
    // Field
    // ===========================================================================
    private byte    m_opr;
    private CS_Expr m_arg;

    // ===========================================================================
    // Constructors
    // ===========================================================================
    public CS_ExprUExpr(byte op,CS_Expr a){
        m_opr = op;
        m_arg = a;
    }


    // ===========================================================================
    // Interface method
    // ===========================================================================
    public CS_CalcValue calculate( CS_CtrlMngr cm, Hashtable lv ){
        // The operand is always evaluated, even when the operator then turns out to be invalid.
        CS_CalcValue ov = m_arg.calculate(cm,lv);

        // logical not on a bool value
        if( m_opr == CS_Calc.COPR_NOT && ov.m_type == CS_Calc.CTYPE_BOOL ){
            return CS_CalcValue.createBoolValue( ! ov.m_bool_value, ov.m_used_default );
        }

        // negation of an int or float value, as a new value, since the operand may be the object a
        // variable holds
        if( m_opr == CS_Calc.COPR_MINUS ){
            if( ov.m_type == CS_Calc.CTYPE_INT ){
                return CS_CalcValue.createIntValue( - ov.m_int_value, ov.m_used_default );
            }
            if( ov.m_type == CS_Calc.CTYPE_FLOAT ){
                return CS_CalcValue.createFloatValue( - ov.m_float_value, ov.m_used_default );
            }
        }

        // Reached for unknown operators and also for a valid operator with the wrong operand type.
        // For example, not applied to an int ends here.
        throw new CS_Exception("Error: Invalid Operator " + m_opr);
    }

    public void insertPMVars( CS_CtrlMngr cm, Hashtable table ){
        m_arg.insertPMVars( cm, table );
    }

    public String toString(){
        return CS_CalcSaxParser.oprToString(m_opr) + " " + m_arg.toString();
    }
}
