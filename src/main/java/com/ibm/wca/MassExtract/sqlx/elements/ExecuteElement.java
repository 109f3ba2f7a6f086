/*
 * Extends a function definition with connection settings read from attributes, runs its SQL body,
 * and keeps the outcome. The usual order is: construct (reading the attributes and any nested
 * function children), optionally inherit, then execute. execute applies the name=value runtime
 * values, substitutes the parameters into the body, opens a connection from the data source or
 * DriverManager, and runs the command. buildDocument then turns any result rows into a new DOM
 * document. The result set, update count, exception, document and statement are fields that each
 * run overwrites.
 */
package com.ibm.wca.MassExtract.sqlx.elements;

import com.ibm.commerce.base.helpers.BaseJDBCHelper;
import com.ibm.wca.Logger.InfoMessage;
import com.ibm.wca.Logger.TraceMessage;
import com.ibm.wca.MassExtract.Extractor;
import com.ibm.wca.MassExtract.MassExtractConstants;
import com.ibm.wca.MassExtract.extract.DataCursor;
import com.ibm.wca.MassExtract.extract.DataCursorImpl;
import com.ibm.wca.MassExtract.extract.Resource;
import com.ibm.wca.MassExtract.sqlx.common.Utilities;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import com.ibm.wcm.common.Debug;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ExecuteElement extends FunctionDefElement {

	
	/**
	 * Connection settings, used only on the DriverManager path.
	 */
	private String url = null;
	private String driver = null;
	private String user = null;
	private String password = null;

	private ResultSet resultSet = null;
	private SQLException sqlException = null;
	/**
	 * -1 means no update count, and buildDocument takes a result set only while the count stays at
	 * -1.
	 */
	private int updateCount = -1;
	private DocumentImpl document = null;
	/**
	 * Kept in the field so that close can release it together with the result set.
	 */
	private Statement statement = null;
	
	
	public static final String EXECUTE = Resource.getEnglishString("elementEXECUTE");
	public static final String URL = Resource.getEnglishString("elementURL");
	public static final String DRIVER = Resource.getEnglishString("elementDRIVER");
	public static final String USER = Resource.getEnglishString("elementUSER");
	public static final String PASSWORD = Resource.getEnglishString("elementPASSWORD");

	
	public ExecuteElement(ElementImpl anExecuteElement) throws Exception {
		super(anExecuteElement);

		// Read the Attributes
		setUrl(anExecuteElement.getAttribute(URL));
		setUser(anExecuteElement.getAttribute(USER));
		setPassword(anExecuteElement.getAttribute(PASSWORD));	
		setDriver(anExecuteElement.getAttribute(DRIVER));
		
		// Read the Nodes

		NodeList nodes = anExecuteElement.getChildNodes();
		for (int i=0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (
					(node instanceof ElementImpl) &&
					(node.getNodeName().equals(FUNCTION))
				)
			{
				// Nested function children are processed by the superclass, which fills the
				// inherited definition fields.
				super.process((ElementImpl)node);
			}

		}
		
	}

	
	/**
	 * Takes the description, entity, result, body and a clone of the parameters from the given
	 * definition. It then copies in the values of this element's current parameters that share a
	 * name with the new ones; parameters found only in the old set are dropped. A null argument
	 * changes nothing.
	 */
	public void inherit(FunctionDefElement aFunctionDefElement) {
		
		if (aFunctionDefElement == null) {
			return;
		}
		
		ParamDefElements inheritParamDefElements = null;
		
		setDescription(aFunctionDefElement.getDescription());
		setSchemaEntity(aFunctionDefElement.getSchemaEntity());
		setResultDefElement(aFunctionDefElement.getResultDefElement());
		setBodyElement(aFunctionDefElement.getBodyElement());
		inheritParamDefElements = (ParamDefElements)
                                    aFunctionDefElement.getParamDefElements().clone();

		Debug.print("Cloning successful....");
		
		ParamDefElements origParamDefElements = null;
		ParamDefElement origParamDefElement = null;

		ParamDefElement newParamDefElement = null;
		
		// The current parameters must be saved before the replacement below, because their values
		// are copied afterwards.
		origParamDefElements = getParamDefElements();
		
		setParamDefElements(inheritParamDefElements);
		
		// Carry the current parameter values over to the inherited parameters
		for (int i=0;i< origParamDefElements.size(); i++) {
			origParamDefElement = origParamDefElements.elementAt(i);

			newParamDefElement = getParamDefElements().get(origParamDefElement.getName());

			if (newParamDefElement != null) {
				newParamDefElement.setValue(origParamDefElement.getValue());
			}			
		}
			
		
	}
	
	
	/**
	 * Each entry is split at its first '=', so "a=b=c" sets a to "b=c" and "x=" sets x to "".
	 * Entries without '=', with an empty name, or with an unknown name are skipped.
	 */
	public void updateParamRuntimeValues(String[] runtimeValues) {
		
		if (runtimeValues == null) {
			return;
		}

		String name = null;
		String value = null;
		String aString = null;
        ParamDefElement paramDefElement = null;
        
		for (int j=0; j<runtimeValues.length; j++) {			

			aString = runtimeValues[j];
			name = null;
			value = null;
			int equal = aString.indexOf("=");
			
			if (equal > -1) {
				name = aString.substring(0, equal);
				value = aString.substring(equal+1);
			}

			if (name == null || name.equals("")) {
				continue;
			}
			
			paramDefElement = getParamDefElements().get(name);
        
			if(paramDefElement != null) {
				if (value == null) {
					value = "";
				}
				paramDefElement.setValue(value);
				getParamDefElements().update(paramDefElement);
			}
			
		}
		
	}
	
	public void execute(String[] runtimeValues) throws Exception {

		updateParamRuntimeValues(runtimeValues);
		this.execute();
		
	} 
	
	
	
	/**
	 * Bodies whose language is not SQL return without running anything.
	 */
	public void execute() throws Exception {
		if (!getBodyElement().getLanguage().equals(BodyElement.SQL)) {
			return;
		}
	
		String command = getBodyElement().getBody();
                if (this.getParamDefElements() != null) {
                    command = this.getParamDefElements().substitute(command);
                }
		// Newlines become spaces and the command is trimmed, so a multi-line body runs as one line
		// and the prefix check below sees its first keyword.
		command = command.replace('\n', ' ');
		command = command.trim();
                Connection theConnection = null;

                // A static flag chooses between the shared data source and a new connection built
                // from this element's attributes.
                if (Extractor.theUseDataSourceFlag) {
                    try {
                         Debug.print("getting the connection from the ds");

                         new TraceMessage(this.getClass(),"execute",MassExtractConstants.thePropertiesFile,"UsingDataSource");
                         new InfoMessage(this.getClass(),"execute","UsingDataSource",MassExtractConstants.thePropertiesFile);

                         theConnection = BaseJDBCHelper.getDataSource().getConnection();

                         Debug.print("got the connection from the ds");
                         new TraceMessage(this.getClass(),"execute",MassExtractConstants.thePropertiesFile,"DataSourceSuccess");
                         new InfoMessage(this.getClass(),"execute","DataSourceSuccess",MassExtractConstants.thePropertiesFile);
                    } catch(Exception e) {
                           Debug.print("exception while getting datasource"  + e);
                           throw e;
                    }
                } else {
                    Debug.print("getting the direct database connection for non-iSeries");

                    new TraceMessage(this.getClass(),"execute",MassExtractConstants.thePropertiesFile,"NewDatabaseConnection");
                    new InfoMessage(this.getClass(),"execute","NewDatabaseConnection",MassExtractConstants.thePropertiesFile);

                    // Loads the driver class by name so that it registers with DriverManager
                    // before getConnection runs.
                    Class.forName(this.getDriver());
                    theConnection = DriverManager.getConnection(this.getUrl(), this.getUser(), this.getPassword());
                }

                try {
                    
                    final String INS_STRING	= Resource.getEnglishString("sqlINSERT");
                    final String UPD_STRING	= Resource.getEnglishString("sqlUPDATE");
                    final String DEL_STRING	= Resource.getEnglishString("sqlDELETE");
                    
                    statement = theConnection.createStatement();
                    
                    final String cmd = command.toUpperCase();
                    
                    // Commands starting with the INSERT, UPDATE or DELETE strings go through
                    // executeUpdate with no result set. Any other command goes through execute,
                    // which for a query leaves the update count at -1 and returns a result set.
                    if (cmd.startsWith(INS_STRING) || cmd.startsWith(UPD_STRING) 
                    	|| cmd.startsWith(DEL_STRING)) {
                    	setUpdateCount(statement.executeUpdate(command));
                    	if(getUpdateCount() < 0) {
                    		setUpdateCount(0);
                    	}
                    	setResultSet(null);
                    }
                    else {
                    	statement.execute(command);
	
                    	setUpdateCount(statement.getUpdateCount());
                    			
                    	setResultSet(statement.getResultSet());
                    }

                    buildDocument();
                }catch (SQLException e) {
                    // The exception is recorded for callers and then rethrown, so buildDocument
                    // does not run for this attempt.
                    setSqlException(e);
                    throw e;
                } finally {
                    // The statement and connection are closed even after a failure. buildDocument
                    // has already read the rows by this point.
                    if (statement != null) {
                        statement.close();
                    }
                    theConnection.close();
                }
	}
	
	
	/**
	 * Builds a new document on each run. The branch order means that an update count of 0 or more
	 * takes precedence over a result set.
	 */
	private void buildDocument() throws Exception {
		setDocument(new DocumentImpl());
		String xmlVersionStr = Resource.getEnglishString("xmlVersionStr");
		String xmlVersionNumber = Resource.getEnglishString("xmlVersionNumber");
		getDocument().createProcessingInstruction(xmlVersionStr,xmlVersionNumber);

		if (getSqlException() != null) {
			processSQLException();
		} else if (getUpdateCount() > -1) {
			processUpdateCount();
		} else if (getResultSet() != null) {
			processResultSet();
			// The result set and statement are closed right after the rows are copied into the
			// document.
			close();
                }



	}


	private void processSQLException() {
		// Do nothing for now
	}
	
	
	private void processUpdateCount() {
		// Do nothing for now
	}
	
	
	private void processResultSet() throws Exception {

		buildResultSetDTD();	
		buildResultSetXML();
	}

	
	private void buildResultSetDTD() throws Exception {
	
		// Do nothing for now

	}


	private Attr buildResultSetDTDAttDef(String model, String index) {

		Attr attDef = null;

		return attDef;

	}

	
	/**
	 * Each row becomes an element named by the schema entity, with its non-null columns as
	 * attributes.
	 */
	private void buildResultSetXML() throws Exception {
		DataCursor cursor = new DataCursorImpl();
		cursor.setResultSet(getResultSet());
		Utilities.appendRows(getDocument(), cursor, getSchemaEntity());
	}



	/**
	 * Builds a text dump of the connection settings followed by the superclass's own dump.
	 */
	public String asString() {
		String executeString = "";
		executeString += (EXECUTE + "\n");
		executeString += ("  " + URL + ": '" + getUrl() + "'" + "\n");
		executeString += ("  " + DRIVER + ": '" + getDriver() + "'" + "\n");
		executeString += ("  " + USER + ": '" + getUser() + "'" + "\n");
		executeString += ("  " + PASSWORD + ": '" + getPassword() + "'" + "\n");
	
		executeString += ("<super executeElement..." + "\n");
		executeString += ("  " + super.asString());
		executeString += ("...super executeElement>" + "\n");
	
		return executeString;
	}
        
        
	public void close() throws SQLException {
            resultSet.close();
            statement.close();
        }

        
	public String getUrl() {
		return url;
	}

	
	public void setUrl(String aUrl) {
		url = aUrl;
	}

	
	public String getDriver() {
		return driver;
	}

	
	public void setDriver(String aDriver) {
		driver = aDriver;
	}


	public String getUser() {
		return user;
	}

	
	public void setUser(String aUser) {
		user = aUser;
	}

	
	public String getPassword() {
		return password;
	}

	
	public void setPassword(String aPassword) {
		password = aPassword;
	}

	
	public ResultSet getResultSet() {
		return resultSet;
	}

	
	public void setResultSet(ResultSet aResultSet) {
		resultSet = aResultSet;
	}

	
	public SQLException getSqlException() {
		return sqlException;
	}

	
	public void setSqlException(SQLException aSqlException) {
		sqlException = aSqlException;
	}

	
	public int getUpdateCount() {
		return updateCount;
	}

	
	public void setUpdateCount(int aUpdateCount) {
		updateCount = aUpdateCount;
	}

	
	public DocumentImpl getDocument() {
		return document;
	}

	
	public void setDocument(DocumentImpl aDocument) {
		document = aDocument;
	}

	
}
