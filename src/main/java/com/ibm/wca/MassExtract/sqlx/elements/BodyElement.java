/*
 * Holds the text and language of a body element read from a DOM element. The language defaults to
 * the SQL constant and is replaced only when a non-empty language attribute is present.
 */
package com.ibm.wca.MassExtract.sqlx.elements;

import com.ibm.wca.MassExtract.extract.Resource;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.NodeList;

public class BodyElement {
	
	private String body = null;
	private String language = SQL;
	
	public static final String BODY = Resource.getEnglishString("elementBODY");
	public static final String LANGUAGE = Resource.getEnglishString("elementLANGUAGE");
	public static final String SQL = Resource.getEnglishString("elementSQL");

	
	public BodyElement(ElementImpl aBodyElement) {
		setBody(getElementText(aBodyElement));
		// Read the Attributes
		if (
				(aBodyElement.getAttribute(LANGUAGE) != null) &&
				(!aBodyElement.getAttribute(LANGUAGE).equals(""))
			) {
			setLanguage(aBodyElement.getAttribute(LANGUAGE));	
		}
	}

    /**
     * Joins the node values of the direct children only. With no children the result is "", and
     * with one child its value is returned directly. With several, the joined text is interned.
     */
    public String getElementText(ElementImpl e) {
        // Concatenates the values of all child nodes
        String text = "";
        NodeList n = e.getChildNodes();
        if (n != null) {
            int count = n.getLength();
            if (count != 0) {
                if (count == 1) { // this is the fast and simple case
                    text = n.item(0).getNodeValue();
                } else {
                    StringBuffer b = new StringBuffer(128);
                    for (int i = 0; i < count; i++) {
                        b.append(n.item(i).getNodeValue());
                    }
                    text = b.toString().intern();
                }
            }
        }
        return text;
    }


	
	/**
	 * Builds a labelled, multi-line text dump of the body and its language.
	 */
	public String asString() {
		String bodyString = "";
		bodyString += (BODY + "\n");
		bodyString += ("  " + BODY + ": '" + getBody() + "'" + "\n");
		bodyString += ("  " + LANGUAGE + ": '" + getLanguage() + "'" + "\n");
		
		return bodyString;
	}

	
	public String getBody() {
		return body;
	}

	
	public void setBody(String aBody) {
		body = aBody;
	}

	
	public String getLanguage() {
		return language;
	}


	public void setLanguage(String aLanguage) {
		language = aLanguage;
	}


}
