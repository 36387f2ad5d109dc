/*
 * Holds a name, a type code and an initial-value expression; serves both as a function argument
 * and as a local variable definition, rendered as a typed assignment.
 */
package com.jalnevio.calc;

class CS_FuncLVar
{
      public String m_name;
      public byte m_type;
      public CS_Expr m_initial_value;

      public CS_FuncLVar( String n, byte t, CS_Expr initial_value ){
            m_name = n;
            m_type = t;
            m_initial_value = initial_value;
      }

      public String toString(){
            return CS_CalcSaxParser.typeToString(m_type) + " " +
                    m_name + " := " + m_initial_value.toString() + ";";
      }
}
