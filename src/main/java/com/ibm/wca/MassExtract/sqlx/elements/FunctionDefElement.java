/*
 * Holds one functionDef of an SQLX file: its id, description and schema entity attributes, and its
 * parameters, body and resultDef. The constructor reads the attributes, then process reads the
 * children. process may be run over further elements: a paramDef whose name is already present is
 * kept, so values read first take precedence, while a later body or resultDef replaces the earlier
 * one. Element and attribute names come from the English bundle.
 */
package com.ibm.wca.MassExtract.sqlx.elements;

import com.ibm.wca.MassExtract.extract.Resource;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FunctionDefElement {

	private String id = null;
	private String description = null;
	private String schemaEntity = null;
	private ParamDefElements paramDefElements = new ParamDefElements();
	private BodyElement bodyElement = null;
	private ResultDefElement resultDefElement = null;

	/**
	 * Read once at class load; a key missing from the bundle fails the class's static
	 * initialisation.
	 */
	public static final String FUNCTION = Resource.getEnglishString("elementFUNCTION");
	public static final String ID = Resource.getEnglishString("elementID");
	public static final String DESCRIPTION = Resource.getEnglishString("elementDESCRIPTION");
	public static final String SCHEMAENTITY = Resource.getEnglishString("elementSCHEMAENTITY");
	public static final String PARAMDEF = Resource.getEnglishString("elementPARAMDEF");
	public static final String RESULTDEF = Resource.getEnglishString("elementRESULTDEF");


	public FunctionDefElement(ElementImpl aFunctionDefElement) {
		// Read the Attributes
		setId(aFunctionDefElement.getAttribute(ID));
		// Under DOM an absent attribute reads as an empty string, not null, so these fields start
		// non-null.
		setDescription(aFunctionDefElement.getAttribute(DESCRIPTION));
		setSchemaEntity(aFunctionDefElement.getAttribute(SCHEMAENTITY));

		// Runs after the attributes are set; the parameter list is still empty, so every paramDef
		// read here is this function's own.
		process(aFunctionDefElement);
	}


	/**
	 * Reads the paramDef, body and resultDef children of anElement into this function.
	 */
	public void process(ElementImpl anElement) {
		NodeList nodes = anElement.getChildNodes();
		// Only direct children are visited, in document order; text and comment nodes are skipped.
		for (int i=0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (!(node instanceof ElementImpl)) {
				continue;
			}
			ElementImpl element = (ElementImpl) node;
			if (element.getNodeName().equals(PARAMDEF)) {
				ParamDefElement paramDefElement = new ParamDefElement(element);
				// A value read before, such as an execute's own, stays
				if (getParamDefElements().get(paramDefElement.getName()) == null) {
					// Duplicates inside one element also keep the first: minId=0 then minId=5
					// leaves 0.
					getParamDefElements().add(paramDefElement);
				}
			} else if (element.getNodeName().equals(BodyElement.BODY)) {
				setBodyElement(new BodyElement(element));
			} else if (element.getNodeName().equals(RESULTDEF)) {
				setResultDefElement(new ResultDefElement(element));
			}
		}
	}


	/**
	 * Lists the attributes and body for display; parameters and resultDef are left out, and a null
	 * field prints as 'null'.
	 */
	public String asString() {
		String functionString = "";
		functionString += (FUNCTION + "\n");
		functionString += ("  " + ID + ": '" + getId() + "'" + "\n");
		functionString += ("  " + DESCRIPTION + ": '" + getDescription() + "'" + "\n");
		functionString += ("  " + SCHEMAENTITY + ": '" + getSchemaEntity() + "'" + "\n");
		if (getBodyElement() != null) {
			functionString += ("  " + getBodyElement().asString());
		}

		return functionString;
	}


	public String getId() {
		return id;
	}


	public void setId(String anId) {
		id = anId;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String aDescription) {
		description = aDescription;
	}


	public String getSchemaEntity() {
		return schemaEntity;
	}


	public void setSchemaEntity(String aSchemaEntity) {
		schemaEntity = aSchemaEntity;
	}


	public ParamDefElements getParamDefElements() {
		return paramDefElements;
	}


	public void setParamDefElements(ParamDefElements aParamDefElements) {
		paramDefElements = aParamDefElements;
	}


	public BodyElement getBodyElement() {
		return bodyElement;
	}


	public void setBodyElement(BodyElement aBodyElement) {
		bodyElement = aBodyElement;
	}


	public ResultDefElement getResultDefElement() {
		return resultDefElement;
	}


	public void setResultDefElement(ResultDefElement aResultDefElement) {
		resultDefElement = aResultDefElement;
	}


}
