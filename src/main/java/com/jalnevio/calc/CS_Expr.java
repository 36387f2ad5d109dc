/*
 * Contract for expression nodes: evaluate against a control manager and a variable table, and
 * record the PM variables an expression references into a table.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;

import java.util.Hashtable;

interface CS_Expr
{
	CS_CalcValue calculate( CS_CtrlMngr cs, Hashtable vars );

	void insertPMVars( CS_CtrlMngr cs, Hashtable vars );
	
	String toString();
}
