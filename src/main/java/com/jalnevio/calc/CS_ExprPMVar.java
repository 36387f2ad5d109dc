/*
 * Evaluates a reference to a control-manager variable, written as a name with optional bracketed
 * index expressions and an optional dotted nested part. calculate first builds the full name
 * through pmvar2string, evaluating each index expression against the local variables. It then asks
 * the control manager for the variable's index, selected value and type code, and wraps the value
 * in a CS_CalcValue of the matching kind. m_used_default is shared state for one evaluation: it is
 * reset, then raised by indices, nested parts and unset selections, and copied into the result.
 * insertPMVars walks the same dotted chain to record which variable indices are referenced.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;
import com.jalnevio.ctrlmngr.CS_Exception;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class CS_ExprPMVar
    implements CS_Expr
{
      // ===========================================================================
      // Field
      // ===========================================================================
      private String          m_var_name;
      /**
       * Expressions (CS_Expr) evaluated to build the bracketed suffix; an empty vector means no
       * indexing.
       */
      private Vector          m_indices;
      /**
       * Next part of a dotted reference, or null when this is the last part.
       */
      private CS_ExprPMVar    m_nested;
      /**
       * Default flag of the latest evaluation; pmvar2string only ORs into it, so it must be reset
       * before each use.
       */
      private boolean         m_used_default;

      // ===========================================================================
      // Constructors
      // ===========================================================================
      public CS_ExprPMVar(String v, Vector idv, CS_ExprPMVar n)
      {
            if( v == null )
                  throw new CS_Exception("var_name cannot be null");
            if( idv == null )
                  throw new CS_Exception("indices cannot be null");

            m_var_name = v;
            m_indices = idv;
            m_nested = n;
      }

      // ===========================================================================
      // Interface method
      // ===========================================================================
      public CS_CalcValue calculate( CS_CtrlMngr cm, Hashtable lv )
      {
            if( cm == null )
                  throw new CS_Exception("Control Manger cannot be null");
            if( lv == null )
                  throw new CS_Exception("local_vars cannot be null");

            // Reset before pmvar2string runs, because it only ORs flags in; without this a default
            // from an earlier evaluation would leak into this one.
            m_used_default = false;

            // The name is built by evaluating the index expressions, so the variable looked up can
            // differ from call to call.
            int vi = cm.getVarIndex( pmvar2string(cm, lv) );
            // -1 means nothing is selected for this variable; each case below picks its own
            // fallback.
            int vv = cm.getSelectedValue(vi);
            if( vv == -1 )
                  m_used_default = true;

            CS_CalcValue cv;
            switch( cm.getVarType(vi) ){
                  case 0:
                        // Type code 0 uses the selection itself as the int result; an unset
                        // selection becomes 0 with the default flag already set.
                        if( vv == -1 ) vv = 0;
                        cv = CS_CalcValue.createIntValue(vv, m_used_default);
                        break;
                  case 1:
                        // An unset selection (-1) and 0 both give false; any positive selection
                        // gives true.
                        cv = CS_CalcValue.createBoolValue( vv > 0, m_used_default);
                        break;
                  case 2:
                  case 3:
                        // Codes 2 and 3 turn the selection into its value name through the control
                        // manager; unset gives the empty string.
                        String name = vv == -1 ? "" : cm.getValueName(vi,vv);
                        cv = CS_CalcValue.createStringValue(name, m_used_default);
                        break;
                  case 4:
                        // Codes 4 to 6 read the value from a separate getter rather than from vv,
                        // though the flag may already be set by the vv check above.
                        double fv = cm.getSelectedFloatValue(vi);
                        // marker for an unset float value
                        if( fv == -1.060150726E09 ) {
                              fv = 0;
                              m_used_default = true;
                        }
                        cv = CS_CalcValue.createFloatValue(fv, m_used_default);
                        break;
                  case 5:
                        int v = cm.getSelectedIntValue(vi);
                        // marker for an unset integer value
                        if( v == -2147483647 ) {
                              v = 0;
                              m_used_default = true;
                        }
                        cv = CS_CalcValue.createIntValue( v, m_used_default);
                        break;
                  case 6:
                        String s = cm.getSelectedStringValue(vi);
                        if( s == null ) {
                              s = "";
                              m_used_default = true;
                        }
                        cv = CS_CalcValue.createStringValue( s, m_used_default);
                        break;
                  default:
                        // Any other type code is rejected, naming the variable.
                        throw new CS_Exception("Error Invalid pmvar " + m_var_name );
            }

            return cv;
      }

      public void insertPMVars( CS_CtrlMngr cm, Hashtable table ){
            insertPMVarsAux( cm, table, m_var_name );
      }

      /**
       * Prints the index expressions themselves, not their values, unlike pmvar2string.
       */
      public String toString(){
            String idx_str = "";
            String nested = "";

            for( Enumeration en=m_indices.elements(); en.hasMoreElements(); )
                  idx_str += "[" + en.nextElement() + "]";

            if( m_nested != null )
                  nested = "." + m_nested.toString();
            return m_var_name + idx_str + nested;
      }

      // ===========================================================================
      // Public method
      // ===========================================================================
      public String getVarName(){
            return m_var_name;
      }

      // ===========================================================================
      // Private method members
      // ===========================================================================
      private void insertPMVarsAux( CS_CtrlMngr cm, Hashtable table, String name ){
            // Each level of the dotted chain checks its own indices, since no local variables are
            // available here to evaluate index expressions.
            if( m_indices.size() != 0 )
                  throw new CS_Exception("getReferencedPMVars does not support function with pm variables of array type");

            // Extends the dotted name one level per call; for a.b.c the last part looks up
            // "a.b.c".
            if( m_nested != null )
                  m_nested.insertPMVarsAux( cm, table, name + "." + m_nested.m_var_name);
            else {
                  int vi = cm.getVarIndex( name );
                  // The table serves as a set of Integer indices, so repeated references to one
                  // variable are stored once.
                  table.put( new Integer(vi), CS_Func.DUMMY_OBJ );
            }
      }

      /**
       * Example: name a, one index whose value prints as 2, and nested part b give "a[2].b".
       */
      private String pmvar2string( CS_CtrlMngr cm, Hashtable lv ){
            String idx_str = "";
            String nested = "";

            for( Enumeration en=m_indices.elements(); en.hasMoreElements(); ){
                  CS_CalcValue cv = ((CS_Expr)en.nextElement()).calculate(cm,lv);
                  idx_str = idx_str + "[" + cv.toString() + "]";
                  // An index computed from a default makes the whole reference count as defaulted.
                  m_used_default |= cv.m_used_default;
            }

            if( m_nested != null ){
                  // The nested part's calculate is never called on this path, so its flag is reset
                  // here and then folded into this part's flag.
                  m_nested.m_used_default = false;
                  nested = "." + m_nested.pmvar2string(cm, lv);
                  m_used_default |= m_nested.m_used_default;
            }
            return m_var_name + idx_str + nested;
      }
}
