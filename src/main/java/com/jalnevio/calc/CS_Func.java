/*
 * Represents a user-defined function of the calculator language: typed arguments, local variable
 * definitions, statements, a return type and an optional default-value expression. calculate binds
 * arguments and evaluates local definitions into a fresh table via getLocalVars, then evaluates
 * the default expression. It runs the statements until one yields a non-void value, which is cast
 * to the return type. If a default was used on the way and a default expression exists, that
 * expression's value replaces the computed one. getReferencedPMVars collects, once, the
 * control-manager variable indices the function mentions; getCode and toString render source text.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;
import com.jalnevio.ctrlmngr.CS_Exception;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class CS_Func
{
      // ===========================================================================
      // Fields
      // ===========================================================================
      private String         m_name;
      private Vector         m_args;  // List<CS_FuncLVar>
      private Vector         m_vardefs;  // List<CS_FuncLVar>
      private Vector         m_stmts;  // List<CS_Stmt>
      /**
       * Return type code; every value calculate returns is cast to it.
       */
      private byte           m_type;
      /**
       * Optional expression evaluated with the local variables before the body; when null, no
       * substitution happens in calculate.
       */
      private CS_Expr        m_default_value;
      private CS_FuncDef     m_def;
      /**
       * Cache filled by getReferencedPMVars; null means not yet computed or the last attempt
       * failed.
       */
      private int[]          m_referenced_pm_vars;

      /**
       * Placeholder value for Hashtables used as sets of variable indices, since a Hashtable
       * cannot store null values.
       */
      static final     Object DUMMY_OBJ = new Object();

      // ===========================================================================
      // Constructors
      // ===========================================================================
      public CS_Func( String n, byte t, CS_Expr dev, Vector args, Vector vdefs, Vector s ){
            m_name = n;
            m_type = t;
            m_default_value = dev;
            m_args = args;
            m_vardefs = vdefs;
            m_stmts = s;

            // The definition shares this function's argument vector rather than holding its own
            // list.
            m_def = new CS_FuncDef(t,args);
      }

      // ===========================================================================
      // Calculation
      // ===========================================================================
      public CS_CalcValue calculate( CS_CtrlMngr ctrl_mngr, CS_CalcValue[] args ){
            // Arguments are bound and locals initialised first, so both the default expression and
            // the statements see them.
            Hashtable local_vars = getLocalVars(ctrl_mngr, args);
            CS_CalcValue return_value = null;
            // Computed on every call, before the body, whether or not it ends up replacing the
            // result.
            if(m_default_value != null)
            	return_value = m_default_value.calculate(ctrl_mngr, local_vars);

            try{
                  boolean used_default = false;
                  for( Enumeration en=m_stmts.elements(); en.hasMoreElements(); ){
                        CS_Stmt stmt = (CS_Stmt)en.nextElement();
                        CS_CalcValue value = stmt.execute( ctrl_mngr, local_vars );
                        // Flags from void statements count too, so a default used anywhere earlier
                        // marks the result.
                        used_default |= value.m_used_default;
                        // a non-void value comes from a return statement
                        if( value.m_type != CS_Calc.CTYPE_UNDEF ){
                    		value.m_used_default = used_default;
                            // Example: the body returns 5 but an earlier statement read an unset
                            // variable; with a default expression giving 0, that 0 value is
                            // returned, flagged as defaulted.
                            if(value.m_used_default && return_value != null){
                            	value = return_value;
                            	value.m_used_default = true;
                            }
                            // Both the body's value and the default value pass through this cast.
                            return value.cast(m_type);
                        }
                  }

                  // Reached only when every statement completed with a void value.
                  throw new CS_Exception("Error in function " + m_name +
                                         ": Last statement must be return statement");

            } catch( CS_BreakException ex ){
                  // A break reaching the function level has no enclosing loop to end, so it is
                  // reported as an error.
                  throw new CS_Exception("Illegal Break Statement in function " + m_name );
            }
      }

      // ===========================================================================
      // Public methods
      // ===========================================================================
      public String getName(){
            return m_name;
      }

      public CS_FuncDef getDef(){
            return m_def;
      }

      /**
       * Renders the body as braces around local definitions and statements, each indented two
       * spaces.
       */
      public String getCode(){
            String lv = "";
            for( Enumeration en=m_vardefs.elements(); en.hasMoreElements(); )
                  lv += "  " + en.nextElement() + "\n";

            String code = "";
            for( Enumeration en=m_stmts.elements(); en.hasMoreElements(); )
            	code += ((CS_Stmt)en.nextElement()).toString("  ") + "\n";

            return "{\n" +
                    lv +
                    code + "}\n";
      }

      public int[] getReferencedPMVars( CS_CtrlMngr cm ){
            // Lazy initialization
            if( m_referenced_pm_vars == null ){
            	// A recursive call made while collecting gets this empty array. If collection below
            	// throws, the field is cleared again, so later calls retry and throw too.
            	m_referenced_pm_vars = new int[]{};
                // Used as a set of Integer variable indices, filled by the insertPMVars walk over
                // locals, statements and the default expression.
                Hashtable table = new Hashtable();
                
                try{
                      for( Enumeration en=m_vardefs.elements(); en.hasMoreElements(); )
                      	((CS_FuncLVar)en.nextElement()).m_initial_value.insertPMVars(cm,table);

                      for( Enumeration en=m_stmts.elements(); en.hasMoreElements(); )
                            ((CS_Stmt)en.nextElement()).insertPMVars(cm,table);

                      if( m_default_value != null )
                      	m_default_value.insertPMVars(cm,table);
                } catch( RuntimeException ex ){
                      m_referenced_pm_vars = null;
                      throw ex;
                }

                // The index order follows Hashtable key enumeration, which is not defined.
                m_referenced_pm_vars = new int[table.size()];

                int i=0;
                for( Enumeration en=table.keys(); en.hasMoreElements(); )
                      m_referenced_pm_vars[i++] = ((Integer)en.nextElement()).intValue();
            }

            return m_referenced_pm_vars;
      }

      /**
       * Signature line with typed, comma-separated arguments, followed by getCode's body.
       */
      public String toString(){
            String as = "";
            for( Enumeration en=m_args.elements(); en.hasMoreElements(); ){
                  CS_FuncLVar farg = (CS_FuncLVar)en.nextElement();
                  as += CS_CalcSaxParser.typeToString(farg.m_type) +
                        " " + farg.m_name;
                  if( en.hasMoreElements() )
                        as += ", ";
            }

            return CS_CalcSaxParser.typeToString(m_type) + " " +
                    m_name + "( " + as + " )\n" +
                    getCode();
      }
      
      // ===========================================================================
      // Private methods
      // ===========================================================================
      private Hashtable getLocalVars(CS_CtrlMngr cm, CS_CalcValue[] args){
        Hashtable lv = new Hashtable();
        // No argument array counts as no arguments.
        if( args == null ) args = new CS_CalcValue[0];

        // Checks are skipped only when both the provided and the declared argument lists are
        // empty.
        if( (args != null && args.length != 0) ||
        	(m_args != null && m_args.size() != 0))
            {
            // The count must match exactly; no argument is optional.
            if( args.length != m_args.size() )
                throw new CS_Exception("Invalid number of arguments to function " +
                                       m_name + " (" +
                                       args.length + " argument(s) provided, " +
                                       m_args.size() + " argument(s) expected)" );

            for( int i=0; i < args.length; i++ ){
                CS_FuncLVar farg = (CS_FuncLVar)m_args.elementAt(i);
                CS_CalcValue aval = args[i];

                // an int value is accepted where a float is expected
                if( farg.m_type != aval.m_type &&
                    (farg.m_type != CS_Calc.CTYPE_FLOAT || aval.m_type != CS_Calc.CTYPE_INT) )
                    throw new CS_Exception("The " + (i+1) + ". argument to function " +
                                           m_name + " is of type " +
                                           CS_CalcSaxParser.typeToString(aval.m_type) +
                                           ", it must be of type " +
                                           CS_CalcSaxParser.typeToString(farg.m_type));

                // Example: a float parameter given int 3 is stored after casting to float, so the
                // body sees a float.
                lv.put( farg.m_name, aval.cast(farg.m_type) );
            }

        }

        // Definitions run in order and each result is stored before the next starts, so an initial
        // value can use the arguments and earlier locals.
        for( Enumeration en=m_vardefs.elements(); en.hasMoreElements(); ){
            CS_FuncLVar var = (CS_FuncLVar)en.nextElement();
            CS_CalcValue value = var.m_initial_value.calculate(cm,lv);

            if( var.m_type != value.m_type &&
                (var.m_type != CS_Calc.CTYPE_FLOAT || value.m_type != CS_Calc.CTYPE_INT) )
                throw new CS_Exception("Invalid type in vardef, found " +
                                       CS_CalcSaxParser.typeToString( value.m_type) +
                                       ", expected " +
                                       CS_CalcSaxParser.typeToString( var.m_type));

            // A local with the same name as an argument or earlier local replaces it in the table.
            lv.put( var.m_name, value.cast(var.m_type) );
        }

        return lv;
      }
}
