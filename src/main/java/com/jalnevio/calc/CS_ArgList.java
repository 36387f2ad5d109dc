/*
 * Read-only view over a Vector of arguments that exposes only its size and its elements by index.
 */
package com.jalnevio.calc;

import java.util.Vector;

public class CS_ArgList
{
	public int size()
	{
		return m_list.size();
	}

	public Object get( int i )
	{
		return m_list.elementAt( i );
	}

	CS_ArgList( Vector list )
	{
		m_list = list;
	}

	Vector m_list;
}
