/*
 * The library's short example. It does its host's part: it fills the control manager's
 * stand-in (stubs/) with the variables that examples/model.xml reads, loads the model and calls
 * one of its functions with the arguments given on the command line.
 *
 *   mvn -B -q compile
 *   java -cp target/classes examples/Example.java examples/model.xml Shop total 3 2.5
 */
import com.jalnevio.calc.CS_Calc;
import com.jalnevio.calc.CS_CalcValue;
import com.jalnevio.calc.CS_FuncDef;
import com.jalnevio.ctrlmngr.CS_CtrlMngr;
import com.jalnevio.ctrlmngr.CS_Exception;

public class Example
{
	public static void main( String[] args )
	{
		if( args.length < 3 )
		{
			System.err.println( "usage: Example model.xml namespace function [argument ...]" );
			System.exit( 2 );
		}
		CS_CtrlMngr mngr = new CS_CtrlMngr();
		mngr.addVar( "car.color", 2, new String[] { "blue", "red" } );
		mngr.addVar( "car.seats", 5, new String[] { "2", "4" } );
		mngr.assignValue( "car.color", 1, false );
		try
		{
			CS_Calc calc = new CS_Calc( args[0] );
			CS_FuncDef def = calc.getFunctionDefinition( args[1], args[2] );
			CS_CalcValue[] values = new CS_CalcValue[ args.length - 3 ];
			for( int i = 0; i < values.length; ++i )
			{
				values[i] = value( i < def.getNumArgs() ? def.getArgType( i ) : CS_Calc.CTYPE_STRING,
				                   args[i + 3] );
			}
			System.out.println( calc.functionToString( args[1], args[2] ) );
			String reads = "";
			int[] vars = calc.getReferencedPMVars( mngr, args[1], args[2] );
			for( int i = 0; i < vars.length; ++i )
			{
				reads += " " + mngr.getVarName( vars[i] );
			}
			System.out.println( "reads:" + reads );
			CS_CalcValue result = calc.callFunction( mngr, args[1], args[2], values );
			System.out.println( args[2] + " = " + result + " (used default: " + result.m_used_default + ")" );
		}
		catch( CS_Exception e )
		{
			System.err.println( e.getMessage() );
			System.exit( 1 );
		}
	}

	/**
	 * Text that is no value of the argument's type stays a string, so the call reports its type.
	 */
	private static CS_CalcValue value( byte type, String text )
	{
		try
		{
			if( type == CS_Calc.CTYPE_INT )
			{
				return CS_CalcValue.createIntValue( Integer.parseInt( text ) );
			}
			if( type == CS_Calc.CTYPE_FLOAT )
			{
				return CS_CalcValue.createFloatValue( Double.parseDouble( text ) );
			}
		}
		catch( NumberFormatException e )
		{
		}
		if( type == CS_Calc.CTYPE_BOOL && ( text.equals( "true" ) || text.equals( "false" ) ) )
		{
			return CS_CalcValue.createBoolValue( text.equals( "true" ) );
		}
		return CS_CalcValue.createStringValue( text );
	}
}
