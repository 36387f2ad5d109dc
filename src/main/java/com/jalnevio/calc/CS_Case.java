/*
 * Pairs an expression with a Vector of statements, both stored exactly as given.
 */
package com.jalnevio.calc;

import java.util.Vector;

public class CS_Case
{
	public CS_Case( CS_Expr expr, Vector stmts )
	{
		m_expr = expr;
		m_stmts = stmts;
	}

	CS_Expr m_expr;
	Vector m_stmts;
}
