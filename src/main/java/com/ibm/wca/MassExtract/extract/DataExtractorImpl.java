/*
 * Rewrites a stored SELECT so that each table after FROM (and, outside Oracle, after JOIN) is
 * prefixed with the schema that the connection service reports for it, runs the rewritten SQL, and
 * wraps any result set in a DataCursor. setSelectString and setConnection must be called before
 * execute. Each table list is split on commas by normalizeTables, and normalizeTable gives each
 * piece's first word the schema found through getSchemaForTable. The rewritten SQL replaces the
 * stored select string, and the Statement opened by execute is kept for close.
 */
package com.ibm.wca.MassExtract.extract;

import com.ibm.wca.Logger.TraceMessage;
import com.ibm.wca.MassExtract.MassExtractConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

public class DataExtractorImpl implements DataExtractor {


    private ConnectionService      	theConnectionService			= null;
    /**
     * Set by execute and released by close.
     */
    private Statement				theStatement			= null;
    /**
     * The SQL to run. execute may overwrite it with the schema-qualified form, which
     * getSelectString then returns.
     */
    private String               	theSelectString         = null;


    public void setSelectString(String sql) {
        theSelectString = sql;
    }


        public String getSelectString() {
                return theSelectString;
        }

    public void setConnection(ConnectionService aConnectionService) {
        theConnectionService = aConnectionService;
    }


    /**
     * Works in two passes over the SQL, first every standalone FROM and then every standalone
     * JOIN. Each table list found is replaced with its qualified form, and the SQL is rebuilt
     * before the search continues.
     */
    private void normalizeSelectString()
    throws ExtractException {


            String sql = getSelectString();
           
            String aToken = null;
            String normalSQL = null;
            String select = null; 
            // Brackets count as boundaries here, so "(FROM" or "FROM(" still matches as a keyword,
            // while a word such as FROMX does not.
            String whitespace = " ()\t\r\n";
            int fromPos = 0; // FROM Position
            int nextPos = 0; // Next keyword position

            // Upper-cased copy used only for searching. The positions found in it are used as
            // indexes into sql, so both strings must have the same length.
            String fromSQL = sql.toUpperCase(); 
               
            // Clause starts that end the table list after FROM. The earliest valid match wins. The
            // brackets end the list at a subquery or a bracketed join.
            String[] keywords = {"WHERE","GROUP BY",
                                "HAVING","ORDER BY",
                                "CONNECT BY","UNION",
                                "INTERSECT","MINUS","FOR",
                                "INNER","LEFT","RIGHT","FULL","(",")",
                                "ON"};

            // Each search starts at nextPos, which sits just past the previous match, so the loop
            // always moves forward even when a match is rejected.
            while ((fromPos = fromSQL.indexOf("FROM", nextPos)) != -1) {
        		char cBefore = '\0';
				boolean validAfter = false;
				char cAfter = '\0';
        			
				cBefore = fromSQL.charAt(fromPos-1);

				nextPos = fromPos + "FROM".length();

				// A FROM that ends the SQL has no character after it, so validAfter stays false
				// and nothing is rewritten.
				if (nextPos < fromSQL.length()) {
					cAfter = fromSQL.charAt(nextPos);
					validAfter = true;
				}
			
				if (whitespace.indexOf(cBefore) != -1 &&
						validAfter == true &&
							whitespace.indexOf(cAfter) != -1) {
					// Keeps the original text, with its original case, up to and including FROM.
					select = sql.substring(0, nextPos);

					boolean endOfClause = false;
					int minPos = -1;
					int endPos = -1;
					String remainder = null;
					// Only the first occurrence of each keyword after nextPos is tested. For
					// "SELECT A FROM T1, T2 WHERE X=1 ORDER BY X", WHERE comes before ORDER BY, so
					// minPos points at WHERE and the list is " T1, T2 ".
					for (int i=0; i < keywords.length; i++) {
						int keywordPos = fromSQL.indexOf(keywords[i], nextPos);
						if (keywordPos != -1) {
							// keywordPos is at least nextPos, which is past FROM, so the index
							// before it is in range.
							cBefore = fromSQL.charAt(keywordPos-1);
							if (whitespace.indexOf(cBefore) != -1 &&
									isKeywordEnd(fromSQL, keywordPos + keywords[i].length(), keywords[i], whitespace)) {
								endOfClause = true;
								if ((keywordPos < minPos) || (minPos == -1)) {
									minPos = keywordPos;
								}
							}	            		
						}
					}

					// A bracket right after a name does not pass the test above. For example, in
					// "FROM T1(" the character before "(" is '1'. This scan then ends the list at
					// the first bracket, or leaves endPos at -1 when there is none.
					if (endOfClause != true) {
						// Not another keyword around
						int bracketPos = -1;
						for (endPos=nextPos;endPos<fromSQL.length();endPos++){
							if ("()".indexOf(fromSQL.charAt(endPos)) != -1) {
								bracketPos = endPos;
								break;
							}
						}
						endPos = bracketPos;                        		
					} else {
						endPos = minPos;
					}

							
					// When endPos is -1, the list runs to the end of the SQL and there is no
					// remainder.
					if (endPos == -1) {
						aToken = sql.substring(nextPos, sql.length());
					} else {
						aToken = sql.substring(nextPos, endPos);
						remainder = sql.substring(endPos, sql.length());
					}

					// For "SELECT * FROM orders o WHERE x" with schema S, the SQL becomes "SELECT
					// * FROM S.ORDERS O WHERE x". The table list is upper-cased, while the
					// remainder keeps its case.
					String normalizedTable = normalizeTables(aToken);
					normalSQL = select + " ";
					normalSQL += normalizedTable;
					if (remainder != null) {
						normalSQL += " ";
						normalSQL += remainder;
					}

					// Both copies are replaced so that later positions refer to the new text.
					// nextPos still points just past this FROM, which is unchanged in the new
					// text.
					sql = normalSQL;
					fromSQL = sql.toUpperCase();

				}
            }
                                                            
			// Need to look for "JOIN" as well
            nextPos = 0; // reset this
            // Same scan as the FROM pass, but without the bracket fallback. With no keyword after
            // JOIN, the list runs to the end. For "A JOIN b ON x", it stops at ON and " b " is
            // qualified.
            while ((fromPos = fromSQL.indexOf("JOIN", nextPos)) != -1) {
        		char cBefore = '\0';
				boolean validAfter = false;
				char cAfter = '\0';
					
				cBefore = fromSQL.charAt(fromPos-1);

				nextPos = fromPos + "JOIN".length();

				if (nextPos < fromSQL.length()) {
					cAfter = fromSQL.charAt(nextPos);
					validAfter = true;
				}
			
				if (whitespace.indexOf(cBefore) != -1 &&
						validAfter == true &&
							whitespace.indexOf(cAfter) != -1) {
					select = sql.substring(0, nextPos);

					boolean endOfClause = false;
					int minPos = -1;
					int endPos = -1;
					String remainder = null;
					for (int i=0; i < keywords.length; i++) {
						int keywordPos = fromSQL.indexOf(keywords[i], nextPos);
						if (keywordPos != -1) {
							cBefore = fromSQL.charAt(keywordPos-1);
							if (whitespace.indexOf(cBefore) != -1 &&
									isKeywordEnd(fromSQL, keywordPos + keywords[i].length(), keywords[i], whitespace)) {
								endOfClause = true;
								if ((keywordPos < minPos) || (minPos == -1)) {
									minPos = keywordPos;
								}
							}	            		
						}
					}

					if (endOfClause != true) {
						endPos = -1;
					} else {
						endPos = minPos;
					}
							
					if (endPos == -1) {
						aToken = sql.substring(nextPos, sql.length());
					} else {
						aToken = sql.substring(nextPos, endPos);
						remainder = sql.substring(endPos, sql.length());
					}

					String normalizedTable = normalizeTables(aToken);
					normalSQL = select + " ";
					normalSQL += normalizedTable;
					if (remainder != null) {
						normalSQL += " ";
						normalSQL += remainder;
					}

					sql = normalSQL;
					fromSQL = sql.toUpperCase();

				}
            }
                    
                    
            // Stored back so that execute runs the rewritten SQL.
            theSelectString = sql;		
                    			
    }


    /**
     * The FROM pass only, with no JOIN pass. The list ends at Oracle clause starts such as START
     * WITH, SAMPLE or PARTITION instead of the join words.
     */
    private void normalizeSelectStringForOracle()
    throws ExtractException {

            String sql = getSelectString();
                    
            String aToken = null;
            String normalSQL = null;
            String select = null; 
            String whitespace = " ()\t\r\n";
            int fromPos = 0; // FROM Position
            int nextPos = 0; // Next keyword position

            String fromSQL = sql.toUpperCase(); 
               
           
            String[] keywords = {"WHERE","GROUP BY",
                          "START WITH","ORDER BY",
                          "UNION","INTERSECT","MINUS",
						  "(",")",
						  "SAMPLE","PARTITION","SUBPARTITION"};
                          
                                
            while ((fromPos = fromSQL.indexOf("FROM", nextPos)) != -1) {
            		
            	char cBefore = '\0';
				boolean validAfter = false;
				char cAfter = '\0';
					
				cBefore = fromSQL.charAt(fromPos-1);
			
				nextPos = fromPos + "FROM".length();
					
				if (nextPos < fromSQL.length()) {
					cAfter = fromSQL.charAt(nextPos);
					validAfter = true;
				}
					
				if (whitespace.indexOf(cBefore) != -1 &&
						validAfter == true &&
							whitespace.indexOf(cAfter) != -1) {
					select = sql.substring(0, nextPos);

					boolean endOfClause = false;
					int minPos = -1;
					int endPos = -1;
					String remainder = null;
					for (int i=0; i < keywords.length; i++) {
						int keywordPos = fromSQL.indexOf(keywords[i], nextPos);
						if (keywordPos != -1) {
							cBefore = fromSQL.charAt(keywordPos-1);
							if (whitespace.indexOf(cBefore) != -1 &&
									isKeywordEnd(fromSQL, keywordPos + keywords[i].length(), keywords[i], whitespace)) {
								endOfClause = true;
								if ((keywordPos < minPos) || (minPos == -1)) {
									minPos = keywordPos;
								}
							}	            		
						}
					}

					if (endOfClause != true) {
						// Not another keyword around
						int bracketPos = -1;
						for (endPos=nextPos;endPos<fromSQL.length();endPos++){
							if ("()".indexOf(fromSQL.charAt(endPos)) != -1) {
								bracketPos = endPos;
								break;
							}
						}
						endPos = bracketPos;                        		
					} else {
						endPos = minPos;
					}
							
					if (endPos == -1) {
						aToken = sql.substring(nextPos, sql.length());
					} else {
						aToken = sql.substring(nextPos, endPos);
						remainder = sql.substring(endPos, sql.length());
					}

					String normalizedTable = normalizeTables(aToken);
					normalSQL = select + " ";
					normalSQL += normalizedTable;
					if (remainder != null) {
						normalSQL += " ";
						normalSQL += remainder;
					}

					sql = normalSQL;
					fromSQL = sql.toUpperCase();
                    
				                    
                }
            }
                
            theSelectString = sql;		
                    			
    }


    /**
     * A keyword of letters must be followed by whitespace, a bracket or the end of the SQL, so
     * that a table name that only begins with it (FORECAST after FOR) does not end the clause.
     */
    private static boolean isKeywordEnd(String sql, int pos, String keyword, String whitespace) {
        // The test pos == sql.length() covers a keyword that ends the SQL, where charAt would be
        // out of range. Bracket keywords always pass.
        return pos == sql.length() || !Character.isLetter(keyword.charAt(0)) ||
               whitespace.indexOf(sql.charAt(pos)) != -1;
    }


    /**
     * Trims and upper-cases the list, qualifies each comma-separated piece, and rejoins the pieces
     * with bare commas. With schema S, " t1 a, t2 " becomes "S.T1 A,S.T2".
     */
    private String normalizeTables(String tokenString)  throws ExtractException {

        tokenString = tokenString.trim();
        tokenString = tokenString.toUpperCase();
        StringTokenizer st = new StringTokenizer(tokenString,",");
                
        // StringTokenizer drops a trailing empty piece, so a trailing comma is remembered here and
        // put back below.
        char lastChar = tokenString.length() == 0 ? '\0' : tokenString.charAt(tokenString.length()-1);
        String tableList = "";
                
        while (st.hasMoreTokens()) {
            if (tableList.length() == 0) {
                tableList = normalizeTable(st.nextToken());                 
            } else {
                tableList += ",";
                tableList += normalizeTable(st.nextToken());
            }
        }


                
        // When there are no comma-separated pieces, the whole trimmed string is passed on as it
        // is.
        if (tableList.length() == 0) {
            tableList = normalizeTable(tokenString);
        }
                        
        if (lastChar == ',') {
            tableList += ",";
        }

        return tableList;
    }

    /**
     * Splits on whitespace. The first word is the table, qualified when a schema is found, and the
     * remaining words, such as an alias, are rejoined with single spaces. "T1 A" with schema S
     * becomes "S.T1 A", and a blank token gives "".
     */
    private String normalizeTable(String tableToken)  throws ExtractException {

        StringTokenizer st = new StringTokenizer(tableToken);
		String tableName  = "";
		String schemaName = null;
		String token      = null;
		boolean first = false;
                
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			
			if (!first) {
				first = true;
				
				// The first token is the table name; prefix it with its schema
				schemaName = getSchemaForTable(token);
				// A null schema leaves the table name unqualified.
				if (schemaName != null) {
					schemaName = schemaName + ".";
				} else {
					schemaName = "";
				}
                
				tableName = schemaName+token;                                        
			} else {
				tableName += (" "+token);
			}
        
		}

		return tableName;
    }



    /**
     * Wraps SQLException so that the normalizing code deals only with ExtractException.
     */
    private String getSchemaForTable(String tableName)  throws ExtractException {

        try {
            return theConnectionService.getSchemaForTable(tableName);
        } catch (SQLException aSQLException) {
            throw new ExtractException(aSQLException);
        }
    }



    /**
     * Returns null when there is no connection or when the SQL yields no result set. Schema
     * qualification is skipped when the connection service reports that an empty schema was
     * specified.
     */
    public DataCursor execute() throws ExtractException {
                            
            DataCursor theDataCursor = null;
            ResultSet theResultSet = null;
            
            try {
                if(null != theConnectionService.getConnection()) {
	                // Qualify table names with their schema unless an empty schema was specified
	                if (!theConnectionService.isEmptySchemaSpecified()){
						if (theConnectionService.isDBOracle()) {
							normalizeSelectStringForOracle();
						} else {
							normalizeSelectString();
						}
	                }
                    // Kept in the field so that close can release it after the cursor has been
                    // read.
                    theStatement = theConnectionService.getConnection().createStatement();
                    if(null != theStatement) {    
                        // Traces the final, possibly rewritten, SQL.
                        new TraceMessage(this.getClass(),"execute","SelectQuery",MassExtractConstants.thePropertiesFile,new Object[]{theSelectString});     
                        boolean result = theStatement.execute(theSelectString);
                        if(result) {
                            theResultSet = theStatement.getResultSet();  
                            theDataCursor = new DataCursorImpl();
                            theDataCursor.setResultSet(theResultSet);
                        }
                    }
                }
            } catch (SQLException aSQLException) {
                throw new ExtractException(aSQLException);
            }
            
        return theDataCursor;
    }


    public void close() throws SQLException {
        theStatement.close();
    }

}
