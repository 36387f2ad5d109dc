/*
 * Unchecked exception carrying only a message, so callers need no throws clause.
 */
package com.jalnevio.calc;

class CS_NotCalculatableException extends RuntimeException
{
      public CS_NotCalculatableException(String msg){
        super(msg);
      }
}
