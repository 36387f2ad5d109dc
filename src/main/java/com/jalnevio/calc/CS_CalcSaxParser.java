/*
 * Reads an XML model with the JDK's SAX parser and builds a table of CS_Namespace objects keyed by
 * name. The instance initializer fills m_handlers, one CS_TagHandler per tag name. The handler for
 * a tag gets its CS_StackData and the Vector of its children's CS_StackData, checks their count
 * and kinds, and stores the built object in the tag's m_data, where the parent's handler reads it.
 * The calc handler puts the namespaces into the Hashtable that parse returns. parse sets m_calc
 * before reading, because the call handler hands it to every CS_ExprCall it builds. The static
 * tables map type and operator codes to the names used in the model and to the signs used when
 * printing.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_Exception;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads a model with the JDK's SAX parser into namespaces of functions. Each tag has its own
 * CS_TagHandler, which turns the tag and its already handled children into the object the tag
 * stands for.
 */
class CS_CalcSaxParser
{
	/* indexed by the CS_Calc.CTYPE_* codes */
	private static final String[] TYPE_NAMES = { "undef", "bool", "int", "float", "string" };

	/* the CS_Calc.COPR_* codes, their names in the model and their printed signs */
	private static final byte[] OPR_CODES = { CS_Calc.COPR_NOT, CS_Calc.COPR_MINUS,
		CS_Calc.COPR_EQ, CS_Calc.COPR_LT, CS_Calc.COPR_GT, CS_Calc.COPR_NEQ, CS_Calc.COPR_GTEQ,
		CS_Calc.COPR_LTEQ, CS_Calc.COPR_PLUS, CS_Calc.COPR_MULT, CS_Calc.COPR_DIV,
		CS_Calc.COPR_MOD, CS_Calc.COPR_EXP, CS_Calc.COPR_AND, CS_Calc.COPR_OR, CS_Calc.COPR_XOR,
		CS_Calc.COPR_IMP, CS_Calc.COPR_BIIMP, CS_Calc.COPR_ASSIGN, CS_Calc.COPR_DEF };
	/**
	 * Parallel to OPR_CODES and OPR_SIGNS: position i in all three arrays describes one operator,
	 * so they must keep the same length and order; for example "minus" at position 1 maps to
	 * COPR_MINUS and prints as "-".
	 */
	private static final String[] OPR_NAMES = { "not", "minus", "eq", "lt", "gt", "neq", "gteq",
		"lteq", "plus", "mult", "div", "mod", "exp", "and", "or", "xor", "imp", "biimp",
		"assign", "def" };
	private static final String[] OPR_SIGNS = { "!", "-", "==", "<", ">", "!=", ">=", "<=", "+",
		"*", "/", "%", "^", "&&", "||", "xor", "=>", "<=>", ":=", "??" };

	/* the child patterns that are fixed */
	private static final CS_ChildTag[] NO_CHILDREN = {};
	/**
	 * Child patterns handed to CS_ContentHandler.validateChildTags, each one pairing a child tag
	 * with how often it may occur.
	 */
	private static final CS_ChildTag[] CALC_CHILDREN = {
		new CS_ChildTag( "namespace", CS_ChildTag.TAG_MANY ) };
	private static final CS_ChildTag[] NAMESPACE_CHILDREN = {
		new CS_ChildTag( "function", CS_ChildTag.TAG_MANY ) };
	/**
	 * body comes last and is required, and the function handler depends on that: it takes the last
	 * child as the body and loops over the others.
	 */
	private static final CS_ChildTag[] FUNCTION_CHILDREN = {
		new CS_ChildTag( "arg", CS_ChildTag.TAG_MANY ),
		new CS_ChildTag( "vardef", CS_ChildTag.TAG_MANY ),
		new CS_ChildTag( "default", CS_ChildTag.TAG_OPTIONAL ),
		new CS_ChildTag( "body", CS_ChildTag.TAG_MUST_BE ) };
	/**
	 * Checked against the switch's children once the leading condition has been removed, so the
	 * default may only follow the cases.
	 */
	private static final CS_ChildTag[] SWITCH_CASES = {
		new CS_ChildTag( "case", CS_ChildTag.TAG_MANY ),
		new CS_ChildTag( "default", CS_ChildTag.TAG_OPTIONAL ) };
	/**
	 * Index children, then at most one nested pmvar for the inner part of the path.
	 */
	private static final CS_ChildTag[] PMVAR_CHILDREN = {
		new CS_ChildTag( "index", CS_ChildTag.TAG_MANY ),
		new CS_ChildTag( "pmvar", CS_ChildTag.TAG_OPTIONAL ) };

	/**
	 * Uses the code directly as an array index, so a code outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException instead of a CS_Exception.
	 */
	static String typeToString( byte type )
	{
		return TYPE_NAMES[type];
	}

	/**
	 * Linear search over the parallel tables; a code that is in none of them raises a
	 * CS_Exception.
	 */
	static String oprToString( byte opr )
	{
		for( int i = 0; i < OPR_CODES.length; ++i )
		{
			if( OPR_CODES[i] == opr )
			{
				return OPR_SIGNS[i];
			}
		}
		throw new CS_Exception( "Invalid operator " + opr );
	}

	CS_CalcSaxParser( String fileName )
	{
		// Passes the file as a URI system id, so the SAX parser opens the file itself during
		// parse; a missing file therefore fails only in parse, where it is wrapped, for example as
		// "Error in XML file: java.io.FileNotFoundException ...".
		m_source = new InputSource( new File( fileName ).toURI().toString() );
	}

	CS_CalcSaxParser( InputStream input )
	{
		// The stream is read only when parse runs.
		m_source = new InputSource( input );
	}

	/**
	 * Returns the model's namespaces, keyed by name.
	 */
	Hashtable parse( CS_Calc calc )
	{
		// Must be set before reading, because the call handler captures it in every CS_ExprCall.
		m_calc = calc;
		// Names the tags whose character content the content handler collects as text.
		Hashtable text_tags = new Hashtable();
		text_tags.put( "string", "" );
		// a text split over several SAX calls goes on growing the open cdata entry
		text_tags.put( CS_ContentHandler.CDATA_TAG, "" );
		CS_ContentHandler handler = new CS_ContentHandler( m_handlers, m_handlers, text_tags );
		try
		{
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler( handler );
			reader.parse( m_source );
		}
		catch( CS_Exception e )
		{
			// CS_Exceptions raised by the tag handlers pass through unwrapped, so their
			// tag-and-line message reaches the caller unchanged.
			throw e;
		}
		catch( Exception e )
		{
			// Any other failure, such as a SAX syntax error, an I/O error or a parser setup error,
			// is wrapped together with its toString text.
			throw new CS_Exception( "Error in XML file: " + e );
		}
		Object result = handler.getResult();
		// Among the handlers here, only calc produces a Hashtable, so a document whose root is
		// another tag, such as a bare <namespace>, is rejected at this point.
		if( !( result instanceof Hashtable ) )
		{
			throw new CS_Exception( "Error in XML file: the root tag must be <calc>" );
		}
		return (Hashtable)result;
	}

	/**
	 * Children are CS_StackData entries; this returns the object that the child's handler built.
	 */
	private static Object data( Vector children, int i )
	{
		return ((CS_StackData)children.elementAt( i )).m_data;
	}

	/**
	 * Both bounds are inclusive; for example if accepts 2 or 3 children, and anything else is
	 * reported against the parent tag.
	 */
	private static void count( CS_StackData parent, Vector children, int min, int max )
	{
		if( children.size() < min || children.size() > max )
		{
			CS_ContentHandler.reportParseError( parent, "Found " + children.size() +
			                                    " children, expected " + min + " to " + max );
		}
	}

	/**
	 * The i-th child, which must be an expression (an index holds one but is none).
	 */
	private static CS_Expr expr( CS_StackData parent, Vector children, int i )
	{
		// An index handler stores a bare CS_Expr as its data, so the tag check is needed to keep
		// <return><index>…</index></return> from passing as an expression. The bounds check covers
		// a missing child, and the message counts children from 1.
		if( i >= children.size() || !( data( children, i ) instanceof CS_Expr ) ||
		    ((CS_StackData)children.elementAt( i )).m_tag.equals( "index" ) )
		{
			CS_ContentHandler.reportParseError( parent, "Child " + ( i + 1 ) +
			                                    " must be an expression" );
		}
		return (CS_Expr)data( children, i );
	}

	private static CS_Stmt stmt( CS_StackData parent, Vector children, int i )
	{
		// Same check as expr, but for statements; a missing child is also reported here.
		if( i >= children.size() || !( data( children, i ) instanceof CS_Stmt ) )
		{
			CS_ContentHandler.reportParseError( parent, "Child " + ( i + 1 ) +
			                                    " must be a statement" );
		}
		return (CS_Stmt)data( children, i );
	}

	/**
	 * The children from the first on, as expressions or as statements.
	 */
	private static Vector list( CS_StackData parent, Vector children, int first, boolean exprs )
	{
		// Runs from first to the end; one wrong child fails the whole list, and a first index at
		// or beyond the size gives an empty Vector.
		Vector result = new Vector();
		for( int i = first; i < children.size(); ++i )
		{
			result.addElement( exprs ? (Object)expr( parent, children, i )
			                         : stmt( parent, children, i ) );
		}
		return result;
	}

	private static byte type( CS_StackData stack )
	{
		String name = CS_ContentHandler.mustBeAttr( stack, "type" );
		// The loop starts at CTYPE_BOOL, so "undef" cannot be declared; type='long' reports
		// "Invalid type long". The return after the report is reached only if the report does not
		// end the parse.
		for( byte type = CS_Calc.CTYPE_BOOL; type <= CS_Calc.CTYPE_STRING; ++type )
		{
			if( TYPE_NAMES[type].equals( name ) )
			{
				return type;
			}
		}
		CS_ContentHandler.reportParseError( stack, "Invalid type " + name );
		return CS_Calc.CTYPE_UNDEF;
	}

	private static byte opr( CS_StackData stack )
	{
		String name = CS_ContentHandler.mustBeAttr( stack, "opr" );
		// Any name in OPR_NAMES is accepted here, whether the tag is uexpr or bexpr.
		for( int i = 0; i < OPR_NAMES.length; ++i )
		{
			if( OPR_NAMES[i].equals( name ) )
			{
				return OPR_CODES[i];
			}
		}
		CS_ContentHandler.reportParseError( stack, "Invalid operator " + name );
		return 0;
	}

	private InputSource m_source;
	private CS_Calc m_calc;
	/**
	 * Keyed by tag name; filled by the instance initializer, which runs before either constructor
	 * body.
	 */
	private Hashtable m_handlers = new Hashtable(); // tag to CS_TagHandler

	{
		m_handlers.put( "calc", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				// Namespaces with the same name overwrite each other in the Hashtable, so the last
				// one in the document wins.
				CS_ContentHandler.validateChildTags( d, c, CALC_CHILDREN, true );
				Hashtable namespaces = new Hashtable();
				for( int i = 0; i < c.size(); ++i )
				{
					CS_Namespace ns = (CS_Namespace)data( c, i );
					namespaces.put( ns.getName(), ns );
				}
				d.m_data = namespaces;
			}
		} );
		m_handlers.put( "namespace", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				CS_ContentHandler.validateChildTags( d, c, NAMESPACE_CHILDREN, true );
				// The name attribute is required; functions are added in document order.
				CS_Namespace ns = new CS_Namespace( CS_ContentHandler.mustBeAttr( d, "name" ) );
				for( int i = 0; i < c.size(); ++i )
				{
					ns.addFunction( (CS_Func)data( c, i ) );
				}
				d.m_data = ns;
			}
		} );
		m_handlers.put( "function", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				CS_ContentHandler.validateChildTags( d, c, FUNCTION_CHILDREN, true );
				Vector args = new Vector();
				Vector vardefs = new Vector();
				CS_Expr default_value = null;
				// Stops before the last child, which is the body. The default child still holds
				// its raw children (see the default handler), so it is checked here for exactly
				// one expression. Other children are split by tag, in order; for example arg, arg,
				// vardef, body gives two args and one vardef.
				for( int i = 0; i < c.size() - 1; ++i )
				{
					CS_StackData child = (CS_StackData)c.elementAt( i );
					if( child.m_tag.equals( "default" ) )
					{
						count( child, (Vector)child.m_data, 1, 1 );
						default_value = expr( child, (Vector)child.m_data, 0 );
					}
					else
					{
						( child.m_tag.equals( "arg" ) ? args : vardefs ).addElement( child.m_data );
					}
				}
				// type(d) reads the function's return type from its own type attribute.
				d.m_data = new CS_Func( CS_ContentHandler.mustBeAttr( d, "name" ), type( d ),
				                        default_value, args, vardefs,
				                        (Vector)data( c, c.size() - 1 ) );
			}
		} );
		m_handlers.put( "arg", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				CS_ContentHandler.validateChildTags( d, c, NO_CHILDREN, true );
				// An argument has no initial expression, unlike a vardef.
				d.m_data = new CS_FuncLVar( CS_ContentHandler.mustBeAttr( d, "name" ), type( d ),
				                            null );
			}
		} );
		m_handlers.put( "vardef", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				// Exactly one child, the variable's initial value.
				count( d, c, 1, 1 );
				d.m_data = new CS_FuncLVar( CS_ContentHandler.mustBeAttr( d, "name" ), type( d ),
				                            expr( d, c, 0 ) );
			}
		} );
		// an expression in a function, statements in a switch: the parent reads the children
		m_handlers.put( "default", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				// Keeps the raw CS_StackData children rather than built objects, so the function
				// and switch handlers read them through expr and list.
				d.m_data = c;
			}
		} );
		m_handlers.put( "body", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				// An empty body is accepted while parsing; the tests show that a body not ending
				// in a return fails only when the function is called.
				d.m_data = list( d, c, 0, false );
			}
		} );

		// statements
		m_handlers.put( "block", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				d.m_data = new CS_StmtBlock( list( d, c, 0, false ) );
			}
		} );
		m_handlers.put( "expr", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				count( d, c, 0, 1 );
				// An empty <expr/> gives a statement with a null expression.
				d.m_data = new CS_StmtExpr( c.size() == 0 ? null : expr( d, c, 0 ) );
			}
		} );
		m_handlers.put( "if", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				// Two children mean no else branch, three mean an else branch.
				count( d, c, 2, 3 );
				d.m_data = new CS_StmtIte( expr( d, c, 0 ), stmt( d, c, 1 ),
				                           c.size() == 2 ? null : stmt( d, c, 2 ) );
			}
		} );
		m_handlers.put( "while", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				count( d, c, 2, 2 );
				d.m_data = new CS_StmtWhile( expr( d, c, 0 ), stmt( d, c, 1 ) );
			}
		} );
		m_handlers.put( "do", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				count( d, c, 2, 2 );
				// In the document the body comes first and the condition second, while the
				// constructor takes the condition first, hence the swapped indices.
				d.m_data = new CS_StmtDo( expr( d, c, 1 ), stmt( d, c, 0 ) );
			}
		} );
		m_handlers.put( "for", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				count( d, c, 4, 4 );
				// Exactly four children: three expressions and then the loop statement.
				d.m_data = new CS_StmtFor( expr( d, c, 0 ), expr( d, c, 1 ), expr( d, c, 2 ),
				                           stmt( d, c, 3 ) );
			}
		} );
		m_handlers.put( "switch", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				// Reading the condition first rejects a switch with no children. Its children are
				// copied so that c stays as it is. A trailing default becomes a CS_Case with a
				// null match holding its statements, and is removed from the list. The remaining
				// case entries are then replaced in place by their CS_Case objects; for example
				// condition, case, case, default gives two cases and a default_case.
				CS_Expr cond = expr( d, c, 0 );
				Vector cases = new Vector( c );
				cases.removeElementAt( 0 );
				CS_ContentHandler.validateChildTags( d, cases, SWITCH_CASES, true );
				CS_Case default_case = null;
				if( cases.size() > 0 && ((CS_StackData)cases.lastElement()).m_tag.equals( "default" ) )
				{
					CS_StackData child = (CS_StackData)cases.lastElement();
					default_case = new CS_Case( null, list( child, (Vector)child.m_data, 0, false ) );
					cases.removeElementAt( cases.size() - 1 );
				}
				for( int i = 0; i < cases.size(); ++i )
				{
					cases.setElementAt( data( cases, i ), i );
				}
				d.m_data = new CS_StmtSwitch( cond, cases, default_case );
			}
		} );
		m_handlers.put( "case", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				// The first child is the value to match and the rest are statements; a case with
				// no statements is allowed.
				d.m_data = new CS_Case( expr( d, c, 0 ), list( d, c, 1, false ) );
			}
		} );
		m_handlers.put( "break", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				CS_ContentHandler.validateChildTags( d, c, NO_CHILDREN, true );
				// Every break shares one instance.
				d.m_data = CS_StmtBreak.instance;
			}
		} );
		m_handlers.put( "return", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				count( d, c, 1, 1 );
				d.m_data = new CS_StmtReturn( expr( d, c, 0 ) );
			}
		} );

		// expressions
		m_handlers.put( "bool", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				CS_ContentHandler.validateChildTags( d, c, NO_CHILDREN, true );
				String value = CS_ContentHandler.mustBeAttr( d, "value" );
				// Only the exact lowercase words true and false are accepted.
				if( !value.equals( "true" ) && !value.equals( "false" ) )
				{
					CS_ContentHandler.reportParseError( d, "value must be true or false, " +
					                                    "but has value " + value );
				}
				d.m_data = new CS_ExprConst( value.equals( "true" ) );
			}
		} );
		m_handlers.put( "int", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				CS_ContentHandler.validateChildTags( d, c, NO_CHILDREN, true );
				// A value that is not a natural number is reported, as the tests check with
				// value='x'.
				d.m_data = new CS_ExprConst( CS_ContentHandler.mustBeIntAttr( d, "value" ) );
			}
		} );
		m_handlers.put( "float", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				CS_ContentHandler.validateChildTags( d, c, NO_CHILDREN, true );
				d.m_data = new CS_ExprConst( CS_ContentHandler.mustBeDoubleAttr( d, "value" ) );
			}
		} );
		m_handlers.put( "string", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				// TEXT_HANDLER first leaves the collected text in d.m_data, and it is then wrapped
				// as a string constant, so the text must be read before m_data is replaced.
				CS_ContentHandler.TEXT_HANDLER.handle( d, c );
				d.m_data = new CS_ExprConst( (String)d.m_data );
			}
		} );
		m_handlers.put( "lvar", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				CS_ContentHandler.validateChildTags( d, c, NO_CHILDREN, true );
				// Only the name is stored; it is not matched against the function's args or
				// vardefs here.
				d.m_data = new CS_ExprLVar( CS_ContentHandler.mustBeAttr( d, "name" ) );
			}
		} );
		m_handlers.put( "pmvar", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				CS_ContentHandler.validateChildTags( d, c, PMVAR_CHILDREN, true );
				Vector indices = new Vector();
				CS_ExprPMVar nested = null;
				for( int i = 0; i < c.size(); ++i )
				{
					// Index expressions keep their document order; a pmvar child becomes the
					// nested inner part rather than an index.
					if( ((CS_StackData)c.elementAt( i )).m_tag.equals( "pmvar" ) )
					{
						nested = (CS_ExprPMVar)data( c, i );
					}
					else
					{
						indices.addElement( data( c, i ) );
					}
				}
				d.m_data = new CS_ExprPMVar( CS_ContentHandler.mustBeAttr( d, "name" ), indices,
				                             nested );
			}
		} );
		m_handlers.put( "index", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				count( d, c, 1, 1 );
				// The index's data is its bare inner expression; expr() refuses it anywhere an
				// ordinary expression is expected.
				d.m_data = expr( d, c, 0 );
			}
		} );
		m_handlers.put( "call", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				// Neither the target function nor the argument count is checked here; the tests
				// show that an unknown System function is reported only when the call runs.
				d.m_data = new CS_ExprCall( m_calc, CS_ContentHandler.mustBeAttr( d, "ns" ),
				                            CS_ContentHandler.mustBeAttr( d, "name" ),
				                            list( d, c, 0, true ) );
			}
		} );
		m_handlers.put( "uexpr", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				count( d, c, 1, 1 );
				d.m_data = new CS_ExprUExpr( opr( d ), expr( d, c, 0 ) );
			}
		} );
		m_handlers.put( "bexpr", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				count( d, c, 2, 2 );
				// The first child is the left operand and the second the right.
				d.m_data = new CS_ExprBExpr( opr( d ), expr( d, c, 0 ), expr( d, c, 1 ) );
			}
		} );
		m_handlers.put( "ite", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				count( d, c, 3, 3 );
				d.m_data = new CS_ExprIte( expr( d, c, 0 ), expr( d, c, 1 ), expr( d, c, 2 ) );
			}
		} );
		m_handlers.put( "opt", new CS_TagHandler() {
			public void handle( CS_StackData d, Vector c )
			{
				count( d, c, 0, 1 );
				// An empty <opt/> holds a null expression.
				d.m_data = new CS_ExprOpt( c.size() == 0 ? null : expr( d, c, 0 ) );
			}
		} );
	}
}
