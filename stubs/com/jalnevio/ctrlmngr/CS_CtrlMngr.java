/*
 * Stand-in for the configurator's control manager. The real one is a constraint engine that the
 * library's caller hands in, and it is not rebuilt here. This one keeps a plain in-memory table
 * of variables, filled by the caller with addVar, and answers every call from that table; it
 * propagates no constraints.
 */
package com.jalnevio.ctrlmngr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CS_CtrlMngr
{
	/* the values the calc library's CtrlMngr.* constants give */
	private static final int VALUE_FORCEABLE = 0;
	private static final int VALUE_BLOCKED = 1;
	private static final int VALUE_SELECTABLE = 2;
	private static final int VALUE_USER_SELECTED = 3;
	private static final int VALUE_SYS_SELECTED = 4;
	private static final int SEL_NO_LIMIT = 268435455;
	private static final int PM_ROOT = -1;
	private static final int INT_NOT_ASSIGNED = -2147483647;
	private static final double FLOAT_NOT_ASSIGNED = -1.060150726E09;

	public CS_CtrlMngr()
	{
	}

	/**
	 * type is a VARTYPE code. For the unbounded types 4 (float) and 5 (int) each value is the lower
	 * bound of an interval, ascending. Every dotted prefix of the name becomes a product-model node.
	 */
	public int addVar( String name, int type, String[] values )
	{
		CS_Var var = new CS_Var();
		var.m_name = name;
		var.m_type = type;
		var.m_values = values;
		var.clear();
		m_var_index.put( name, new Integer( m_vars.size() ) );
		m_vars.addElement( var );
		for( int dot = name.indexOf( '.' ); dot >= 0; dot = name.indexOf( '.', dot + 1 ) )
		{
			if( !m_nodes.contains( name.substring( 0, dot ) ) )
			{
				m_nodes.addElement( name.substring( 0, dot ) );
			}
		}
		return m_vars.size() - 1;
	}

	public void setPresentation( String var, String key, String text )
	{
		var( var ).m_presentations.put( key, text );
	}

	public String getPresentation( String var, String key )
	{
		return (String)var( var ).m_presentations.get( key );
	}

	// variables and values

	public int getVarIndex( String name )
	{
		Integer index = (Integer)m_var_index.get( name );
		if( index == null )
		{
			throw new CS_Exception( "Unknown variable " + name );
		}
		return index.intValue();
	}

	public String getVarName( int var )
	{
		return var( var ).m_name;
	}

	public int getVarCount()
	{
		return m_vars.size();
	}

	public int getVarType( int var )
	{
		return var( var ).m_type;
	}

	public int getVarType( String name )
	{
		return var( name ).m_type;
	}

	public int getDomainSize( String name )
	{
		return var( name ).m_values.length;
	}

	public String getValueName( int var, int value )
	{
		CS_Var v = var( var );
		return v.m_values[ checkValue( v, value ) ];
	}

	public String getValueName( String name, int value )
	{
		return getValueName( getVarIndex( name ), value );
	}

	public int getStringIndex( String name, String value )
	{
		CS_Var v = var( name );
		for( int i = 0; i < v.m_values.length; ++i )
		{
			if( v.m_values[i].equals( value ) )
			{
				return i;
			}
		}
		throw new CS_Exception( "Unknown value " + value + " of " + name );
	}

	// selections and exclusions

	public int getSelectedValue( int var )
	{
		return var( var ).m_selected;
	}

	public int getSelectedValue( String name )
	{
		return var( name ).m_selected;
	}

	public void assignValue( String name, int value, boolean force )
	{
		select( var( name ), value, force, false );
	}

	public void disjoinValue( String name, int value, boolean force )
	{
		CS_Var v = var( name );
		v.m_excluded.put( new Integer( checkValue( v, value ) ),
		                  new Integer( force ? VALUE_BLOCKED : VALUE_FORCEABLE ) );
	}

	public int getState( String name, int value )
	{
		CS_Var v = var( name );
		if( checkValue( v, value ) == v.m_selected )
		{
			return v.m_sys ? VALUE_SYS_SELECTED : VALUE_USER_SELECTED;
		}
		Integer state = (Integer)v.m_excluded.get( new Integer( value ) );
		return state == null ? VALUE_SELECTABLE : state.intValue();
	}

	public boolean hasConflicts()
	{
		for( Enumeration en = m_vars.elements(); en.hasMoreElements(); )
		{
			CS_Var v = (CS_Var)en.nextElement();
			if( v.m_excluded.containsKey( new Integer( v.m_selected ) ) )
			{
				return true;
			}
		}
		return false;
	}

	public void removeSelection( String name, boolean user, boolean system, boolean exclusions )
	{
		CS_Var v = var( name );
		if( v.m_sys ? system : user )
		{
			v.m_selected = -1;
		}
		if( exclusions )
		{
			v.m_excluded.clear();
		}
	}

	/**
	 * Gives each variable of type 0 to 3 without a selection its first value that is not
	 * excluded, as a system selection.
	 */
	public void completeConf()
	{
		for( Enumeration en = m_vars.elements(); en.hasMoreElements(); )
		{
			CS_Var v = (CS_Var)en.nextElement();
			for( int i = 0; v.m_type <= 3 && v.m_selected == -1 && i < v.m_values.length; ++i )
			{
				if( !v.m_excluded.containsKey( new Integer( i ) ) )
				{
					select( v, i, false, true );
				}
			}
		}
	}

	public void resetConf()
	{
		for( Enumeration en = m_vars.elements(); en.hasMoreElements(); )
		{
			((CS_Var)en.nextElement()).clear();
		}
	}

	public double getSolutionCount()
	{
		double count = 1;
		for( Enumeration en = m_vars.elements(); en.hasMoreElements(); )
		{
			CS_Var v = (CS_Var)en.nextElement();
			if( v.m_type <= 3 && v.m_selected == -1 )
			{
				count *= v.m_values.length - v.m_excluded.size();
			}
		}
		return count;
	}

	public int getNoOfAssignedVars()
	{
		int count = 0;
		for( Enumeration en = m_vars.elements(); en.hasMoreElements(); )
		{
			CS_Var v = (CS_Var)en.nextElement();
			if( v.m_selected != -1 || v.m_assigned != null )
			{
				++count;
			}
		}
		return count;
	}

	// limits

	public void setMin( String name, int min, boolean force )
	{
		CS_Var v = var( name );
		v.m_min = min;
		v.m_min_forced = force;
	}

	public void setMax( String name, int max, boolean force )
	{
		CS_Var v = var( name );
		v.m_max = max;
		v.m_max_forced = force;
	}

	public int getMin( String name )
	{
		return var( name ).m_min;
	}

	public int getMax( String name )
	{
		return var( name ).m_max;
	}

	public int getForcedMin( String name )
	{
		CS_Var v = var( name );
		return v.m_min_forced ? v.m_min : 0;
	}

	public int getForcedMax( String name )
	{
		CS_Var v = var( name );
		return v.m_max_forced ? v.m_max : SEL_NO_LIMIT;
	}

	// assigned values of the unbounded and string types

	public void assignInt( String name, int value, boolean force )
	{
		CS_Var v = var( name );
		if( v.m_type == 5 )
		{
			select( v, getIntIntervalIndex( name, value ), force, false );
		}
		v.m_assigned = new Integer( value );
	}

	public void assignFloat( String name, double value, boolean force )
	{
		CS_Var v = var( name );
		if( v.m_type == 4 )
		{
			select( v, getFloatIntervalIndex( name, value ), force, false );
		}
		v.m_assigned = new Double( value );
	}

	public void assignString( String name, String value, boolean force )
	{
		var( name ).m_assigned = value;
	}

	public int getSelectedIntValue( int var )
	{
		Object value = var( var ).m_assigned;
		return value instanceof Integer ? ((Integer)value).intValue() : INT_NOT_ASSIGNED;
	}

	public int getSelectedIntValue( String name )
	{
		return getSelectedIntValue( getVarIndex( name ) );
	}

	public double getSelectedFloatValue( int var )
	{
		Object value = var( var ).m_assigned;
		return value instanceof Double ? ((Double)value).doubleValue() : FLOAT_NOT_ASSIGNED;
	}

	public double getSelectedFloatValue( String name )
	{
		return getSelectedFloatValue( getVarIndex( name ) );
	}

	public String getSelectedStringValue( int var )
	{
		Object value = var( var ).m_assigned;
		return value instanceof String ? (String)value : null;
	}

	public String getSelectedStringValue( String name )
	{
		return getSelectedStringValue( getVarIndex( name ) );
	}

	// intervals: interval i runs from value i to value i + 1, the last one to infinity

	public int getIntIntervalIndex( String name, int value )
	{
		return getFloatIntervalIndex( name, value );
	}

	public int getFloatIntervalIndex( String name, double value )
	{
		CS_Var v = var( name );
		int i = v.m_values.length - 1;
		while( i >= 0 && Double.parseDouble( v.m_values[i] ) > value )
		{
			--i;
		}
		if( i < 0 )
		{
			throw new CS_Exception( "No interval of " + name + " holds " + value );
		}
		return i;
	}

	public double getFloatIntervalLow( String name, int interval )
	{
		CS_Var v = var( name );
		return Double.parseDouble( v.m_values[ checkValue( v, interval ) ] );
	}

	public double getFloatIntervalHigh( String name, int interval )
	{
		CS_Var v = var( name );
		if( checkValue( v, interval ) == v.m_values.length - 1 )
		{
			return Double.POSITIVE_INFINITY;
		}
		return Double.parseDouble( v.m_values[ interval + 1 ] );
	}

	public int getIntIntervalLow( String name, int interval )
	{
		return (int)getFloatIntervalLow( name, interval );
	}

	/**
	 * The cast turns the last interval's infinite end into Integer.MAX_VALUE, INT_INFINITY.
	 */
	public int getIntIntervalHigh( String name, int interval )
	{
		return (int)getFloatIntervalHigh( name, interval );
	}

	// product-model nodes: the dotted prefixes of the variable names

	public int getPMNodeCount()
	{
		return m_nodes.size();
	}

	public int getPMNodeFromPath( String path )
	{
		int node = m_nodes.indexOf( path );
		if( node == -1 )
		{
			throw new CS_Exception( "Unknown node " + path );
		}
		return node;
	}

	public int getPMNodeFromVariable( String name )
	{
		return parentNode( var( name ).m_name );
	}

	public int getPMNodeParent( int node )
	{
		return parentNode( node( node ) );
	}

	public String getPMNodeName( int node )
	{
		String path = node( node );
		return path.substring( path.lastIndexOf( '.' ) + 1 );
	}

	public int getPMNodeIndex( int node )
	{
		String name = getPMNodeName( node );
		if( !name.endsWith( "]" ) )
		{
			return 0;
		}
		return Integer.parseInt( name.substring( name.lastIndexOf( '[' ) + 1, name.length() - 1 ) );
	}

	private String node( int node )
	{
		if( node < 0 || node >= m_nodes.size() )
		{
			throw new CS_Exception( "Unknown node " + node );
		}
		return (String)m_nodes.elementAt( node );
	}

	private int parentNode( String path )
	{
		int dot = path.lastIndexOf( '.' );
		return dot == -1 ? PM_ROOT : m_nodes.indexOf( path.substring( 0, dot ) );
	}

	private CS_Var var( int var )
	{
		if( var < 0 || var >= m_vars.size() )
		{
			throw new CS_Exception( "Unknown variable " + var );
		}
		return (CS_Var)m_vars.elementAt( var );
	}

	private CS_Var var( String name )
	{
		return var( getVarIndex( name ) );
	}

	private static int checkValue( CS_Var v, int value )
	{
		if( value < 0 || value >= v.m_values.length )
		{
			throw new CS_Exception( "Unknown value " + value + " of " + v.m_name );
		}
		return value;
	}

	/**
	 * Selecting an excluded value needs force.
	 */
	private static void select( CS_Var v, int value, boolean force, boolean sys )
	{
		if( v.m_excluded.containsKey( new Integer( checkValue( v, value ) ) ) && !force )
		{
			throw new CS_Exception( "Value " + v.m_values[value] + " of " + v.m_name + " is excluded" );
		}
		v.m_selected = value;
		v.m_sys = sys;
	}

	private static class CS_Var
	{
		String m_name;
		int m_type;
		String[] m_values;
		Hashtable m_presentations = new Hashtable();

		/* the configuration, which resetConf clears */
		int m_selected;
		boolean m_sys;
		Hashtable m_excluded = new Hashtable(); // value index to VALUE_BLOCKED or VALUE_FORCEABLE
		Object m_assigned;
		int m_min;
		int m_max;
		boolean m_min_forced;
		boolean m_max_forced;

		void clear()
		{
			m_selected = -1;
			m_sys = false;
			m_excluded.clear();
			m_assigned = null;
			m_min = 0;
			m_max = SEL_NO_LIMIT;
			m_min_forced = false;
			m_max_forced = false;
		}
	}

	private Vector m_vars = new Vector();
	private Hashtable m_var_index = new Hashtable(); // name to Integer index
	private Vector m_nodes = new Vector(); // node paths, in order of first appearance
}
