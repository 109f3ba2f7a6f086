/*
 * Holds one paramDef's name and value. clone is shallow, which suffices because both fields are
 * Strings, so a copy's value can be reset without touching the original.
 */
package com.ibm.wca.MassExtract.sqlx.elements;

import com.ibm.wca.MassExtract.extract.Resource;
import org.apache.xerces.dom.ElementImpl;

public class ParamDefElement implements Cloneable {

	private String name = null;
	private String value = null;

	public static final String NAME = Resource.getEnglishString("elementNAME");
	public static final String VALUE = Resource.getEnglishString("elementVALUE");


	public ParamDefElement(ElementImpl aParamDefElement) {
		// Read the Attributes
		setName(aParamDefElement.getAttribute(NAME));
		setValue(aParamDefElement.getAttribute(VALUE));
	}


	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable since the class implements Cloneable; rethrown unchecked so that clone
			// declares no exception.
			throw new InternalError(e);
		}
	}


	public String getName() {
		return name;
	}


	public void setName(String aName) {
		name = aName;
	}


	public String getValue() {
		return value;
	}


	public void setValue(String aValue) {
		value = aValue;
	}


}
