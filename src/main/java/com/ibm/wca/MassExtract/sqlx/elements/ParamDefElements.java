/*
 * Parameters are kept in insertion order and found by name with a linear scan; update, and the
 * check in FunctionDefElement.process, keep each name once.
 */
package com.ibm.wca.MassExtract.sqlx.elements;

import com.ibm.wca.MassExtract.MassExtractConstants;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parameters of a function, at most one of each name.
 */
public class ParamDefElements extends Vector<ParamDefElement> {


	/**
	 * Copies the parameters too, so that the copy's values can change on their own.
	 */
	public synchronized Object clone() {
		ParamDefElements copy = (ParamDefElements) super.clone();
		for (int i=0; i < copy.size(); i++) {
			copy.set(i, (ParamDefElement) copy.elementAt(i).clone());
		}
		return copy;
	}


	public ParamDefElement get(String aName) {
		for (ParamDefElement paramDefElement : this) {
			if (paramDefElement.getName().equals(aName)) {
				return paramDefElement;
			}
		}
		return null;
	}


	/**
	 * Puts aParamDefElement in place of the parameter of its name, or adds it when there is none.
	 */
	public void update(ParamDefElement aParamDefElement) {
		// When no parameter has the name, get gives null and indexOf(null) gives -1, so the
		// parameter is appended.
		int i = indexOf(get(aParamDefElement.getName()));
		if (i < 0) {
			add(aParamDefElement);
		} else {
			set(i, aParamDefElement);
		}
	}


	/**
	 * Puts each parameter's value in place of its name after the prefix (:name); a name that
	 * only begins a longer one (:id in :idList) is left alone.
	 */
	public String substitute(String aSQL) {
		for (ParamDefElement paramDefElement : this) {
			String name = MassExtractConstants.theParameterNamePrefix + paramDefElement.getName();
			// Names are matched literally and only where no word character follows, so order does
			// not matter: with minId=2 and minIdEnd=9, ':minId AND :minIdEnd' becomes '2 AND 9'.
			// quoteReplacement keeps $ and \ in values literal.
			aSQL = aSQL.replaceAll(Pattern.quote(name) + "(?!\\w)",
					Matcher.quoteReplacement(paramDefElement.getValue()));
		}
		return aSQL;
	}


}
