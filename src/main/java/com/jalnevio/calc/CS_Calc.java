/*
 * Loads a set of namespaces from XML through CS_CalcSaxParser into a table keyed by namespace
 * name, then answers queries on them and runs their functions. Each lookup goes through
 * getNamespace, which throws CS_Exception for an unknown name, and then asks that namespace for
 * the named function. The function's definition, text, code, referenced variables or calculated
 * result is what gets returned. Only the constructors assign the table.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;
import com.jalnevio.ctrlmngr.CS_Exception;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class CS_Calc
{
	/* operators */
	public static final byte COPR_NOT = 0;
	public static final byte COPR_MINUS = 1;
	public static final byte COPR_EQ = 2;
	public static final byte COPR_LT = 3;
	public static final byte COPR_GT = 4;
	public static final byte COPR_NEQ = 5;
	public static final byte COPR_GTEQ = 6;
	public static final byte COPR_LTEQ = 7;
	public static final byte COPR_PLUS = 8;
	public static final byte COPR_MULT = 9;
	/**
	 * The codes are not contiguous: after COPR_MULT at 9 the sequence resumes at 16.
	 */
	public static final byte COPR_DIV = 16;
	public static final byte COPR_MOD = 17;
	public static final byte COPR_EXP = 18;
	public static final byte COPR_AND = 19;
	public static final byte COPR_OR  = 20;
	public static final byte COPR_XOR = 21;
	public static final byte COPR_IMP = 22;
	public static final byte COPR_BIIMP = 23;
	public static final byte COPR_ASSIGN = 24;
	public static final byte COPR_DEF = 25;

	/* types */
	public static final byte CTYPE_UNDEF = 0;
	public static final byte CTYPE_BOOL = 1;
	public static final byte CTYPE_INT = 2;
	public static final byte CTYPE_FLOAT = 3;
	public static final byte CTYPE_STRING = 4;

	/**
	 * Keeps the file name in m_model and parses the file at once, so a constructed instance
	 * already holds its namespace table.
	 */
	public CS_Calc( String fileName )
	{
		m_model = fileName;
		m_namespaces = new CS_CalcSaxParser( m_model ).parse( this );
	}
	
	/**
	 * Stream variant, in which m_model stays null because there is no file name.
	 */
	public CS_Calc( InputStream input )
	{
		m_namespaces = new CS_CalcSaxParser( input ).parse( this );
	}

	/**
	 * Looks up the namespace (CS_Exception if unknown), then the function, and evaluates it with
	 * the given control manager and arguments.
	 */
	public CS_CalcValue callFunction( CS_CtrlMngr cs, String namespace,
		          		      String function, CS_CalcValue[] args )
	{
		return getNamespace( namespace ).getFunction( function )
		                                .calculate( cs, args );
	}

	/**
	 * Copies the table keys into an array. Hashtable enumeration order is unspecified, so callers
	 * must not rely on the order of names.
	 */
	public String[] getNamespaces()
	{
		String[] result = new String[ m_namespaces.size() ];
		Enumeration keys = m_namespaces.keys();
		// The array was sized from size(), and the keys enumerate that many entries, so i stays in
		// range.
		for( int i = 0; keys.hasMoreElements(); ++i )
		{
			result[i] = (String)keys.nextElement();
		}
		return result;
	}
	
	public String[] getFunctionNames( String namespace )
	{
		return getNamespace( namespace ).getFunctionNames();
	}

	public CS_FuncDef getFunctionDefinition( String namespace, String function ) 
	{
		return getNamespace( namespace ).getFunction( function ).getDef();
	}
        
        public String functionToString( String namespace, String function )
        {
                return getNamespace( namespace )
							.getFunction( function ).toString();
        }
        
        public String functionCodeToString( String namespace, String function )
        {
                return getNamespace( namespace )
							.getFunction( function ).getCode();
        }

	public boolean hasNamespace( String namespace )
	{
		return m_namespaces.get( namespace ) != null;
	}

	/**
	 * Answers by attempting the full lookup and treating any CS_Exception it throws as absent, so
	 * an unknown namespace also yields false.
	 */
	public boolean hasFunction( String namespace, String function )
	{
		//that's not fast but who cares
		try 
		{
			getFunctionDefinition( namespace, function );
			return true;
		}
		catch ( CS_Exception ex )
			{return false;}
	}
	
	/**
	 * Delegates to the function, which reports the PM variables it references as an int array.
	 */
	public int[] getReferencedPMVars( CS_CtrlMngr cs, String namespace, 
							              String function )
	{
	     return getNamespace( namespace ).getFunction( function )
			                      .getReferencedPMVars( cs );
	}

	/**
	 * Central lookup behind the public queries other than hasNamespace and getNamespaces. It turns
	 * a missing entry into a CS_Exception that names the namespace.
	 */
	CS_Namespace getNamespace( String namespace )
	{
		CS_Namespace result = (CS_Namespace)m_namespaces.get( namespace );
		if( result == null )
		{
			throw new CS_Exception( "Invalid namespace: " + namespace );
		}
		return result;
	}

	/**
	 * Maps a namespace name to its CS_Namespace.
	 */
	private Hashtable m_namespaces;
	private String m_model;
}
