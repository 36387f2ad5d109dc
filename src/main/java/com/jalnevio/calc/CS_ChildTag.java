/*
 * Describes one expected child element by its tag name and a multiplicity state: required once,
 * optional, one or more, or any number.
 */
package com.jalnevio.calc;

class CS_ChildTag
{
	public static final byte TAG_MUST_BE = 0;
	public static final byte TAG_OPTIONAL = 1;
	public static final byte TAG_ONE_OR_MORE = 2;
	public static final byte TAG_MANY = 3;
	
	CS_ChildTag( String tag, byte state )
	{
		m_tag = tag;
		m_state = state;
	}

	String m_tag;
	byte m_state;
}
