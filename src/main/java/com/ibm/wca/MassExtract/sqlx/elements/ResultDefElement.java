/*
 * Keeps nothing: the constructor ignores its element, so every instance is the same.
 */
package com.ibm.wca.MassExtract.sqlx.elements;

import org.apache.xerces.dom.ElementImpl;

/**
 * The resultDef of a function; nothing reads its content yet, it is only passed on by inherit.
 */
public class ResultDefElement {

	public ResultDefElement(ElementImpl aResultDefElement) {
	}

}
