/*
 * Static helpers that write text to files and turn query rows into an XML DOM, which can then be
 * serialized to a string.
 */
package com.ibm.wca.MassExtract.sqlx.common;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.wca.MassExtract.extract.DataCursor;
import com.ibm.wca.MassExtract.extract.Resource;

public class Utilities {

    /**
     * Creates or truncates the named file and returns it wrapped in a DataOutputStream. The caller
     * owns the stream and must close it.
     */
    public static OutputStream openFile(String name) throws IOException {
                        
            File target = null;
            FileOutputStream out = null;
            DataOutputStream stream = null;

            target = new File(name);
            out = new FileOutputStream(target);
            stream = new DataOutputStream(out);

            return stream;
                        	
	}
	
	
	/**
	 * Overwrites the file with the whole string using FileWriter. Both writers are closed in
	 * finally, even when the write fails.
	 */
	public static void writeFile(String fileName, String outputString) throws IOException {

            FileWriter out = null;
            BufferedWriter buff = null;

            try {
               out = new FileWriter(fileName);
               buff = new BufferedWriter(out);
               buff.write(outputString, 0, outputString.length());
               buff.flush(); 
            } finally {
               if (buff != null) {
                  buff.close();
               }
               if (out != null) {
                  out.close();
               }
            }
	}
	

	/**
	 * Appends the cursor's rows to the document's root element, which is made when the document
	 * has none: one element a row, named entity (or, where that is empty, after the table of the
	 * row's first column), with an attribute for each column that is not null.
	 */
	public static void appendRows(Document document, DataCursor cursor, String entity) throws SQLException {

            Element root = document.getDocumentElement();
            if (root == null) {
               // appendChild returns the node it appended, so the cast yields the new root
               // element. Its name comes from the Resource string elementROWS.
               root = (Element) document.appendChild(document.createElement(Resource.getEnglishString("elementROWS")));
            }
            ResultSetMetaData metaData = cursor.getResultSetMetaData();
            String rowName = (entity == null || entity.length() == 0) ? cursor.getOwnerTable(1) : entity;

            while (cursor.setNext()) {
               Element row = document.createElement(rowName);
               // JDBC columns are 1-based, so the loop runs from 1 up to the column count
               // inclusive.
               for (int i = 1; i <= cursor.getColumnCount(); i++) {
                  String value = cursor.getValue(i);
                  // Null columns are left out, so a missing attribute means SQL NULL, not an empty
                  // value.
                  if (value != null) {
                     row.setAttribute(metaData.getColumnLabel(i), value);
                  }
               }
               root.appendChild(row);
            }
	}


	/**
	 * Runs an identity transform with indentation turned on to serialize the whole document.
	 */
	public static String asString(Document document) throws TransformerException {

            StringWriter out = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
	}

}
