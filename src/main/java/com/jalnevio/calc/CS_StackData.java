/*
 * Mutable record with package-visible fields and no methods; users set and read them directly.
 */
package com.jalnevio.calc;

import java.util.Hashtable;

class CS_StackData
{
      String m_tag;
      Hashtable m_attributes;
      Object m_data;
      boolean m_is_closed;
      int m_line_no;
}
