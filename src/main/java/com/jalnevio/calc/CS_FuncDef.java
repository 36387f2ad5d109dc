/*
 * Exposes a function's return type and its argument names and types by position, without the body.
 * The argument vector is the one the owning function holds, so valid positions run from 0 to
 * getNumArgs() minus 1; a larger index makes the Vector lookup throw.
 */
package com.jalnevio.calc;

import java.util.Vector;

public
class CS_FuncDef
{
      // ===========================================================================
      // Fields
      // ===========================================================================
      byte m_type;
      /**
       * Elements are CS_FuncLVar.
       */
      Vector m_args;

      // ===========================================================================
      // Constructors
      // ===========================================================================
      CS_FuncDef( byte type, Vector args ){
            m_type = type;
            m_args = args;
      }

      // ===========================================================================
      // Interface method
      // ===========================================================================
      public byte getReturnType(){
            return m_type;
      }

      public int getNumArgs(){
            return m_args.size();
      }

      public String getArgName(int i){
            return ((CS_FuncLVar)m_args.elementAt(i)).m_name;
      }

      public byte getArgType(int i){
            return ((CS_FuncLVar)m_args.elementAt(i)).m_type;
      }
}
