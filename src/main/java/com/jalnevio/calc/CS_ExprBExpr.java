/*
 * Evaluates one binary node of the calculation expression tree. Each call to calculate evaluates
 * the left child first, then the right child unless AND, OR, IMP or DEF can decide without it. It
 * then picks the result by testing the operator and both operand types in a fixed sequence of
 * checks. Both children receive the same control manager and value table, and the table is shared
 * state: an assignment writes into it, so later lookups in that table see the new value. Most
 * results carry a used-default flag that is the OR of the flags of the operands they read, and an
 * operator/type pair with no matching branch ends in a CS_Exception.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;
import com.jalnevio.ctrlmngr.CS_Exception;

import java.util.Hashtable;

/** A logical, relational, arithmetic or assignment expr with two arguments */
class CS_ExprBExpr implements CS_Expr
{
  /**
   * Operator code compared against the CS_Calc.COPR_* constants in calculate and printed through
   * oprToString in toString. Nothing checks it on construction, so an unknown code only shows up
   * as the final exception in calculate.
   */
  private byte m_opr;
  /**
   * Both children are evaluated with the same control manager and value table. For COPR_ASSIGN,
   * the left child must be a CS_ExprLVar node, or calculate throws.
   */
  private CS_Expr m_left_arg, m_right_arg;

  /**
   * Short aliases for the CS_Calc type codes, used in the have_type checks and the assignment
   * conversion rules.
   */
  private static final byte INT = CS_Calc.CTYPE_INT, FLOAT = CS_Calc.CTYPE_FLOAT,
                            STRING = CS_Calc.CTYPE_STRING, BOOL = CS_Calc.CTYPE_BOOL;
 
  /**
   * Stores the operator and children as given. Whether the operator fits the operand types is
   * decided only at evaluation time, since types are known only from the computed values.
   */
  public CS_ExprBExpr(byte p_opr, CS_Expr p_left_arg, CS_Expr p_right_arg)
  {
    m_opr = p_opr;
    m_left_arg = p_left_arg;
    m_right_arg = p_right_arg;
  }

  
  /**
   * The left side is always evaluated first. The right side is skipped only where AND, OR, IMP or
   * DEF can decide from the left. A result is marked as coming from defaults if any operand it
   * used was.
   */
  public CS_CalcValue calculate(CS_CtrlMngr p_cmgr, Hashtable p_defaults)
  {
    // The left side is evaluated before any operator is tested, so even for ASSIGN the variable's
    // current value is read. Its type then decides which conversion the assignment applies.
    CS_CalcValue lval = m_left_arg.calculate(p_cmgr, p_defaults);

    // Optimise AND, OR, IMP (apply short-cut evaluation)
    if( m_opr == CS_Calc.COPR_AND )
    {
      // Returns the left value object itself, so the result's flag is the left's alone. The right
      // side is never evaluated, which means an assignment inside it does not happen either.
      if( ! lval.m_bool_value ) return lval; // Stop if left is false

      CS_CalcValue rval = m_right_arg.calculate(p_cmgr, p_defaults);
      // Left is true here, so the result equals the right value while the flags combine. For
      // example, a true value from defaults AND a false value not from defaults gives false with
      // the flag set.
      return CS_CalcValue.createBoolValue(lval.m_bool_value && rval.m_bool_value, (lval.m_used_default || rval.m_used_default));
    }
    if( m_opr == CS_Calc.COPR_OR )
    {
      // Mirrors AND: a true left is returned unchanged, and any assignment on the right side is
      // skipped.
      if( lval.m_bool_value ) return lval;  // Stop if left is true

      CS_CalcValue rval = m_right_arg.calculate(p_cmgr, p_defaults);
      return CS_CalcValue.createBoolValue(lval.m_bool_value || rval.m_bool_value, (lval.m_used_default || rval.m_used_default));
    }
    if( m_opr == CS_Calc.COPR_IMP )
    {
      // A false premise makes the implication true whatever the right side would be. For example,
      // false IMP anything gives true, flagged only if the left used defaults.
      if( ! lval.m_bool_value ) return CS_CalcValue.createBoolValue(true, lval.m_used_default);

      CS_CalcValue rval = m_right_arg.calculate(p_cmgr, p_defaults);
      // Left is true at this point, so the result is simply the right side's truth value with both
      // flags merged.
      return CS_CalcValue.createBoolValue(!lval.m_bool_value || rval.m_bool_value, (lval.m_used_default || rval.m_used_default));
    }

    // Optimise DEF
    if( m_opr == CS_Calc.COPR_DEF )
    {
      // DEF chooses by origin, not by value. A left side computed without defaults wins even if it
      // is false or zero.
      if( ! lval.m_used_default ) return lval; // If left is not default use it

      CS_CalcValue rval = m_right_arg.calculate(p_cmgr, p_defaults); // Otherwise use right 
      // Changes the right value in place; a variable on the right hands out a copy, so the value
      // stored in the value table keeps its own flag.
      rval.m_used_default = true;
      // On this path the result is always flagged as default, even if the right side used none. So
      // in (a DEF b) DEF c, a defaulted a makes the inner node return b flagged, and the outer
      // node then falls back to c.
      return rval;
    }

    // Every remaining operator needs both sides, so the right child is always evaluated from here
    // on.
    CS_CalcValue rval = m_right_arg.calculate(p_cmgr, p_defaults);

    // Logical operators XOR, BIIMP: bool - bool
    if( ( m_opr == CS_Calc.COPR_XOR ) && have_type(lval, rval, BOOL) )
      return CS_CalcValue.createBoolValue((lval.m_bool_value ^ rval.m_bool_value), (lval.m_used_default || rval.m_used_default));

    // BIIMP is true when both sides agree, so false BIIMP false gives true.
    if( ( m_opr == CS_Calc.COPR_BIIMP ) && have_type(lval, rval, BOOL) ) 
      return CS_CalcValue.createBoolValue((lval.m_bool_value == rval.m_bool_value), (lval.m_used_default || rval.m_used_default));

    // Assignment: left is LVar
    if( ( m_opr == CS_Calc.COPR_ASSIGN) )
    {
      // The test is on the expression node, not the value. Only a plain variable node can be
      // assigned, because its name is the key written into the value table.
      if( m_left_arg instanceof CS_ExprLVar )
      {
    	CS_CalcValue assignval = null;
    	// The assigned value takes the right side's flag only; the variable's old flag is dropped.
    	// With equal types, the right value object itself goes into the table.
    	if (lval.m_type == rval.m_type) assignval = rval; // Do not change type if possible
    	else if ((lval.m_type == INT) && (rval.m_type == FLOAT))
    	{
      	  // Java's double-to-int cast truncates toward zero. For example, assigning 3.7 to an int
      	  // variable stores 3, and -3.7 stores -3, so the variable keeps its int type.
      	  assignval = CS_CalcValue.createIntValue((int)rval.m_float_value, rval.m_used_default); // Cast back to the left hand side type
    	}
    	else if ((lval.m_type == FLOAT) && (rval.m_type == INT))
    	{
          // An int assigned to a float variable is widened. For example, 2 is stored as 2.0.
          assignval = CS_CalcValue.createFloatValue(rval.m_int_value, rval.m_used_default); // Cast back to the left hand side type
    	}
    	// Null means the types were neither equal nor an int/float pair, for example a string
    	// assigned to an int variable, and that ends in the type error below.
    	if( assignval != null )
        {
          // Later lookups of this name in the same table see the new value. Returning a copy lets an
          // assignment be used inside a larger expression that may change the result's flag.
          p_defaults.put(((CS_ExprLVar) m_left_arg).getName(), assignval);
          return assignval.copy();
        }
        else throw new CS_Exception("Type Error: assignment left hand side type: " + CS_CalcSaxParser.typeToString(lval.m_type) + ", right hand side type: " + CS_CalcSaxParser.typeToString(rval.m_type));
      }
      else throw new CS_Exception("Error: left hand side of assignment is " + m_left_arg.getClass() + " must be CS_ExprLVar");
    }

    // EQ - Relational operators: int - int
    if( ( m_opr == CS_Calc.COPR_EQ) && have_type(lval, rval, INT) )
      return CS_CalcValue.createBoolValue((lval.m_int_value == rval.m_int_value), (lval.m_used_default || rval.m_used_default));

    // Relational operators: float - float
    if( ( m_opr == CS_Calc.COPR_EQ) && have_type(lval, rval, FLOAT)  )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_eq(lval.m_float_value, rval.m_float_value), (lval.m_used_default || rval.m_used_default));

    // Relational operators: bool - bool, string - string
    if( ( m_opr == CS_Calc.COPR_EQ) && have_type(lval, rval, BOOL) )
      return CS_CalcValue.createBoolValue((lval.m_bool_value == rval.m_bool_value), (lval.m_used_default || rval.m_used_default));
    // Strings compare by content through equals, not by reference.
    if( ( m_opr == CS_Calc.COPR_EQ) && have_type(lval, rval, STRING) )
      return CS_CalcValue.createBoolValue(lval.m_string_value.equals(rval.m_string_value), (lval.m_used_default || rval.m_used_default));

    // Relational operators: int - float
    if( ( m_opr == CS_Calc.COPR_EQ) && (lval.m_type == INT) && (rval.m_type == FLOAT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_eq(lval.m_int_value, rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    // Mixed int/float comparisons have a branch for each operand order. Like the float-float
    // branch, they use the CS_CalcValue f_* helpers instead of the plain Java operators used for
    // int-int.
    if( ( m_opr == CS_Calc.COPR_EQ) && (lval.m_type == FLOAT) && (rval.m_type == INT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_eq(lval.m_float_value, rval.m_int_value), (lval.m_used_default || rval.m_used_default));


    // NEQ
    if( ( m_opr == CS_Calc.COPR_NEQ) && have_type(lval, rval, INT) ) // int - int
      return CS_CalcValue.createBoolValue((lval.m_int_value != rval.m_int_value), (lval.m_used_default || rval.m_used_default));
    // NEQ follows the same layout as EQ, using f_neq for any float operand and negated equals for
    // strings.
    if( ( m_opr == CS_Calc.COPR_NEQ) && have_type(lval, rval, FLOAT) ) // Relational operators: float - float
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_neq(lval.m_float_value, rval.m_float_value), (lval.m_used_default || rval.m_used_default));

    // Relational operators: bool - bool, string - string
    if( ( m_opr == CS_Calc.COPR_NEQ) && have_type(lval, rval, BOOL) )
      return CS_CalcValue.createBoolValue((lval.m_bool_value != rval.m_bool_value), (lval.m_used_default || rval.m_used_default));
    // String inequality is the negation of content equality, so "a" and "a" give false.
    if( ( m_opr == CS_Calc.COPR_NEQ) && have_type(lval, rval, STRING) )
      return CS_CalcValue.createBoolValue(! lval.m_string_value.equals(rval.m_string_value), (lval.m_used_default || rval.m_used_default));

    // Relational operators: int - float
    if( ( m_opr == CS_Calc.COPR_NEQ) && (lval.m_type == INT) && (rval.m_type == FLOAT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_neq(lval.m_int_value, rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_NEQ) && (lval.m_type == FLOAT) && (rval.m_type == INT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_neq(lval.m_float_value, rval.m_int_value), (lval.m_used_default || rval.m_used_default));

    // LT
    if( ( m_opr == CS_Calc.COPR_LT) && have_type(lval, rval, INT) )
      return CS_CalcValue.createBoolValue((lval.m_int_value < rval.m_int_value), (lval.m_used_default || rval.m_used_default));
    // LT, LTEQ, GT and GTEQ have only numeric branches. Comparing two strings or two bools with
    // them falls through to the invalid-operator exception.
    if( ( m_opr == CS_Calc.COPR_LT) && have_type(lval, rval, FLOAT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_lt(lval.m_float_value, rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_LT) && (lval.m_type == INT) && (rval.m_type == FLOAT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_lt(lval.m_int_value, rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_LT) && (lval.m_type == FLOAT) && (rval.m_type == INT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_lt(lval.m_float_value, rval.m_int_value), (lval.m_used_default || rval.m_used_default));

    // LTEQ
    if( ( m_opr == CS_Calc.COPR_LTEQ) && have_type(lval, rval, INT) )
      return CS_CalcValue.createBoolValue((lval.m_int_value <= rval.m_int_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_LTEQ) && have_type(lval, rval, FLOAT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_leq(lval.m_float_value, rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_LTEQ) && (lval.m_type == INT) && (rval.m_type == FLOAT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_leq(lval.m_int_value, rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_LTEQ) && (lval.m_type == FLOAT) && (rval.m_type == INT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_leq(lval.m_float_value, rval.m_int_value), (lval.m_used_default || rval.m_used_default));

    // GT
    if( ( m_opr == CS_Calc.COPR_GT) && have_type(lval, rval, INT) )
      return CS_CalcValue.createBoolValue((lval.m_int_value > rval.m_int_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_GT) && have_type(lval, rval, FLOAT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_gt(lval.m_float_value, rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_GT) && (lval.m_type == INT) && (rval.m_type == FLOAT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_gt(lval.m_int_value, rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_GT) && (lval.m_type == FLOAT) && (rval.m_type == INT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_gt(lval.m_float_value, rval.m_int_value), (lval.m_used_default || rval.m_used_default));

    // GTEQ
    if( ( m_opr == CS_Calc.COPR_GTEQ) && have_type(lval, rval, INT) )
      return CS_CalcValue.createBoolValue((lval.m_int_value >= rval.m_int_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_GTEQ) && have_type(lval, rval, FLOAT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_geq(lval.m_float_value, rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_GTEQ) && (lval.m_type == INT) && (rval.m_type == FLOAT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_geq(lval.m_int_value, rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_GTEQ) && (lval.m_type == FLOAT) && (rval.m_type == INT) )
      return CS_CalcValue.createBoolValue(CS_CalcValue.f_geq(lval.m_float_value, rval.m_int_value), (lval.m_used_default || rval.m_used_default));

    // Arithmetic operators: PLUS, also string concatenation
    if( ( m_opr == CS_Calc.COPR_PLUS) && have_type(lval, rval, STRING) )
      return CS_CalcValue.createStringValue(lval.m_string_value+rval.m_string_value, (lval.m_used_default || rval.m_used_default));

    // Int addition uses Java int arithmetic and wraps on overflow. For example, 2147483647 + 1
    // gives -2147483648.
    if( ( m_opr == CS_Calc.COPR_PLUS) && have_type(lval, rval, INT) )
      return CS_CalcValue.createIntValue((lval.m_int_value + rval.m_int_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_PLUS) && have_type(lval, rval, FLOAT) )
      return CS_CalcValue.createFloatValue((lval.m_float_value + rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    // Any float operand makes the result float. For example, 2 + 0.5 gives 2.5.
    if( ( m_opr == CS_Calc.COPR_PLUS) && (lval.m_type == INT) && (rval.m_type == FLOAT) )
      return CS_CalcValue.createFloatValue((lval.m_int_value + rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_PLUS) && (lval.m_type == FLOAT) && (rval.m_type == INT) )
      return CS_CalcValue.createFloatValue((lval.m_float_value + rval.m_int_value), (lval.m_used_default || rval.m_used_default));

    // MINUS
    if( ( m_opr == CS_Calc.COPR_MINUS) && have_type(lval, rval, INT) )
      return CS_CalcValue.createIntValue((lval.m_int_value - rval.m_int_value), (lval.m_used_default || rval.m_used_default));
    // Subtraction follows the same type rules as PLUS, but strings have no MINUS branch.
    if( ( m_opr == CS_Calc.COPR_MINUS) && have_type(lval, rval, FLOAT) )
      return CS_CalcValue.createFloatValue((lval.m_float_value - rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_MINUS) && (lval.m_type == INT) && (rval.m_type == FLOAT) )
      return CS_CalcValue.createFloatValue((lval.m_int_value - rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_MINUS) && (lval.m_type == FLOAT) && (rval.m_type == INT) )
      return CS_CalcValue.createFloatValue((lval.m_float_value - rval.m_int_value), (lval.m_used_default || rval.m_used_default));

    // MULT
    if( ( m_opr == CS_Calc.COPR_MULT) && have_type(lval, rval, INT) )
      return CS_CalcValue.createIntValue(lval.m_int_value * rval.m_int_value, (lval.m_used_default || rval.m_used_default));
    // Int multiplication wraps like addition. For example, 65536 * 65536 gives 0 in int
    // arithmetic.
    if( ( m_opr == CS_Calc.COPR_MULT) && have_type(lval, rval, FLOAT) )
      return CS_CalcValue.createFloatValue(lval.m_float_value * rval.m_float_value, (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_MULT) && (lval.m_type == INT) && (rval.m_type == FLOAT) )
      return CS_CalcValue.createFloatValue(lval.m_int_value * rval.m_float_value, (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_MULT) && (lval.m_type == FLOAT) && (rval.m_type == INT) )
      return CS_CalcValue.createFloatValue(lval.m_float_value * rval.m_int_value, (lval.m_used_default || rval.m_used_default));

    // DIV
    if( ( m_opr == CS_Calc.COPR_DIV) && have_type(lval, rval, INT) )
      return CS_CalcValue.createIntValue(lval.m_int_value / rval.m_int_value, (lval.m_used_default || rval.m_used_default));
    // The int-int branch above truncates (7 / 2 gives 3), and Java throws ArithmeticException
    // there on a zero divisor. Float division by zero instead yields infinity or NaN.
    if( ( m_opr == CS_Calc.COPR_DIV) && have_type(lval, rval, FLOAT) )
      return CS_CalcValue.createFloatValue(lval.m_float_value / rval.m_float_value, (lval.m_used_default || rval.m_used_default));
    // A mixed pair divides in double. For example, 7 / 2.0 gives 3.5.
    if( ( m_opr == CS_Calc.COPR_DIV) && (lval.m_type == INT) && (rval.m_type == FLOAT) )
      return CS_CalcValue.createFloatValue((lval.m_int_value / rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_DIV) && (lval.m_type == FLOAT) && (rval.m_type == INT) )
      return CS_CalcValue.createFloatValue(lval.m_float_value / rval.m_int_value, (lval.m_used_default || rval.m_used_default));

    // MOD
    if( ( m_opr == CS_Calc.COPR_MOD) && have_type(lval, rval, INT) )
      return CS_CalcValue.createIntValue(lval.m_int_value % rval.m_int_value, (lval.m_used_default || rval.m_used_default));

    // EXP
    if( ( m_opr == CS_Calc.COPR_EXP) && have_type(lval, rval, INT) )
      return CS_CalcValue.createIntValue((int)Math.pow(lval.m_int_value,rval.m_int_value), (lval.m_used_default || rval.m_used_default));
    // The int-int branch above computes in double and casts back to int. For example, 2 EXP 10
    // gives 1024, while 2 EXP -1 gives 0.5 and then 0. MOD has only an int-int branch, so 7.0 MOD
    // 2 ends in the exception below.
    if( ( m_opr == CS_Calc.COPR_EXP) && have_type(lval, rval, FLOAT) )
      return CS_CalcValue.createFloatValue(Math.pow(lval.m_float_value,rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_EXP) && (lval.m_type == INT) && (rval.m_type == FLOAT) )
      return CS_CalcValue.createFloatValue(Math.pow(lval.m_int_value,rval.m_float_value), (lval.m_used_default || rval.m_used_default));
    if( ( m_opr == CS_Calc.COPR_EXP) && (lval.m_type == FLOAT) && (rval.m_type == INT) )
      return CS_CalcValue.createFloatValue(Math.pow(lval.m_float_value,rval.m_int_value), (lval.m_used_default || rval.m_used_default));

    // Reached by any operator and type pair that no branch matched, for example bool PLUS bool or
    // XOR on ints, and by operator codes that are not handled at all.
    throw new CS_Exception("Error: Invalid Operator " + m_opr);
  }

  /**
   * This node does no work of its own here. It passes the call to the left child, then the right
   * child, in evaluation order.
   */
  public void insertPMVars(CS_CtrlMngr p_cmgr, Hashtable p_defaults)
  {
    m_left_arg.insertPMVars(p_cmgr, p_defaults);
    m_right_arg.insertPMVars(p_cmgr, p_defaults);
  }

  /**
   * True only when both operands have exactly the given type. A mixed int/float pair fails, so
   * those cases need their own branches.
   */
  private boolean have_type(CS_CalcValue p_left, CS_CalcValue p_right, byte p_type)
  {
     return (p_left.m_type == p_type) && (p_right.m_type == p_type);
  }

  private boolean are_digits(CS_CalcValue p_left, CS_CalcValue p_right)
  {
    return (p_left.m_type == INT || p_left.m_type == FLOAT) && (p_right.m_type == INT || p_right.m_type == FLOAT);
  }

  public String toString()
  {
    // Wraps each binary node in spaced parentheses, so a nested tree prints with its grouping
    // visible and no precedence rules are needed to read it back.
    return "( " + m_left_arg.toString() + " " + CS_CalcSaxParser.oprToString(m_opr) + " " + m_right_arg.toString() + " )";
  }
}
