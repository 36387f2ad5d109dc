/*
 * Groups functions under a name and looks them up by function name. addFunction keys by the
 * function's own name, so adding a function whose name already exists replaces the earlier one.
 * getFunction throws an exception naming both the function and the namespace instead of returning
 * null.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_Exception;

import java.util.Enumeration;
import java.util.Hashtable;

class CS_Namespace
{
      // ===========================================================================
      // Fields
      // ===========================================================================
      private Hashtable m_functions = new Hashtable(); // Map<String,CS_Func>
      private String    m_name;

      // ===========================================================================
      // Constructors
      // ===========================================================================
      public CS_Namespace( String name ){
            m_name = name;
      }

      // ===========================================================================
      // Methods
      // ===========================================================================
      public void     addFunction( CS_Func func ){
      	m_functions.put( func.getName(), func );
      }
      public CS_Func[] getFunctions(){
      	// Both array builders size from the map and then fill in Hashtable enumeration order,
      	// which is not defined, so the name and function arrays need not line up by position.
      	CS_Func[] lst = new CS_Func[m_functions.size()];
        int i=0;
        for( Enumeration en=m_functions.elements(); en.hasMoreElements(); )
        	lst[i++] = (CS_Func)en.nextElement();
    	return lst;
      }
      
      public String[] getFunctionNames(){
            String[] list = new String[m_functions.size()];

            int i=0;
            for( Enumeration en=m_functions.keys(); en.hasMoreElements(); )
                  list[i++] = (String)en.nextElement();

            return list;
      }

      public CS_Func   getFunction( String name ){
            CS_Func res = (CS_Func)m_functions.get(name);
            if( res == null )
                  throw new CS_Exception("Invalid function " + name +
                                         " in namespace " + m_name);
            return res;
      }
      public String         getName(){
      	return m_name;
      }
}
