/*
 * Holds one calculator value as a tagged union. m_type selects which of the bool, int, float or
 * string fields is meaningful, and m_used_default travels alongside as a flag chosen by whoever
 * creates the value. cast widens int to float and otherwise requires matching types. The f_*
 * helpers compare doubles with a tolerance of EPS. equals uses that tolerance only when an int is
 * compared with a float.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_Exception;

public class CS_CalcValue
{
	/**
	 * Tolerant equality: 1.0 and 1.0000005 differ by 5e-7, which is below EPS, so they count as
	 * equal.
	 */
	static boolean f_eq( double a, double b )
	{ return Math.abs(a - b) < EPS; }
	
	static boolean f_neq( double a, double b )
	{ return !f_eq( a, b ); }

	/**
	 * Needs a margin: a must be more than EPS below b. For example, 1.0 is not less than
	 * 1.0000005.
	 */
	static boolean f_lt( double a, double b )
	{ return a + EPS < b;  }
	
	/**
	 * Plain a < b or tolerant equality. Unlike f_lt there is no margin, so any smaller a counts.
	 */
	static boolean f_leq( double a, double b )
	{ return a < b || f_eq( a, b ); }

	static boolean f_gt( double a, double b )
	{ return a > b + EPS; }
	
	static boolean f_geq( double a, double b )
	{ return a > b || f_eq( a, b ); }


	public CS_CalcValue( boolean used_default )
	{ 
		m_type = CS_Calc.CTYPE_UNDEF;
		m_used_default = used_default;
	}
	
	public CS_CalcValue( boolean value, boolean used_default )
	{ 
		m_type = CS_Calc.CTYPE_BOOL;
		m_bool_value = value;
		m_used_default = used_default;
	}
	
	public CS_CalcValue( int value, boolean used_default )
	{ 
		m_type = CS_Calc.CTYPE_INT;
		m_int_value = value;
		m_used_default = used_default;
	}

	public CS_CalcValue( double value, boolean used_default )
	{ 
		m_type = CS_Calc.CTYPE_FLOAT;
		m_float_value = value;
		m_used_default = used_default;
	}
	
	/**
	 * A null string is stored as the empty string, so string values built here never hold null.
	 */
	public CS_CalcValue( String value, boolean used_default )
	{ 
		m_type = CS_Calc.CTYPE_STRING;
		m_string_value = (value == null) ? "" : value;
		m_used_default = used_default;
	}
	
	public static CS_CalcValue createUndefValue( boolean used_default )
	{
		return new CS_CalcValue( used_default );
	}
	
	public static CS_CalcValue createIntValue( int i )
	{
		return createIntValue( i, false );
	}

	public static CS_CalcValue createIntValue( int i, boolean used_default )
	{
		return new CS_CalcValue( i, used_default );
	}

	public static CS_CalcValue createFloatValue( double i )
	{
		return createFloatValue( i, false );
	}

	public static CS_CalcValue createFloatValue( double i, boolean used_default )
	{
		return new CS_CalcValue( i, used_default );
	}

	public static CS_CalcValue createStringValue( String i )
	{
		return createStringValue( i, false );
	}

	public static CS_CalcValue createStringValue( String i, boolean used_default )
	{
		return new CS_CalcValue( i, used_default );
	}

	public static CS_CalcValue createBoolValue( boolean i )
	{
		return createBoolValue( i, false );
	}

	public static CS_CalcValue createBoolValue( boolean i, boolean used_default )
	{
		return new CS_CalcValue( i, used_default );
	}

	/**
	 * The same type compares payloads exactly, with floats compared by == rather than EPS. An int
	 * against a float uses f_eq, so 2 and 2.0000001 are equal. Any other mix is false. Two UNDEF
	 * values reach the default branch and throw CS_Exception.
	 */
	public boolean equals( Object o )
	{
		if( o == null )
			return false;
		if( !( o instanceof CS_CalcValue ) )
			return false;
		
		CS_CalcValue other = (CS_CalcValue)o;
		if( m_type == other.m_type )
		{
			switch( m_type )
			{
			case CS_Calc.CTYPE_BOOL:
				return m_bool_value == other.m_bool_value;
			case CS_Calc.CTYPE_INT:
				return m_int_value == other.m_int_value;
			case CS_Calc.CTYPE_FLOAT:
				return m_float_value == other.m_float_value;
			case CS_Calc.CTYPE_STRING:
				return m_string_value.equals( other.m_string_value );
			default:
				throw new CS_Exception( "Invalid type " + m_type );
			}
		}
		if( m_type == CS_Calc.CTYPE_INT && 
		    other.m_type == CS_Calc.CTYPE_FLOAT )
		{
			return f_eq( m_int_value, other.m_float_value );
		}
		if( m_type == CS_Calc.CTYPE_FLOAT && 
		    other.m_type == CS_Calc.CTYPE_INT )
		{
			return f_eq( m_float_value, other.m_int_value );
		}
		return false;
	}
	
	/**
	 * Returns this unchanged when the types already match, so the result may be shared. An int
	 * becomes a new float that keeps the default flag. Every other conversion, float to int
	 * included, throws CS_Exception.
	 */
	public CS_CalcValue cast( byte type )
	{
		if( m_type == type )
		{
			return this;
		}
		else if( m_type == CS_Calc.CTYPE_INT && type == CS_Calc.CTYPE_FLOAT )
		{
			return createFloatValue( m_int_value, m_used_default );
		}
		else
		{
			throw new CS_Exception( "Cannot cast type "+
			      CS_CalcSaxParser.typeToString( m_type ) +
					" to type " + CS_CalcSaxParser.typeToString( type ) );
		}
	}

	/**
	 * A new value with the same type, content and default flag, for callers that change a
	 * result's m_used_default in place.
	 */
	CS_CalcValue copy()
	{
		// Starts from an UNDEF value carrying the flag, then overwrites the type and every payload
		// field.
		CS_CalcValue value = createUndefValue( m_used_default );
		value.m_type = m_type;
		value.m_bool_value = m_bool_value;
		value.m_int_value = m_int_value;
		value.m_float_value = m_float_value;
		value.m_string_value = m_string_value;
		return value;
	}

	/**
	 * UNDEF, or any type not listed, prints the text Invalid type instead of throwing.
	 */
	public String toString()
	{	
		switch( m_type )
		{
		case CS_Calc.CTYPE_BOOL:
			return m_bool_value + "";
		case CS_Calc.CTYPE_INT:
			return m_int_value + "";
		case CS_Calc.CTYPE_FLOAT:
			return m_float_value + "";
		case CS_Calc.CTYPE_STRING:
			return m_string_value;
		default:
			return "Invalid type";
		} 
	}

	/**
	 * These fields are public and mutable, so any holder can change a value in place. Use copy to
	 * get an independent instance.
	 */
	public byte m_type;
	public boolean m_bool_value;
	public int m_int_value;
	public double m_float_value;
	public String m_string_value;
	public boolean m_used_default;

	/**
	 * The shared tolerance for all f_* comparisons.
	 */
	private static final double EPS = 1.0e-6;
}
