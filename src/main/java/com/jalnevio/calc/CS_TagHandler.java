/*
 * Single-method callback taking a CS_StackData and a Vector of attributes.
 */
package com.jalnevio.calc;

import java.util.Vector;

interface CS_TagHandler {
    public void handle(CS_StackData data,Vector attribs);
}
