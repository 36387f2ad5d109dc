/*
 * Evaluates a call expression of the form namespace.function(args) inside the calculator's
 * expression tree. calculate first evaluates every argument expression. For the four built-in
 * namespaces it then looks the call up in a static table keyed by "namespace.function". For any
 * other namespace it resolves a user function through CS_Calc and caches it on the instance.
 * Built-ins declare their argument types, so each evaluated argument is cast before the call, and
 * every CtrlMngr entry that calls the manager catches CS_Exception and turns it into a return
 * value. insertPMVars walks the same argument tree to collect referenced PM variable numbers, and
 * toString renders the call back as text.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;
import com.jalnevio.ctrlmngr.CS_Exception;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node is built once with its namespace, function name and argument expressions, and can then be
 * evaluated repeatedly. The only state it changes after construction is the cached user-function
 * reference, which calculate and insertPMVars both fill on first use.
 */
class CS_ExprCall implements CS_Expr {

    /**
     * The four namespaces whose calls are served from m_build_in_functions instead of from
     * CS_Calc; isBuiltInFunction compares m_ns against exactly these strings, case-sensitively.
     */
    private static final String           CALC_NS_CTRL_MNGR           = "CtrlMngr";
    private static final String           CALC_NS_SYSTEM              = "System";
    private static final String           CALC_NS_STRING              = "String";
    private static final String           CALC_NS_NETTEST             = "NetTest";
    /**
     * Result that many CtrlMngr wrappers return when the manager throws CS_Exception. It is also
     * registered as the zero-argument built-in CtrlMngr.CTRL_MNGR_ERROR, so scripts can compare a
     * wrapper's result against it.
     */
    private static final int              CTRL_MNGR_ERROR = -286331154;
    /**
     * Result of the action wrappers (AssignValue, SetMin, CompleteConf and the like) when the
     * manager call returns without throwing; also exposed to scripts as
     * CtrlMngr.CTRL_MNGR_SUCCESS.
     */
    private static final int              CTRL_MNGR_SUCCESS = 0;
    /**
     * Built-in function table shared by all instances, filled once by the static initializer below
     * and only read afterwards. Keys are "namespace.name" strings, values are CS_BuildInFunc
     * objects. A second put with the same key would replace the earlier entry.
     */
    private static Hashtable m_build_in_functions = new Hashtable();

    /**
     * Calculator used only to resolve non-built-in calls through
     * getNamespace(m_ns).getFunction(m_func); built-in calls never touch it.
     */
    private CS_Calc   m_calc;
    private String    m_ns;
    private String    m_func;
    /**
     * Argument expressions in call order; each element is cast to CS_Expr when used, so only
     * CS_Expr objects may be stored here. The Vector is kept by reference as passed to the
     * constructor.
     */
    private Vector    m_args;
    /**
     * User function resolved lazily on the first calculate or insertPMVars call and reused
     * afterwards, so a later change to the namespace's function set is not picked up by this node.
     * Stays null for built-in calls.
     */
    private CS_Func   m_func_instance;
    
    /**
     * Routing is decided by namespace alone: a call in CtrlMngr, System, String or NetTest always
     * goes to the built-in table and never to m_calc, even when the name is not registered, in
     * which case calculate throws.
     */
    private boolean isBuiltInFunction()
    {
        return m_ns.equals(CALC_NS_CTRL_MNGR) || m_ns.equals(CALC_NS_SYSTEM) ||
            m_ns.equals(CALC_NS_STRING) || m_ns.equals(CALC_NS_NETTEST);
    }
    
    /**
     * Stores the parts without validating them; an unknown built-in name or unresolvable user
     * function is only detected when the node is evaluated.
     */
    public CS_ExprCall(CS_Calc calc, String ns, String func, Vector args)
    {
        m_calc = calc;
        m_ns = ns;
        m_func = func;
        m_args = args;
    }

    /**
     * Evaluates the call and returns its value. extra_values is handed to the argument expressions
     * only; neither built-ins nor user functions receive it.
     */
    public CS_CalcValue calculate(CS_CtrlMngr mngr, Hashtable extra_values) 
    {
        // Every argument is evaluated, left to right, before dispatch, so side effects in argument
        // expressions happen even when the callee ignores that argument.
        CS_CalcValue[] arg_values = new CS_CalcValue[m_args.size()];

        for (int i = 0; i < arg_values.length; i++)
            arg_values[i] = ((CS_Expr)m_args.elementAt(i)).calculate(mngr, extra_values);

        // Built-in path: look up, cast, call. User path: resolve once, then pass the uncast
        // values.
        if (isBuiltInFunction()) {
            // The key is rebuilt on each evaluation, e.g. ns "System" and func "Round" give
            // "System.Round".
            CS_BuildInFunc func = (CS_BuildInFunc)m_build_in_functions.get(m_ns + "." + m_func);

            // Raised at evaluation time; a name in a built-in namespace that is missing from the
            // table has no other fallback.
            if (func == null)
                throw new CS_Exception("Unknown function: " + m_ns + "." + m_func);

            // Each declared type converts the argument at the same index, replacing the array slot
            // with the cast result. The loop runs over the declared types, so the call must supply
            // at least that many arguments; any extra ones are passed on uncast. For example,
            // Round declares one FLOAT, so an int argument 3 becomes a float 3.0 before call reads
            // m_float_value.
            byte[] arg_types = func.getArgTypes();
            
            for (int i = 0; i < arg_types.length; i++)
                arg_values[i] = arg_values[i].cast(arg_types[i]);
            
            // The built-in reads the typed fields it declared and builds the result; CtrlMngr
            // entries use mngr here, the System, String and NetTest entries ignore it.
            return func.call(mngr, arg_values);
        
        } else {
            // Same lazy resolution as in insertPMVars; whichever runs first fills the cache for
            // the other.
            if (m_func_instance == null) 
                m_func_instance = m_calc.getNamespace(m_ns).getFunction(m_func);

            // User functions receive the argument values exactly as evaluated, with no casting
            // from this node.
            return m_func_instance.calculate(mngr, arg_values);
        }
    }

    /**
     * Collects the PM variable numbers this call depends on into map, which is used as a set: keys
     * are Integer numbers and every value is CS_Func.DUMMY_OBJ.
     */
    public void insertPMVars(CS_CtrlMngr mngr, Hashtable map) 
    {
        // Argument expressions are visited first, so variables referenced inside arguments are
        // collected for built-in calls too.
        for (int i = 0; i < m_args.size(); i++)
            ((CS_Expr)m_args.elementAt(i)).insertPMVars(mngr, map);

        // A built-in call contributes nothing of its own; only a user function can report
        // referenced PM variables.
        if (!isBuiltInFunction()) {
            if (m_func_instance == null) 
                m_func_instance = m_calc.getNamespace(m_ns).getFunction(m_func);
    
            // Resolving here can happen before any calculate call, so this is often where
            // m_func_instance is first set.
            int[] pm_vars = m_func_instance.getReferencedPMVars(mngr);

            // Putting the same number twice just overwrites the dummy value, so duplicates
            // collapse, e.g. numbers 4, 7, 4 leave two keys, 4 and 7.
            for (int i = 0; i < pm_vars.length; i++)
                map.put(new Integer(pm_vars[i]), CS_Func.DUMMY_OBJ);
        }
    }

    /**
     * Renders the call as namespace.function( args ), using each argument's own toString.
     */
    public String toString() 
    {
        String arg_str = "";
        int si = 0;
        // si counts the arguments emitted so far, so the separator is added after every argument
        // except the last. With args a and b: after a, si is 1, not 2, so ", " is appended; after
        // b, si is 2 and nothing is added, giving "a, b".
        for (Enumeration e = m_args.elements(); e.hasMoreElements(); ) {
            arg_str += ((CS_Expr)e.nextElement()).toString();

            if (++si != m_args.size())
                arg_str += ", ";
        }

        // With no arguments, arg_str stays empty and the result has two spaces between the
        // parentheses, e.g. "System.Foo(  )".
        return m_ns + "." + m_func + "( " + arg_str + " )";
    }
    
    static {                
        // Each CtrlMngr action entry follows the same pattern: call the manager inside try, mark
        // failed on CS_Exception, and return CTRL_MNGR_ERROR or CTRL_MNGR_SUCCESS as an int, so a
        // script sees failure as a value rather than an exception.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".AssignValue", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                try {
                    mngr.assignValue(args[0].m_string_value, args[1].m_int_value, args[2].m_bool_value);
                } catch (CS_Exception e) {
                    failed = true;
                }
                // The result's default flag is the OR of the arguments' m_used_default flags, so
                // if any input was produced from a default the result is marked the same way.
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : CTRL_MNGR_SUCCESS, args[0].m_used_default || args[1].m_used_default || args[2].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT, CS_Calc.CTYPE_BOOL}; }
        });
        // Same shape as AssignValue, with string, int and bool arguments, but calls disjoinValue;
        // the result carries only success or CTRL_MNGR_ERROR.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".DisjoinValue", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                try {
                    mngr.disjoinValue(args[0].m_string_value, args[1].m_int_value, args[2].m_bool_value);
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : CTRL_MNGR_SUCCESS, args[0].m_used_default || args[1].m_used_default || args[2].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT, CS_Calc.CTYPE_BOOL}; }
        });
        // Sets a lower limit through the manager; argument types and the failure result match
        // AssignValue.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".SetMin", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                try {
                    mngr.setMin(args[0].m_string_value, args[1].m_int_value, args[2].m_bool_value);
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : CTRL_MNGR_SUCCESS, args[0].m_used_default || args[1].m_used_default || args[2].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT, CS_Calc.CTYPE_BOOL}; }
        });
        // Counterpart of SetMin that calls setMax with the same three typed arguments.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".SetMax", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                try {
                    mngr.setMax(args[0].m_string_value, args[1].m_int_value, args[2].m_bool_value);
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : CTRL_MNGR_SUCCESS, args[0].m_used_default || args[1].m_used_default || args[2].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT, CS_Calc.CTYPE_BOOL}; }
        });
        // Takes no arguments, so the result is created without a default flag, and arg_types is
        // empty, so calculate casts nothing.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".CompleteConf", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                try {
                    mngr.completeConf();                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : CTRL_MNGR_SUCCESS);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });        
        // Like CompleteConf, a zero-argument action whose only result is success or
        // CTRL_MNGR_ERROR.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".ResetConf", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                try {
                    mngr.resetConf();                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : CTRL_MNGR_SUCCESS);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        
        // Returns the manager's int state for a variable name and int argument, or CTRL_MNGR_ERROR
        // when the call throws. The two default flags are combined with |, which for booleans
        // gives the same value as ||.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetState", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getState(args[0].m_string_value, args[1].m_int_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default | args[1].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT}; }
        });
        // Query entries like this one keep the manager's int result on success and substitute
        // CTRL_MNGR_ERROR on failure, so a script cannot tell that failure from a manager result
        // equal to the same number.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetMin", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getMin(args[0].m_string_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // Same shape as GetMin, reading the forced minimum through getForcedMin for one string
        // argument.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetForcedMin", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getForcedMin(args[0].m_string_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // Same shape as GetMin, reading the maximum through getMax.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetMax", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getMax(args[0].m_string_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // Same shape as GetForcedMin, reading the forced maximum through getForcedMax.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetForcedMax", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getForcedMax(args[0].m_string_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // Returns the selected value as the manager's int, or CTRL_MNGR_ERROR if getSelectedValue
        // throws.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetSelectedValue", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getSelectedValue(args[0].m_string_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // Unlike the queries above, failure here does not return CTRL_MNGR_ERROR.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetSelectedIntValue", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getSelectedIntValue(args[0].m_string_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                // The failure result is the same literal that CtrlMngr.INT_NOT_ASSIGNED returns,
                // so a script can compare against that constant.
                return CS_CalcValue.createIntValue(failed ? -2147483647 : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // Float counterpart of GetSelectedIntValue; result is created with createFloatValue and
        // carries the name argument's default flag.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetSelectedFloatValue", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                double result = 0;
                try {
                    result = mngr.getSelectedFloatValue(args[0].m_string_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                // On failure this returns the same value as CtrlMngr.FLOAT_NOT_ASSIGNED.
                return CS_CalcValue.createFloatValue(failed ? -1.060150726E09 : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // A failing manager call is ignored and the result stays 0.0; the count is returned as a
        // float with no default flag, since there are no arguments.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetSolutionCount", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                double result = 0;
                try {
                    result = mngr.getSolutionCount();                    
                } catch (CS_Exception e) {}
                return CS_CalcValue.createFloatValue(result);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        // Zero-argument int query; failure gives CTRL_MNGR_ERROR.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetVarCount", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getVarCount();                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        // Int query on one variable name; failure gives CTRL_MNGR_ERROR and the result inherits
        // the name's default flag.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetDomainSize", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getDomainSize(args[0].m_string_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // Zero-argument int query like GetVarCount, reading getNoOfAssignedVars.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetNoOfAssignedVars", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getNoOfAssignedVars();                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        // Returns the manager's type code for a variable; scripts can compare it with the
        // CtrlMngr.VARTYPE_* constants registered below.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetVarType", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getVarType(args[0].m_string_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // The only action taking four arguments, a name and three bools; casting follows the four
        // declared types and all four default flags are ORed into the result.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".RemoveSelection", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                try {
                    mngr.removeSelection(args[0].m_string_value, args[1].m_bool_value, args[2].m_bool_value, args[3].m_bool_value);
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : CTRL_MNGR_SUCCESS, args[0].m_used_default || args[1].m_used_default || args[2].m_used_default || args[3].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_BOOL, CS_Calc.CTYPE_BOOL, CS_Calc.CTYPE_BOOL}; }
        });
        // Maps an int to a name. On CS_Exception the result stays null and is passed to
        // createStringValue as is, unlike GetSelectedStringValue, which substitutes an empty
        // string.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetVarName", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                String result = null;
                try {
                    result = mngr.getVarName(args[0].m_int_value);                    
                } catch (CS_Exception e) {}
                return CS_CalcValue.createStringValue(result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_INT}; }
        });
        // Inverse lookup of GetVarName: name to int, with CTRL_MNGR_ERROR on failure instead of
        // null.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetVarIndex", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getVarIndex(args[0].m_string_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // String query on a name and an int; on failure the string result stays null.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetValueName", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                String result = null;
                try {
                    result = mngr.getValueName(args[0].m_string_value, args[1].m_int_value);                    
                } catch (CS_Exception e) {}
                return CS_CalcValue.createStringValue(result, args[0].m_used_default || args[1].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT}; }
        });
        // Takes two strings and returns the manager's string, null if the call throws.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetPresentation", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                String result = null;
                try {
                    result = mngr.getPresentation(args[0].m_string_value, args[1].m_string_value);
                } catch (CS_Exception e) {}
                return CS_CalcValue.createStringValue(result, args[0].m_used_default || args[1].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_STRING}; }
        });
        // Float-valued assignment; the second argument is declared CTYPE_FLOAT, so calculate casts
        // an int argument to float before the call.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".AssignFloat", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                try {
                    // The value argument is read as m_float_value, a float, unlike AssignValue and
                    // AssignInt, which read an int.
                    mngr.assignFloat(args[0].m_string_value, args[1].m_float_value, args[2].m_bool_value);
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : CTRL_MNGR_SUCCESS, args[0].m_used_default || args[1].m_used_default || args[2].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_FLOAT, CS_Calc.CTYPE_BOOL}; }
        });
        // Takes a name and a float, returns an int index from the manager, or CTRL_MNGR_ERROR if
        // the call throws.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetFloatIntervalIndex", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getFloatIntervalIndex(args[0].m_string_value, args[1].m_float_value);
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default || args[1].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_FLOAT}; }
        });
        // Returns a float bound for a name and int index.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetFloatIntervalLow", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                double result = 0;
                try {
                    result = mngr.getFloatIntervalLow(args[0].m_string_value, args[1].m_int_value);
                } catch (CS_Exception e) {
                    // Failure yields the same literal that CtrlMngr.FLOAT_NOT_ASSIGNED returns,
                    // not CTRL_MNGR_ERROR.
                    result = -1.060150726E09;
                }
                return CS_CalcValue.createFloatValue(result, args[0].m_used_default || args[1].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT}; }
        });
        // Upper-bound counterpart of GetFloatIntervalLow with the same failure value.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetFloatIntervalHigh", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                double result = 0;
                try {
                    result = mngr.getFloatIntervalHigh(args[0].m_string_value, args[1].m_int_value);
                } catch (CS_Exception e) {
                    result = -1.060150726E09;
                }
                return CS_CalcValue.createFloatValue(result, args[0].m_used_default || args[1].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT}; }
        });
        // Int-valued assignment with the same argument types and results as AssignValue, calling
        // assignInt instead.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".AssignInt", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                try {
                    mngr.assignInt(args[0].m_string_value, args[1].m_int_value, args[2].m_bool_value);
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : CTRL_MNGR_SUCCESS, args[0].m_used_default || args[1].m_used_default || args[2].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT, CS_Calc.CTYPE_BOOL}; }
        });
        // Int counterpart of GetFloatIntervalIndex: a name and an int in, an int index or
        // CTRL_MNGR_ERROR out.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetIntIntervalIndex", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getIntIntervalIndex(args[0].m_string_value, args[1].m_int_value);
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default || args[1].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT}; }
        });
        // Returns an int bound for a name and int index.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetIntIntervalLow", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                int result = 0;
                try {
                    result = mngr.getIntIntervalLow(args[0].m_string_value, args[1].m_int_value);
                } catch (CS_Exception e) {
                    // Failure yields the literal that CtrlMngr.INT_NOT_ASSIGNED returns.
                    result = -2147483647;
                }
                return CS_CalcValue.createIntValue(result, args[0].m_used_default || args[1].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT}; }
        });
        // Upper-bound counterpart of GetIntIntervalLow with the same failure value.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetIntIntervalHigh", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                int result = 0;
                try {
                    result = mngr.getIntIntervalHigh(args[0].m_string_value, args[1].m_int_value);
                } catch (CS_Exception e) {
                    result = -2147483647;
                }
                return CS_CalcValue.createIntValue(result, args[0].m_used_default || args[1].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT}; }
        });
        // Takes two strings and returns the manager's int index, or CTRL_MNGR_ERROR if the call
        // throws.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetStringIndex", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getStringIndex(args[0].m_string_value, args[1].m_string_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default || args[1].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_STRING}; }
        });
        // String-valued assignment: both the name and the value are declared CTYPE_STRING,
        // followed by a bool.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".AssignString", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                try {
                    mngr.assignString(args[0].m_string_value, args[1].m_string_value, args[2].m_bool_value);
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : CTRL_MNGR_SUCCESS, args[0].m_used_default || args[1].m_used_default || args[2].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_BOOL}; }
        });
        // Never returns a null string: both a thrown CS_Exception and a null result from the
        // manager end up as "".
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetSelectedStringValue", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                String result = null;
                try {
                    result = mngr.getSelectedStringValue(args[0].m_string_value);                    
                } catch (CS_Exception e) {}
                // This check also covers the failure case, since result keeps its initial null
                // when the call throws.
                if (result == null)
                    result = "";
                return CS_CalcValue.createStringValue(result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // Zero-argument int query returning CTRL_MNGR_ERROR on failure.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetPMNodeCount", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getPMNodeCount();                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        // Looks up a PM node number from a variable name; failure gives CTRL_MNGR_ERROR.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetPMNodeFromVariable", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getPMNodeFromVariable(args[0].m_string_value);
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // Looks up a PM node number from a path string; failure gives CTRL_MNGR_ERROR.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetPMNodeFromPath", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getPMNodeFromPath(args[0].m_string_value);
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // Takes an int node argument and returns the manager's int, or CTRL_MNGR_ERROR.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetPMNodeIndex", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getPMNodeIndex(args[0].m_int_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_INT}; }
        });
        // Returns a node's name as a string; on failure the string stays null.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetPMNodeName", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                String result = null;
                try {
                    result = mngr.getPMNodeName(args[0].m_int_value);                    
                } catch (CS_Exception e) {}
                return CS_CalcValue.createStringValue(result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_INT}; }
        });
        // Returns the parent node number as an int, or CTRL_MNGR_ERROR if the call throws.
        // CtrlMngr.PM_ROOT below gives scripts the value -1.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".GetPMNodeParent", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean failed = false;
                int result = 0;
                try {
                    result = mngr.getPMNodeParent(args[0].m_int_value);                    
                } catch (CS_Exception e) {
                    failed = true;
                }
                return CS_CalcValue.createIntValue(failed ? CTRL_MNGR_ERROR : result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_INT}; }
        });
        // A failing call is reported as false, so a script cannot tell "no conflicts" from a
        // failed query.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".HasConflicts", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                boolean result = false;
                try {
                    result = mngr.hasConflicts();
                } catch (CS_Exception e) {}
                return CS_CalcValue.createBoolValue(result);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        
        // From here the CtrlMngr entries are zero-argument constants: scripts write
        // CtrlMngr.NAME() and get a fixed value. They never touch mngr, so they work regardless of
        // the manager's state.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".CTRL_MNGR_ERROR", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createIntValue(CTRL_MNGR_ERROR);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".CTRL_MNGR_SUCCESS", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(CTRL_MNGR_SUCCESS);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        // Float constant equal to Double.POSITIVE_INFINITY.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".FLOAT_INFINITY", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createFloatValue(Double.POSITIVE_INFINITY);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        // Float constant equal to Double.NEGATIVE_INFINITY.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".FLOAT_MINUS_INFINITY", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createFloatValue(Double.NEGATIVE_INFINITY);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        // Same literal that the float getters above return on failure, so scripts can test for it.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".FLOAT_NOT_ASSIGNED", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createFloatValue(-1.060150726E09);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        // Integer.MAX_VALUE, returned as an int value.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".INT_INFINITY", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(Integer.MAX_VALUE);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        // Integer.MIN_VALUE, returned as an int value.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".INT_MINUS_INFINITY", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(Integer.MIN_VALUE);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });        
        // Same literal that GetSelectedIntValue and the int interval getters return on failure.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".INT_NOT_ASSIGNED", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(-2147483647);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        // Fixed int constants for scripts; the values are returned exactly as written here.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".SEL_VAL_FORCE", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(1073741824);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".SEL_MAX_FORCE", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(536870912);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".SEL_MIN_FORCE", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(268435456);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".SEL_NO_LIMIT", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(268435455);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        // Consecutive int codes 0 to 4 exposed as named constants for scripts.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".VALUE_FORCEABLE", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(0);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".VALUE_BLOCKED", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(1);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".VALUE_SELECTABLE", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(2);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".VALUE_USER_SELECTED", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(3);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".VALUE_SYS_SELECTED", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(4);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        // Int codes 0 to 6 that scripts can compare with the result of GetVarType.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".VARTYPE_RANGE", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {            
                return CS_CalcValue.createIntValue(0);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".VARTYPE_BOOL", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createIntValue(1);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".VARTYPE_ENUM", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createIntValue(2);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".VARTYPE_OPTIONAL", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createIntValue(3);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".VARTYPE_UBOUND_FLOAT", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createIntValue(4);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".VARTYPE_UBOUND_INT", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createIntValue(5);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".VARTYPE_STRING", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createIntValue(6);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        // Int constant -1.
        m_build_in_functions.put(CALC_NS_CTRL_MNGR + ".PM_ROOT", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createIntValue(-1);
            }            
            public byte[] getArgTypes() { return new byte[] {}; }
        });
        
        // Parses with Double.valueOf, which accepts leading and trailing whitespace, so " 1.5 "
        // gives 1.5. Text that cannot be parsed yields 0.0 instead of an error.
        m_build_in_functions.put(CALC_NS_SYSTEM + ".String2Float", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                double result = 0;
                try {
                    result = Double.valueOf(args[0].m_string_value).doubleValue();
                } catch (NumberFormatException e) {}
                return CS_CalcValue.createFloatValue(result, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // Formats with Double.toString, so 3.0 gives "3.0" and 1e7 gives "1.0E7".
        m_build_in_functions.put(CALC_NS_SYSTEM + ".Float2String", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createStringValue(Double.toString(args[0].m_float_value), args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_FLOAT}; }
        });
        // Integer.parseInt does not trim, so " 12" and "12a" both fail and give 0; "-12" gives
        // -12.
        m_build_in_functions.put(CALC_NS_SYSTEM + ".String2Int", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                int result = 0;
                try {
                    result = Integer.parseInt(args[0].m_string_value);
                } catch (NumberFormatException e) {}
                return CS_CalcValue.createIntValue(result, args[0].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }
        });
        // Formats with Integer.toString, e.g. 42 gives "42".
        m_build_in_functions.put(CALC_NS_SYSTEM + ".Int2String", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createStringValue(Integer.toString(args[0].m_int_value), args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_INT}; }
        });
        // The int is widened to double by the call itself.
        m_build_in_functions.put(CALC_NS_SYSTEM + ".Int2Float", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createFloatValue(args[0].m_int_value, args[0].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_INT}; }
        });
        // The cast truncates toward zero, e.g. -2.7 gives -2; by Java rules NaN becomes 0 and
        // values beyond the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
        m_build_in_functions.put(CALC_NS_SYSTEM + ".Float2Int", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createIntValue((int)args[0].m_float_value, args[0].m_used_default);
            }            
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_FLOAT}; }
        });
        // Truncates toward zero while staying a float: 2.7 goes through floor to 2.0, and -2.7
        // goes through ceil to -2.0.
        m_build_in_functions.put(CALC_NS_SYSTEM + ".Trunc", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final double value = args[0].m_float_value;
                return CS_CalcValue.createFloatValue(value >= 0 ? Math.floor(value) : Math.ceil(value), args[0].m_used_default);

            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_FLOAT}; }            
        });
        // Rounds halves away from zero: 2.5 becomes floor(3.0) = 3.0, and -2.5 becomes ceil(-3.0)
        // = -3.0, while 2.4 becomes floor(2.9) = 2.0.
        m_build_in_functions.put(CALC_NS_SYSTEM + ".Round", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final double value = args[0].m_float_value;
                return CS_CalcValue.createFloatValue(value >= 0 ? Math.floor(value + 0.5) : Math.ceil(value - 0.5), args[0].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_FLOAT}; }            
        });
        // Rounds up toward positive infinity, e.g. -2.7 gives -2.0; the result stays a float.
        m_build_in_functions.put(CALC_NS_SYSTEM + ".Ceil", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createFloatValue(Math.ceil(args[0].m_float_value), args[0].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_FLOAT}; }            
        });
        // Rounds down toward negative infinity, e.g. -2.2 gives -3.0; the result stays a float.
        m_build_in_functions.put(CALC_NS_SYSTEM + ".Floor", new CS_BuildInFunc () {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createFloatValue(Math.floor(args[0].m_float_value), args[0].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_FLOAT}; }            
        });
        // Smaller of two ints; when the two are equal either operand gives the same result.
        m_build_in_functions.put(CALC_NS_SYSTEM + ".Min", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final int val1 = args[0].m_int_value;
                final int val2 = args[1].m_int_value;
                return CS_CalcValue.createIntValue(val1 < val2 ? val1 : val2, args[0].m_used_default || args[1].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_INT, CS_Calc.CTYPE_INT}; }
        });
        // Larger of two ints, using the same comparison style as Min.
        m_build_in_functions.put(CALC_NS_SYSTEM + ".Max", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final int val1 = args[0].m_int_value;
                final int val2 = args[1].m_int_value;
                return CS_CalcValue.createIntValue(val1 > val2 ? val1 : val2, args[0].m_used_default || args[1].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_INT, CS_Calc.CTYPE_INT}; }            
        });
        // Float minimum by a plain < test: if val1 is NaN the comparison is false and val2 is
        // returned, and if val2 is NaN, NaN is returned.
        m_build_in_functions.put(CALC_NS_SYSTEM + ".Fmin", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final double val1 = args[0].m_float_value;
                final double val2 = args[1].m_float_value;
                return CS_CalcValue.createFloatValue(val1 < val2 ? val1 : val2, args[0].m_used_default || args[1].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_FLOAT, CS_Calc.CTYPE_FLOAT}; }            
        });
        // Float maximum with the same NaN behaviour as Fmin, but using >.
        m_build_in_functions.put(CALC_NS_SYSTEM + ".Fmax", new CS_BuildInFunc () {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final double val1 = args[0].m_float_value;
                final double val2 = args[1].m_float_value;
                return CS_CalcValue.createFloatValue(val1 > val2 ? val1 : val2, args[0].m_used_default || args[1].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_FLOAT, CS_Calc.CTYPE_FLOAT}; }
        });

        // Joins with Java string concatenation, so a null m_string_value appears as the text
        // "null".
        m_build_in_functions.put(CALC_NS_STRING + ".Concat", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final String val1 = args[0].m_string_value;
                final String val2 = args[1].m_string_value;
                return CS_CalcValue.createStringValue(val1 + val2, args[0].m_used_default || args[1].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_STRING}; }            
        });
        // Index of the first occurrence of val2 in val1, or -1 when it is absent; an empty val2
        // gives 0.
        m_build_in_functions.put(CALC_NS_STRING + ".IndexOf", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final String val1 = args[0].m_string_value;
                final String val2 = args[1].m_string_value;
                return CS_CalcValue.createIntValue(val1.indexOf(val2), args[0].m_used_default || args[1].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_STRING}; }            
        });
        // Length in UTF-16 chars as reported by String.length().
        m_build_in_functions.put(CALC_NS_STRING + ".Length", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createIntValue(args[0].m_string_value.length(), args[0].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }            
        });
        // Searches from the third argument, e.g. ("abab", "b", 2) gives 3. String.indexOf treats a
        // negative start as 0 and a start past the end as no match, which gives -1.
        m_build_in_functions.put(CALC_NS_STRING + ".IndexOfNext", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final String val1 = args[0].m_string_value;
                final String val2 = args[1].m_string_value;
                final int index = args[2].m_int_value;
                return CS_CalcValue.createIntValue(val1.indexOf(val2, index), args[0].m_used_default || args[1].m_used_default || args[2].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT}; }
        });
        // Extracts up to length chars starting at index, clamping the end to the string length.
        m_build_in_functions.put(CALC_NS_STRING + ".SubString", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final String value = args[0].m_string_value;
                final int index = args[1].m_int_value;
                final int length = args[2].m_int_value;
                String value_out = null;
                try {
                    // The end is clamped: "hello", 1, 10 gives end min(11, 5) = 5 and the result
                    // "ello".
                    value_out = value.substring(index, index + length > value.length() ? value.length() : index + length);
                } catch (IndexOutOfBoundsException e) {
                    value_out = "";
                }
                return CS_CalcValue.createStringValue(value_out, args[0].m_used_default || args[1].m_used_default || args[2].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_INT, CS_Calc.CTYPE_INT}; }
        });
        // Two empty strings give true directly; otherwise String.startsWith decides, so an empty
        // prefix matches any string, e.g. ("abc", "") gives true.
        m_build_in_functions.put(CALC_NS_STRING + ".StartsWith", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final String val1 = args[0].m_string_value;
                final String val2 = args[1].m_string_value;
                if ("".equals(val1) && "".equals(val2))
                    return CS_CalcValue.createBoolValue(true, args[0].m_used_default || args[1].m_used_default);
                else
                    return CS_CalcValue.createBoolValue(val1.startsWith(val2), args[0].m_used_default || args[1].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_STRING}; }            
        });
        // Mirror of StartsWith using String.endsWith, with the same handling of two empty strings.
        m_build_in_functions.put(CALC_NS_STRING + ".EndsWith", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final String val1 = args[0].m_string_value;
                final String val2 = args[1].m_string_value;
                if ("".equals(val1) && "".equals(val2))
                    return CS_CalcValue.createBoolValue(true, args[0].m_used_default || args[1].m_used_default);
                else
                    return CS_CalcValue.createBoolValue(val1.endsWith(val2), args[0].m_used_default || args[1].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING, CS_Calc.CTYPE_STRING}; }            
        });
        // Uses the no-argument toLowerCase, so the result follows the JVM's default locale.
        m_build_in_functions.put(CALC_NS_STRING + ".ToLower", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createStringValue(args[0].m_string_value.toLowerCase(), args[0].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }            
        });
        // Uses the no-argument toUpperCase, so it also depends on the default locale.
        m_build_in_functions.put(CALC_NS_STRING + ".ToUpper", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                return CS_CalcValue.createStringValue(args[0].m_string_value.toUpperCase(), args[0].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_STRING}; }            
        });

        // Largest of three ints by two pairwise comparisons, e.g. 4, 9, 7 gives max(4, 9) = 9,
        // then max(9, 7) = 9.
        m_build_in_functions.put(CALC_NS_NETTEST + ".Max3", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final int val1 = args[0].m_int_value;
                final int val2 = args[1].m_int_value;
                final int val3 = args[2].m_int_value;
                int max = val1 > val2 ? val1 : val2;
                max = max > val3 ? max : val3;
                return CS_CalcValue.createIntValue(max, args[0].m_used_default || args[1].m_used_default || args[2].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_INT, CS_Calc.CTYPE_INT, CS_Calc.CTYPE_INT}; }
        });
        // Integer division rounded up for positive operands: 7 and 3 give (7 + 2) / 3 = 3, while 6
        // and 3 give 8 / 3 = 2. A zero divisor makes Java integer division throw
        // ArithmeticException out of calculate.
        m_build_in_functions.put(CALC_NS_NETTEST + ".DivCeil", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final int val1 = args[0].m_int_value;
                final int val2 = args[1].m_int_value;
                return CS_CalcValue.createIntValue((val1 + (val2 - 1)) / val2, args[0].m_used_default || args[1].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_INT, CS_Calc.CTYPE_INT}; }
        });
        // Float division followed by ceil, e.g. 7.0 / 2.0 = 3.5 gives 4.0. Division by 0.0 follows
        // IEEE rules and yields infinity or NaN instead of throwing.
        m_build_in_functions.put(CALC_NS_NETTEST + ".FDivCeil", new CS_BuildInFunc() {
            public CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args) {
                final double val1 = args[0].m_float_value;
                final double val2 = args[1].m_float_value;
                final double result = Math.ceil(val1 / val2);
                return CS_CalcValue.createFloatValue(result, args[0].m_used_default || args[1].m_used_default);
            }
            public byte[] getArgTypes() { return new byte[] {CS_Calc.CTYPE_FLOAT, CS_Calc.CTYPE_FLOAT}; }
        });
    }

    /**
     * Contract for entries in m_build_in_functions: calculate casts the evaluated arguments per
     * getArgTypes and then calls call with them.
     */
    private interface CS_BuildInFunc {
        /**
         * Receives the manager and the already cast argument values, and returns the call's
         * result; implementations read args by fixed index and do not check the array's length.
         */
        CS_CalcValue call(CS_CtrlMngr mngr, CS_CalcValue[] args);
        /**
         * Each type names the CS_CalcValue field read at that index: CTYPE_STRING m_string_value,
         * CTYPE_INT m_int_value, CTYPE_FLOAT m_float_value, CTYPE_BOOL m_bool_value. The
         * array's length and order must match the args indexes used in call(). A mismatch makes
         * call() read a field that cast() was not asked to fill.
         */
        byte[] getArgTypes();        
    }
}
