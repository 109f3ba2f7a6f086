/*
 * End-to-end tests that run Extract.main with real option arrays against the in-memory H2 database
 * shop, which one static connection keeps alive for the whole class. A handler on the console
 * logger records message texts, and each run's trace is read as the text it appended to
 * MassExtract.trace. Tests share that file, the temporary folder and the database.
 */
package com.ibm.wca.MassExtract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wca.MassExtract.extract.ExtractSubSystem;
import com.ibm.wca.MassExtract.extract.Resource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Extract.main as a user would, against an in-memory H2 database, and reads what it leaves
 * in the outfile, on standard output, on the console logger and in the trace file.
 */
public class ExtractTest
{
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static final File TRACE = new File("MassExtract.trace");
  /**
   * Two FROM STORE clauses, one per branch, so qualification must reach both; only North is in the
   * intersect, so every case expects that one row.
   */
  private static final String INTERSECT = "SELECT NAME FROM STORE INTERSECT SELECT 'North' FROM STORE";

  /**
   * Kept open until closeDatabase, since an H2 mem database lasts only while a connection to it is
   * open; Extract's own connections then see these tables.
   */
  private static Connection database;
  private static Logger console;
  private static final List<String> consoleLines = new ArrayList<String>();

  @BeforeClass
  public static void createDatabase() throws Exception
  {
    // H2 waits a while after a wrong password, as the last test gives; here it need not
    System.setProperty("h2.delayWrongPasswordMin", "0");
    database = DriverManager.getConnection("jdbc:h2:mem:shop", "sa", "pw");
    Statement statement = database.createStatement();
    statement.execute("CREATE TABLE STORE(STORE_ID INT, NAME VARCHAR(20), REGION VARCHAR(5))");
    statement.execute("INSERT INTO STORE VALUES (1, 'North', 'N'), (2, 'South', NULL), (3, 'East', 'E')");
    statement.execute("CREATE SCHEMA SHOP");
    // The SHOP and SALES copies hold the same rows, so the tests tell schemas apart by the logged
    // select text.
    statement.execute("CREATE TABLE SHOP.STORE AS SELECT * FROM STORE");
    statement.execute("CREATE TABLE SHOP.FORECAST(STORE_ID INT, AMOUNT INT)");
    statement.execute("INSERT INTO SHOP.FORECAST VALUES (3, 30)");
    statement.execute("CREATE SCHEMA SALES");
    statement.execute("CREATE TABLE SALES.STORE AS SELECT * FROM STORE");
    // the DB2 and Oracle catalogs that ConnectionService asks for a table's schema
    statement.execute("CREATE SCHEMA SYSIBM");
    statement.execute("CREATE TABLE SYSIBM.SYSTABLES(CREATOR VARCHAR(8), NAME VARCHAR(20))");
    // The DB2 catalog puts STORE under SHOP and the Oracle one under SALES, so the two vendors
    // expect different qualifiers.
    statement.execute("INSERT INTO SYSIBM.SYSTABLES VALUES ('SHOP', 'STORE')");
    statement.execute("CREATE TABLE ALL_TABLES(OWNER VARCHAR(8), TABLE_NAME VARCHAR(20))");
    statement.execute("INSERT INTO ALL_TABLES VALUES ('SALES', 'STORE')");

    // Same name as Extract's message logger, so LogManager hands back that logger and its messages
    // also reach consoleLines.
    console = Logger.getLogger(Resource.getEnglishString("systemName"));
    console.addHandler(new Handler()
    {
      public void publish(LogRecord record) { consoleLines.add(record.getMessage()); }
      public void flush() {}
      public void close() {}
    });
  }

  @AfterClass
  public static void closeDatabase() throws Exception
  {
    database.close();
  }

  @Before
  public void clearConsole()
  {
    consoleLines.clear();
  }

  /** Runs Extract.main and returns what it added to the trace file. */
  private static String extract(String... args) throws Exception
  {
    // The trace is appended to and never cleared, so its length before the run marks where this
    // run's lines begin.
    long before = TRACE.length();
    Extract.main(args);
    String trace = Files.readString(TRACE.toPath());
    return trace.substring((int) before);
  }

  private static String file(String name, String content) throws Exception
  {
    // Returns the file's path; a later call with the same name overwrites the file.
    return Files.writeString(folder.getRoot().toPath().resolve(name), content).toString();
  }

  private static String customizer(String vendor) throws Exception
  {
    // Only DBVendorName differs between vendors; driver and URL are H2's for all, so each case
    // varies only the vendor passed to ConnectionService.
    return file(vendor + ".properties",
                "DBVendorName=" + vendor + "\nJDBCDriver=org.h2.Driver\nJDBCURL=jdbc:h2:mem:\n");
  }

  private static String[] options(String filter, String outfile, String vendor, String... more)
      throws Exception
  {
    // Index 5 is the password value and the last two entries are the customizer option;
    // errorsReachTheConsoleAndTheTrace edits both.
    List<String> args = new ArrayList<String>(List.of("-dbname", "shop", "-dbuser", "sa", "-dbpwd", "pw",
                                                      "-filter", filter, "-outfile", outfile,
                                                      "-customizer", customizer(vendor)));
    args.addAll(List.of(more));
    return args.toArray(new String[0]);
  }

  private static List<String> all(String regex, String text)
  {
    List<String> found = new ArrayList<String>();
    Matcher matcher = Pattern.compile(regex).matcher(text);
    while (matcher.find())
    {
      // Collects group 1 of every match in order, so each regex given needs one capturing group.
      found.add(matcher.group(1));
    }
    return found;
  }

  @Test
  public void filterWithTwoExecutesWritesTheRowsOfBoth() throws Exception
  {
    // Both executes inherit one functionDef and keep their own values; :minId must not cut
    // into :minIdEnd.
    String filter = file("filter.xml",
        "<sqlx>\n"
      + "  <execute id=\"stores\"><paramDef name=\"minId\" value=\"2\"/></execute>\n"
      + "  <functionDef id=\"stores\" schemaentity=\"SHOP\">\n"
      + "    <paramDef name=\"minId\" value=\"0\"/>\n"
      + "    <paramDef name=\"minIdEnd\" value=\"9\"/>\n"
      + "    <body>SELECT STORE_ID, NAME FROM STORE WHERE STORE_ID &gt; :minId AND STORE_ID &lt; :minIdEnd</body>\n"
      + "  </functionDef>\n"
      + "  <execute id=\"stores\"><paramDef name=\"minIdEnd\" value=\"2\"/></execute>\n"
      + "</sqlx>\n");
    String outfile = folder.getRoot() + "/out.xml";

    String trace = extract(options(filter, outfile, "H2"));

    assertTrue(trace, trace.contains(Resource.getResourceString("SUCCESSFULEXTRACTION")));
    String rows = Files.readString(Path.of(outfile));
    // The first execute keeps its minId=2 and inherits minIdEnd=9, giving store 3; the second
    // inherits minId=0 and keeps minIdEnd=2, giving store 1. Rows are elements named after the
    // schema entity SHOP.
    assertEquals(List.of("3", "1"), all("<SHOP [^>]*STORE_ID=\"(\\d+)\"", rows));
    assertTrue(rows, rows.contains("NAME=\"East\""));
  }

  @Test
  public void schemaBranchesQualifyTheSelect() throws Exception
  {
    String filter = file("intersect.xml",
        "<sqlx><functionDef id=\"n\" schemaentity=\"STORE\"><body>" + INTERSECT + "</body></functionDef><execute id=\"n\"/></sqlx>");
    String outfile = folder.getRoot() + "/schema.xml";
    String shop = INTERSECT.replace("FROM STORE", "FROM SHOP.STORE");
    // Cases: an explicit schema name, an empty one, the DB2 and Oracle catalog lookups, an AS400
    // library, and no schema, which like the empty name leaves the select unqualified.
    String[][] cases = {
      // vendor, expected select, further options
      {"H2", shop, "-schemaname", "SHOP"},
      {"H2", INTERSECT, "-schemaname", ""},
      {"DB2", shop},
      {"Oracle", INTERSECT.replace("FROM STORE", "FROM SALES.STORE")},
      {"AS400", shop, "-as400", "SHOP"},
      {"H2", INTERSECT},
    };
    for (String[] c : cases)
    {
      String[] more = java.util.Arrays.copyOfRange(c, 2, c.length);
      String trace = extract(options(filter, outfile, c[0], more));

      // The select must be logged exactly once, in the expected form.
      assertEquals(c[0] + " " + List.of(more), List.of(c[1]), all("Select query: (.*)", trace));
      assertTrue(trace, trace.contains(Resource.getResourceString("SUCCESSFULEXTRACTION")));
      // Only this run's row, North, may be in the outfile.
      assertEquals(List.of("North"), all("NAME=\"(\\w+)\"", Files.readString(Path.of(outfile))));
    }
  }

  @Test
  public void schemaNameQualifiesSubqueriesAndTablesNamedLikeKeywords() throws Exception
  {
    // A parenthesised subquery and a comma-separated table list; the expected text keeps the
    // qualifier's exact spacing, such as the double blank before the parenthesis.
    String[][] cases = {
      // select, as qualified
      {"SELECT * FROM (SELECT NAME FROM STORE) S", "SELECT * FROM  (SELECT NAME FROM SHOP.STORE ) S"},
      {"SELECT NAME, AMOUNT FROM STORE S, FORECAST F WHERE S.STORE_ID = F.STORE_ID",
       "SELECT NAME, AMOUNT FROM SHOP.STORE S,SHOP.FORECAST F WHERE S.STORE_ID = F.STORE_ID"},
    };
    String outfile = folder.getRoot() + "/keywords.xml";
    for (String[] c : cases)
    {
      String filter = file("keywords.xml",
          "<sqlx><functionDef id=\"k\" schemaentity=\"STORE\"><body>" + c[0] + "</body></functionDef><execute id=\"k\"/></sqlx>");
      String trace = extract(options(filter, outfile, "H2", "-schemaname", "SHOP"));

      assertEquals(List.of(c[1]), all("Select query: (.*)", trace));
      assertTrue(trace, trace.contains(Resource.getResourceString("SUCCESSFULEXTRACTION")));
      // Both selects return store 3, East: the first returns every store, the join only the store
      // with a forecast.
      assertTrue(Files.readString(Path.of(outfile)).contains("NAME=\"East\""));
    }
  }

  private static int sessions() throws Exception
  {
    // Counts open H2 sessions, including the class's own connection, so a test can check that a
    // run closes the connections it opens.
    ResultSet count = database.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
    count.next();
    return count.getInt(1);
  }

  private static String inputFile(String url) throws Exception
  {
    // The execute names its own url, driver, user and password, so an infile run needs no database
    // options; its minId=1 outranks the default 0.
    return file("in.xml",
        "<sqlx>\n"
      + "  <functionDef id=\"stores\">\n"
      + "    <paramDef name=\"minId\" value=\"0\"/>\n"
      + "    <body>SELECT STORE_ID, REGION FROM STORE WHERE STORE_ID &gt; :minId</body>\n"
      + "  </functionDef>\n"
      + "  <execute id=\"stores\" url=\"" + url + "\" driver=\"org.h2.Driver\" user=\"sa\" password=\"pw\">\n"
      + "    <paramDef name=\"minId\" value=\"1\"/>\n"
      + "  </execute>\n"
      + "</sqlx>\n");
  }

  /** Runs action and returns what it printed on standard output. */
  private static String stdout(Callable action) throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try
    {
      action.call();
    }
    finally
    {
      // Restored in finally so that a failing action does not leave later output captured.
      System.setOut(out);
    }
    return printed.toString();
  }

  /**
   * Unlike java.util.concurrent.Callable it returns nothing, so any statement that may throw fits
   * in the lambda.
   */
  private interface Callable
  {
    void call() throws Exception;
  }

  @Test
  public void inputFileRunPrintsTheRows() throws Exception
  {
    String infile = inputFile("jdbc:h2:mem:shop");
    int sessions = sessions();

    String printed = stdout(() -> extract("-infile", infile));

    // rows named after the table, the null REGION of row 2 left out
    assertEquals(List.of("2", "3"), all("<STORE[^>]*STORE_ID=\"(\\d+)\"", printed));
    assertTrue(printed, printed.contains("<STORE STORE_ID=\"2\"/>"));
    assertEquals(sessions, sessions());
    // A direct call with the override minId=2 leaves only store 3; the blanks around it are
    // trimmed off.
    assertEquals(List.of("3"), all("STORE_ID=\"(\\d+)\"",
                                   stdout(() -> new ExtractSubSystem().execute(infile, " minId=2 "))));
  }

  @Test
  public void dataSourceFlagConnectsThroughTheDataSource() throws Exception
  {
    String infile = inputFile("jdbc:none:");
    // Read by BaseJDBCHelper's data source; the execute's own url, jdbc:none:, cannot supply these
    // rows, so their presence shows the data source was used.
    System.setProperty("massextract.datasource.url", "jdbc:h2:mem:shop");
    System.setProperty("massextract.datasource.user", "sa");
    System.setProperty("massextract.datasource.password", "pw");
    try
    {
      String printed = stdout(() -> extract("-infile", infile, "-usedatasource"));

      assertEquals(List.of("2", "3"), all("STORE_ID=\"(\\d+)\"", printed));
    }
    finally
    {
      // Extractor keeps the -usedatasource flag in a static field, so it is reset for the tests
      // that follow.
      Extractor.theUseDataSourceFlag = false;
    }
  }

  @Test
  public void errorsReachTheConsoleAndTheTrace() throws Exception
  {
    String error = Resource.getResourceString("EXTRACTIONERROR");
    String filter = file("empty.xml", "<sqlx/>");
    String outfile = folder.getRoot() + "/none.xml";

    // No options: the run fails and the first console message is the usage text.
    assertTrue(extract().contains(error));
    assertTrue(consoleLines.toString(), consoleLines.get(0).startsWith("Usage: java "));
    // an option with no value after it is missing, not a crash
    assertTrue(extract("-infile").contains(error));

    consoleLines.clear();
    String[] noCustomizer = options(filter, outfile, "H2");
    // Drops -customizer and its path, so no connection can be made; the second of two console
    // messages ends with the connection error text.
    assertTrue(extract(java.util.Arrays.copyOf(noCustomizer, noCustomizer.length - 2)).contains(error));
    assertEquals(2, consoleLines.size());
    assertTrue(consoleLines.get(1), consoleLines.get(1).endsWith(Resource.getResourceString("UNABLETOGETDBCONNECTION")));

    consoleLines.clear();
    String[] wrongPassword = options(filter, outfile, "H2");
    wrongPassword[5] = "wrong";
    assertTrue(extract(wrongPassword).contains(error));
    // The second console message carries H2's own error text, and the outfile is never written.
    assertTrue(consoleLines.toString(), consoleLines.get(1).contains("Wrong user name or password"));
    assertFalse(new File(outfile).exists());

    consoleLines.clear();
    // With no executes the run gets as far as the file write, which fails on the directory that
    // does not exist.
    assertTrue(extract(options(filter, folder.getRoot() + "/none/out.xml", "H2")).contains(error));
    assertTrue(consoleLines.toString(), consoleLines.get(1).contains("No such file or directory"));
  }
}
