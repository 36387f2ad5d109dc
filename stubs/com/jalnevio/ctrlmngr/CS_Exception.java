/*
 * Stand-in for the control manager's exception, which comes with the configurator and is not
 * part of this library: an unchecked exception carrying a message.
 */
package com.jalnevio.ctrlmngr;

public class CS_Exception extends RuntimeException
{
	public CS_Exception( String msg )
	{
		super( msg );
	}
}
