/*
 * Builds a parse result from SAX events using a stack of CS_StackData entries. startElement pushes
 * an open entry for each known tag, while depth tracking skips unknown tags and everything beneath
 * them. Character data inside text tags is gathered into a cdata entry. On endElement the stack is
 * popped back to the matching open entry, and the popped entries become its children in document
 * order. The tag's CS_TagHandler then fills the entry's m_data, and the entry is pushed back
 * marked closed. getResult reads the data of the entry left on top.
 */
package com.jalnevio.calc;

import com.jalnevio.ctrlmngr.CS_Exception;

import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

class CS_ContentHandler implements ContentHandler
{
	public static final String CDATA_TAG = "cdata"; 
	
	static void reportParseError( CS_StackData data, String s )
	{
		String msg = "Error in XML file";
		if( data != null )
		{
			msg += " tag <" + data.m_tag + ">";
		}
		if( data != null && data.m_line_no >= 0 )
		{
			msg += " in line " + data.m_line_no;
		}
		msg += ": " + s + "\n";
		throw new CS_Exception( msg );
	}

	/**
	 * Returns null when the element has no attributes at all (m_attributes is created only when
	 * there are some) and when this particular attribute is absent.
	 */
	static String haveAttr( CS_StackData stack, String attr_name )
	{
		if( stack.m_attributes == null )
		{
			return null;
		}
		return (String)stack.m_attributes.get( attr_name );
	}
	
	static String mustBeAttr( CS_StackData stack, String attr_name )
	{
		String attr = haveAttr( stack, attr_name );
		if( attr == null )
		{
			reportParseError( stack, "No attribute " + attr_name );
		}
		return attr;
	}
	
	/**
	 * Accepts whatever Integer.parseInt accepts, for example "-3". The initial -1 is never
	 * returned, because reportParseError always throws.
	 */
	static int mustBeIntAttr( CS_StackData stack, String attr_name )
	{
		String attr = mustBeAttr( stack, attr_name );
                int result = -1;
                try
                {
                    result = Integer.parseInt( attr );
                }
                catch( NumberFormatException e )
                {
                    reportParseError( stack, attr_name + " must be a natural number, "+
                                             "but has value " + attr );
                }
		return result;
	}
	
	/**
	 * Accepts any text Double.valueOf parses. The initial 0.0 is never returned on a failed parse,
	 * because reportParseError throws.
	 */
	static double mustBeDoubleAttr( CS_StackData stack, String attr_name )
	{
		String attr = mustBeAttr( stack, attr_name );
                double result = 0.0;
                try
                {
                    result = Double.valueOf( attr ).doubleValue();
                }
                catch( NumberFormatException e )
                {
                    reportParseError( stack, attr_name + " must be a float number, "+
                                             "but has value " + attr );
                }
		return result;
	}
	
	/**
	 * m_depth starts at 1, so the depth stored in m_skip for a skipped tag is never 0. An m_skip
	 * of 0 therefore means not skipping.
	 */
	CS_ContentHandler( Hashtable tag_handler_table, 
		Hashtable known_tags,
		Hashtable text_tags )
	{
		m_tag_handler_table = tag_handler_table;
		m_known_tags = known_tags;
		m_text_tags = text_tags;

		m_depth = 1;
		m_skip = 0;
	}
	

	// From ContentHandler
	public void setDocumentLocator( Locator parser )
	{
		m_parser = parser;
	}

	public void startDocument(){}

	public void endDocument() {}

	public void startPrefixMapping( String prefix, String uri ) {}

	public void endPrefixMapping( String prefix ) {}

	/**
	 * Example: at m_depth 3 an unknown tag sets m_skip to 3. Its descendants raise the depth but
	 * are ignored, and nested unknown tags do not reset m_skip, because the check runs only when
	 * m_skip is 0.
	 */
	public void startElement( String namespaceURI, String localName,
		String qName, Attributes attributes )
		throws SAXException
	{
		if( m_skip == 0 )
		{
			if( !tagIsKnown( qName ) )
			{
				// unknown tag: skip it and everything below it
				m_skip = m_depth;
			}
			else
			{
				start( qName, attributes );
			}
		}

		++m_depth;
	}

	public void endElement( String namespaceURI, String localName, String qName )
		throws SAXException
	{
		// Decrementing first restores the depth this element had at its start, which is the value
		// startElement stored in m_skip.
		--m_depth;

		// Skipped elements, the unknown tag itself included, never reach end, because nothing was
		// pushed for them.
		if( m_skip == 0 )
		{
			end( qName );
		}

		// Only the end of the element that started skipping brings the depth back to m_skip, which
		// resumes normal handling.
		if( m_skip == m_depth )
		{
			m_skip = 0;
		}
	}
	
	/**
	 * Text is kept only when the top entry's tag is listed in m_text_tags and is still open;
	 * otherwise it is dropped.
	 */
	public void characters( char[] data, int start, int length )
		throws SAXException
	{
		if( m_skip == 0 )
		{
			CS_StackData top = (CS_StackData)m_stack.peek();
			if( tagIsText( top.m_tag ) && !top.m_is_closed )
			{
				// child text data
				if( !top.m_tag.equals( CDATA_TAG ) )
				{
					top = new CS_StackData();
					top.m_tag = CDATA_TAG;
					top.m_line_no = m_parser.getLineNumber();
					top.m_data = new StringBuffer();
					top.m_is_closed = false;
					m_stack.push( top );
				}

				((StringBuffer) top.m_data).append( data, start, length );
			}
		}
	}

	public void skippedEntity( String name ) {}	

	public void ignorableWhitespace( char[] data, int start, int length )
	{}

	public void processingInstruction( String target, String data )
	{}

	/**
	 * After the root's end tag, its closed entry is the only one left on the stack, and its m_data
	 * is the result. An empty stack becomes a CS_Exception.
	 */
	Object getResult()
	{
		try
		{
			return ((CS_StackData) m_stack.peek()).m_data;
		}
		catch( EmptyStackException e )
		{
			throw new CS_Exception( "Error: Nothing on stack " + e );
		}
	}

	/**
	 * Walks the children once against the child_tags pattern, advancing idx only when a child is
	 * consumed. Matching is greedy with no backtracking. Example: with pattern a (MUST_BE) then b
	 * (MANY), children a, b, b consume everything, child ends null, and the result is true.
	 * Children a, c leave c over, which gives false, or a parse error when fail_if_invalid is set.
	 */
	public static boolean validateChildTags( CS_StackData parent_stack,
		Vector children,
		CS_ChildTag[] child_tags,
		boolean fail_if_invalid )
	{
		int idx = 0;
		CS_StackData child = next( children, idx );
		++idx;
		for( int i = 0; i < child_tags.length; ++i )
		{
			switch( child_tags[i].m_state )
			{
			case CS_ChildTag.TAG_MUST_BE:
				if( child == null ||
				    !child.m_tag.equals( child_tags[i].m_tag ) )
				{
					if( fail_if_invalid )
					{
						reportParseError(
							   parent_stack,
							   "Missing expected child "
				  + child_tags[i].m_tag );
					}
					else
					{
						return false;
					}
				}
				// Reached only when the expected child matched, because a mismatch either threw or
				// returned above, so this consumes it.
				child = next( children, idx );
				++idx;
				break;
			case CS_ChildTag.TAG_OPTIONAL:
				if( child != null &&
			            child.m_tag.equals( child_tags[i].m_tag ) )
				{
					child = next( children, idx );
					++idx;
				}
				break;
			case CS_ChildTag.TAG_ONE_OR_MORE:
				if( child == null ||
				    !child.m_tag.equals( child_tags[i].m_tag ) )
				{
					if( fail_if_invalid )
					{
						reportParseError(
								parent_stack,
								"Missing expected child "
				  + child_tags[i].m_tag );
					}
					else
					{
						return false;
					}
				}
			/* fall through */
			case CS_ChildTag.TAG_MANY:
				// ONE_OR_MORE arrives here with its first match already confirmed, so this loop
				// consumes that match and any repeats.
				while( child != null &&
				       child.m_tag.equals( child_tags[i].m_tag ) )
				{
					child = next( children, idx );
					++idx;
				}
				break;
			default:
				throw new CS_Exception(
				"Found invalid ChildTagState : "
				  + child_tags[i].m_state );
			}
		}

		// Any child left once the pattern is exhausted is an error in strict mode.
		if( fail_if_invalid && child != null )
		{
			reportParseError( parent_stack, "Found invalid children" );
		}

		return child == null;
	}

	/**
	 * Records the locator's line at the start tag for later error messages. m_attributes stays
	 * null when there are no attributes, which haveAttr expects.
	 */
	private void start( String tag, Attributes attributes )
	{
		CS_StackData elem = new CS_StackData();
		elem.m_tag = tag;
		elem.m_line_no = m_parser.getLineNumber();
		elem.m_is_closed = false;

		if( attributes.getLength() > 0 )
		{
			elem.m_attributes = new Hashtable();
			for( int i = 0; i < attributes.getLength(); ++i )
			{
				elem.m_attributes.put( attributes.getQName( i ),
					               attributes.getValue( i ) );
			}
		}

		m_stack.push( elem );
	}
	
	/**
	 * Pops until the first open entry with this tag, so everything above it belongs to this
	 * element. Closed entries with the same tag are finished children, and the m_is_closed test
	 * passes over them.
	 */
	private void end( String tag )
	{
		CS_StackData stack = null;
		Vector children = new Vector();

		Vector tmp_children = new Vector();
		while( true )
		{
			stack = (CS_StackData) m_stack.pop();
			if( !stack.m_is_closed && stack.m_tag.equals( tag ) )
			{
				break;
			}
			tmp_children.addElement( stack );
		}

		// Popping yields the children in reverse, so they are rebuilt in document order.
		for( int i = tmp_children.size() - 1; i >= 0; --i )
		{
			children.addElement( tmp_children.elementAt( i ) );
		}

		CS_TagHandler handler = (CS_TagHandler)m_tag_handler_table.get( tag );
		if( handler != null )
		{
			handler.handle( stack, children );
			// Marking the entry closed before pushing it back lets a later end for a same-named
			// ancestor treat it as a child rather than as its own start.
			stack.m_is_closed = true;
			m_stack.push( stack );
		}
		else
		{
			// A known tag without a handler fails at its end tag.
			throw new CS_Exception( "Could not find handler for tag " + tag );
		}
	}

	/**
	 * An out-of-range index gives null, which validateChildTags reads as no more children.
	 */
	private static CS_StackData next( Vector stack, int idx )
	{
		if( idx < stack.size() )
		{
			return (CS_StackData) stack.elementAt( idx );
		}
		return null;
	}

	private boolean tagIsKnown( String tag )
	{
		return m_known_tags.containsKey( tag );
	}

	private boolean tagIsText( String tag )
	{
		return m_text_tags.containsKey( tag );
	}

	private Locator m_parser;

	private Stack m_stack = new Stack();
	private Hashtable m_tag_handler_table;
	private int m_depth;
	/**
	 * The depth at which skipping began, or 0 when not skipping.
	 */
	private int m_skip;
	private Hashtable m_known_tags;
	private Hashtable m_text_tags;
	
	//text tag handler
	public static final CS_TagHandler TEXT_HANDLER = new CS_TagHandler() {
		// Accepts no children, which sets the data to the empty string, or one cdata child, whose
		// buffer becomes this element's String data. Any element child, or more than one child, is
		// a parse error. The child's buffer is released after it is copied.
		public void handle( CS_StackData stack, Vector children )
		{
			if( children.size() > 1 )
			{
				reportParseError( stack, "Node can only contain text" );
			}
			if( children.size() == 1 )
			{
				CS_StackData child = (CS_StackData) children.elementAt(0);
				if( !child.m_tag.equals( CDATA_TAG ) )
				{
					reportParseError( stack, "Node can only contain text" );
				}
				stack.m_data = ((StringBuffer)child.m_data).toString();
				child.m_data = null;
			}
			else
			{
				stack.m_data = "";
			}
		}
	};
}
