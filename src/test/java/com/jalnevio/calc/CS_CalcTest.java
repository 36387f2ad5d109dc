/*
 * JUnit 4 tests that load src/test/resources/model.xml from the classpath before each test and run
 * the library against a CS_CtrlMngr filled with four variables. They cover loading from a path and
 * from a stream, parse errors that name a tag and a line, text the SAX parser delivers in pieces,
 * inspecting and printing functions, running every kind of statement, rejecting bad calls, reading
 * configurator variables with defaults, built-in functions and listing the variables a function
 * reads. Errors are checked through assertError, which matches part of the CS_Exception message.
 */
package com.jalnevio.calc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnevio.ctrlmngr.CS_CtrlMngr;
import com.jalnevio.ctrlmngr.CS_Exception;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the jobs of the library on src/test/resources/model.xml, with the control manager's
 * stand-in as the caller's engine.
 */
public class CS_CalcTest
{
	private CS_Calc m_calc;
	private CS_CtrlMngr m_mngr;

	/**
	 * A new model and a new manager for each test, so selections and exclusions made by one test
	 * do not leak into the next. car.seats has type 5, whose values are interval lower bounds: 2,
	 * 4 and 7. Only wheel index 1 exists.
	 */
	@Before
	public void setUp() throws Exception
	{
		m_calc = new CS_Calc( getClass().getResourceAsStream( "/model.xml" ) );
		m_mngr = new CS_CtrlMngr();
		m_mngr.addVar( "car.color", 2, new String[] { "blue", "red" } );
		m_mngr.addVar( "car.sunroof", 1, new String[] { "false", "true" } );
		m_mngr.addVar( "car.seats", 5, new String[] { "2", "4", "7" } );
		m_mngr.addVar( "car.wheel[1].size", 2, new String[] { "15", "16" } );
	}

	private CS_CalcValue call( String ns, String function, CS_CalcValue[] args )
	{
		return m_calc.callFunction( m_mngr, ns, function, args );
	}

	private static CS_CalcValue[] args( int i )
	{
		return new CS_CalcValue[] { CS_CalcValue.createIntValue( i ) };
	}

	/**
	 * Passes only on a CS_Exception whose message contains expected. fail() throws an
	 * AssertionError, which this catch does not take, and other exception types also escape and
	 * fail the test.
	 */
	private static void assertError( String expected, Runnable run )
	{
		try
		{
			run.run();
			fail( "expected " + expected );
		}
		catch( CS_Exception e )
		{
			assertTrue( e.getMessage(), e.getMessage().contains( expected ) );
		}
	}

	private static void assertParseError( String expected, String model )
	{
		// Parses from bytes, which exercises the stream constructor.
		assertError( expected, () -> new CS_Calc( new ByteArrayInputStream( model.getBytes() ) ) );
	}

	@Test
	public void loadsFromFileAndSkipsUnknownTags() throws Exception
	{
		// Loads by file path, which exercises the constructor that turns the path into a URI.
		CS_Calc calc = new CS_Calc( new File( getClass().getResource( "/model.xml" ).toURI() ).getPath() );
		String[] names = calc.getNamespaces();
		Arrays.sort( names );
		assertArrayEquals( new String[] { "Bad", "Conf", "Math" }, names );
		assertEquals( 6, calc.callFunction( m_mngr, "Math", "fact", args( 3 ) ).m_int_value );
	}

	@Test
	public void parseErrorsNameTagAndLine()
	{
		String head = "<calc><namespace name='a'><function name='f' type='int'>";
		String tail = "</function></namespace></calc>";
		assertParseError( "tag <int> in line 3: value must be a natural number",
		                  "<calc>\n<namespace name='a'>\n<function name='f' type='int'><body><return><int value='x'/></return></body>" + tail );
		assertParseError( "tag <return> in line 1: Child 1 must be an expression",
		                  head + "<body><return><break/></return></body>" + tail );
		// An index holds an expression but is not one, so it cannot stand as the returned value.
		assertParseError( "tag <return> in line 1: Child 1 must be an expression",
		                  head + "<body><return><index><int value='1'/></index></return></body>" + tail );
		assertParseError( "tag <while> in line 1: Found 1 children",
		                  head + "<body><while><bool value='true'/></while></body>" + tail );
		assertParseError( "tag <function> in line 1: Missing expected child body", head + tail );
		assertParseError( "tag <function> in line 1: Invalid type long",
		                  "<calc><namespace name='a'><function name='f' type='long'><body/>" + tail );
		assertParseError( "tag <bexpr> in line 1: Invalid operator minus2",
		                  head + "<body><return><bexpr opr='minus2'><int value='1'/><int value='1'/></bexpr></return></body>" + tail );
		assertParseError( "tag <lvar> in line 1: No attribute name", head + "<body><return><lvar/></return></body>" + tail );
		// The root is a namespace, so parse's Hashtable check rejects it.
		assertParseError( "the root tag must be <calc>", "<namespace name='a'/>" );
		// Unclosed XML: the SAX error text comes back wrapped.
		assertParseError( "XML document structures must start and end", head );
		// The missing file surfaces during parsing, inside the wrapped message.
		assertError( "FileNotFoundException", () -> new CS_Calc( "no/such/model.xml" ) );
	}

	@Test
	public void readsTextThatTheParserSplits()
	{
		// The entity reference is a point where the SAX parser may split the text into several
		// character calls; the collected pieces must join to R&D. The call passes null for a
		// function with no arguments.
		CS_Calc calc = new CS_Calc( new ByteArrayInputStream( ( "<calc><namespace name='a'>" +
			"<function name='f' type='string'><body><return><string>R&amp;D</string></return></body>" +
			"</function></namespace></calc>" ).getBytes() ) );
		assertEquals( "R&D", calc.callFunction( m_mngr, "a", "f", null ).m_string_value );
	}

	@Test
	public void inspectsTheModel()
	{
		assertTrue( m_calc.hasNamespace( "Conf" ) );
		assertFalse( m_calc.hasNamespace( "Skipped" ) );
		String[] names = m_calc.getFunctionNames( "Math" );
		Arrays.sort( names );
		assertArrayEquals( new String[] { "fact", "loops", "sign" }, names );
		assertTrue( m_calc.hasFunction( "Math", "sign" ) );
		assertFalse( m_calc.hasFunction( "Math", "cos" ) );
		assertFalse( m_calc.hasFunction( "Trig", "sign" ) );
		CS_FuncDef def = m_calc.getFunctionDefinition( "Math", "sign" );
		assertEquals( CS_Calc.CTYPE_STRING, def.getReturnType() );
		assertEquals( 1, def.getNumArgs() );
		assertEquals( "x", def.getArgName( 0 ) );
		assertEquals( CS_Calc.CTYPE_FLOAT, def.getArgType( 0 ) );
	}

	@Test
	public void printsFunctions()
	{
		// The expected printout: two-space indentation and parentheses around each binary
		// expression.
		String code = "{\n" +
		              "  if ( ( x < 0.0 ) )\n" +
		              "  return \"neg\";\n" +
		              "  else\n" +
		              "  return ( ( x == 0 ) ? \"zero\" : \"pos\" );\n" +
		              "}\n";
		assertEquals( code, m_calc.functionCodeToString( "Math", "sign" ) );
		assertEquals( "string sign( float x )\n" + code, m_calc.functionToString( "Math", "sign" ) );
		assertTrue( m_calc.functionToString( "Math", "fact" ).startsWith(
			"int fact( int n )\n{\n  int r := 1;\n  while ( ( n > 1 ) )\n  {\n    ( r := ( r * n ) );\n" ) );
	}

	@Test
	public void callsFunctionsThroughEveryStatement()
	{
		assertEquals( 120, call( "Math", "fact", args( 5 ) ).m_int_value );
		// do, for with absent parts and a break, a switch falling through to a break
		assertEquals( 311, call( "Math", "loops", args( 1 ) ).m_int_value );
		assertEquals( 212, call( "Math", "loops", args( 2 ) ).m_int_value );
		// no case matches: the default returns
		assertEquals( -1, call( "Math", "loops", args( 3 ) ).m_int_value );
		// an int is accepted for a float argument
		assertEquals( "neg", call( "Math", "sign", args( -2 ) ).m_string_value );
		assertEquals( "zero", call( "Math", "sign", args( 0 ) ).m_string_value );
		// a call to another namespace, cast to the float return type
		CS_CalcValue total = call( "Conf", "total", null );
		assertEquals( CS_Calc.CTYPE_FLOAT, total.m_type );
		assertEquals( 6.0, total.m_float_value, 0 );
	}

	@Test
	public void rejectsBadCalls()
	{
		// Both counts appear in the message; the type check counts arguments from 1.
		assertError( "Invalid number of arguments to function fact (0 argument(s) provided, 1 argument(s) expected)",
		             () -> call( "Math", "fact", new CS_CalcValue[0] ) );
		assertError( "The 1. argument to function fact is of type string, it must be of type int",
		             () -> call( "Math", "fact", new CS_CalcValue[] { CS_CalcValue.createStringValue( "3" ) } ) );
		assertError( "Invalid namespace: Trig", () -> call( "Trig", "sin", null ) );
		assertError( "Invalid function cos in namespace Math", () -> call( "Math", "cos", null ) );
		assertError( "Illegal Break Statement in function breaks", () -> call( "Bad", "breaks", null ) );
		assertError( "Last statement must be return statement", () -> call( "Bad", "noReturn", null ) );
		assertError( "Unknown function: System.Nope", () -> call( "Bad", "unknownBuiltIn", null ) );
	}

	@Test
	public void readsConfiguratorVariables()
	{
		// nested parts with an index: car.wheel[1].size; no selection gives the function's default
		CS_CalcValue wheel = call( "Conf", "wheel", args( 1 ) );
		assertEquals( "none", wheel.m_string_value );
		assertTrue( wheel.m_used_default );
		// Selecting value index 1 gives its name "16".
		m_mngr.assignValue( "car.wheel[1].size", 1, false );
		wheel = call( "Conf", "wheel", args( 1 ) );
		assertEquals( "16", wheel.m_string_value );
		assertFalse( wheel.m_used_default );
		// an index of a nested part that used a default gives the function's default too
		wheel = call( "Conf", "wheel", new CS_CalcValue[] { CS_CalcValue.createIntValue( 1, true ) } );
		assertEquals( "none", wheel.m_string_value );
		// The default mark does not carry over: a plain argument 1 gives false again.
		assertFalse( call( "Conf", "wheel", args( 1 ) ).m_used_default );
		// Index 2 builds the path car.wheel[2].size, which the manager does not know.
		assertError( "Unknown variable car.wheel[2].size", () -> call( "Conf", "wheel", args( 2 ) ) );

		// a def and a conditional that used defaults do not mark the variables they hand on:
		// ( n ?? 100 ) + ( x ?? 10 ) after ( car.seats ?? n ) and ( car.sunroof ? 0 : ( x := n ) )
		assertEquals( 6, call( "Conf", "keep", args( 3 ) ).m_int_value );

		// the def operator takes its right side while the variable is unassigned
		CS_CalcValue seats = call( "Conf", "seats", null );
		assertEquals( 5, seats.m_int_value );
		assertTrue( seats.m_used_default );
		// For a type 5 variable, assignInt also selects the interval holding 7, which is index 2
		// of 2, 4, 7, and stores 7 as the assigned value.
		m_mngr.assignInt( "car.seats", 7, false );
		seats = call( "Conf", "seats", null );
		assertEquals( 7, seats.m_int_value );
		assertFalse( seats.m_used_default );

		m_mngr.assignValue( "car.sunroof", 1, false );
		// With sunroof set to its value index 1 ("true"), total changes from 6.0 to 10.5.
		assertEquals( 10.5, call( "Conf", "total", null ).m_float_value, 0 );
	}

	@Test
	public void callsBuiltIns()
	{
		assertEquals( "BCD4", call( "Conf", "text", new CS_CalcValue[] {
			CS_CalcValue.createStringValue( "abcdefg" ) } ).m_string_value );

		// Forced exclusion of color value 0 ("blue") marks it blocked.
		m_mngr.disjoinValue( "car.color", 0, true );
		assertEquals( -286331154, call( "Conf", "pick", args( 0 ) ).m_int_value );
		// pick with argument 0 leaves color without a selection (-1); with argument 1 it selects
		// value index 1.
		assertEquals( -1, m_mngr.getSelectedValue( "car.color" ) );
		assertEquals( 0, call( "Conf", "pick", args( 1 ) ).m_int_value );
		assertEquals( 1, m_mngr.getSelectedValue( "car.color" ) );
	}

	@Test
	public void hasConflictsAnswersWhatTheControlManagerAnswers()
	{
		assertFalse( call( "Conf", "conflicts", null ).m_bool_value );
		// The exclusion is not forced, and the forced assign then selects the excluded value; the
		// manager reports the selected and excluded value as a conflict. Without force the assign
		// would throw.
		m_mngr.disjoinValue( "car.color", 1, false );
		m_mngr.assignValue( "car.color", 1, true );
		assertTrue( call( "Conf", "conflicts", null ).m_bool_value );
	}

	@Test
	public void minusLeavesTheVariableAlone()
	{
		// ( - x + x ) with x := 5
		assertEquals( 0, call( "Bad", "negate", null ).m_int_value );
	}

	@Test
	public void listsReferencedVariables()
	{
		// Sorted before comparing. sunroof and seats were added second and third, giving indices 1
		// and 2, so the expected array is already ascending.
		int[] vars = m_calc.getReferencedPMVars( m_mngr, "Conf", "total" );
		Arrays.sort( vars );
		assertArrayEquals( new int[] { m_mngr.getVarIndex( "car.sunroof" ),
		                               m_mngr.getVarIndex( "car.seats" ) }, vars );
		// wheel reads an indexed variable, which this method refuses.
		assertError( "does not support function with pm variables of array type",
		             () -> m_calc.getReferencedPMVars( m_mngr, "Conf", "wheel" ) );
	}
}
