/*
 * An unchecked exception with no message or state of its own.
 */
package com.jalnevio.calc;

class CS_BreakException extends RuntimeException
{
}
