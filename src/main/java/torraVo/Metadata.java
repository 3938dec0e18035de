/*
 * Writes profiling results into the table_profile, column_profile, frequency and pattern tables
 * over one JDBC connection, building each SQL text by string concatenation and running it on a
 * fresh Statement that is closed before the method returns. insertTableProfile has to come first:
 * it keeps the generated row id in tableProfileId, which insertColumnProfile uses as the parent
 * key and updateTableProfile uses as its target. insertColumnProfile returns each column's
 * generated id, which callers pass to the updateColumnProfile overloads,
 * insertColumnValueFrequency and insertPattern. Each method catches every SQLException, prints its
 * stack trace and does not rethrow it.
 */
package torraVo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Metadata
  {
    /**
     * Shared by every method; each call creates and closes its own Statement on it, but the
     * connection itself is never closed here.
     */
    private Connection metadataConnection;
    /**
     * Id of the row written by the last insertTableProfile call. It is 0 before any such call,
     * because int fields default to zero, and -1 when that call got no key back.
     */
    private int tableProfileId;
    /**
     * Formats every date_time_statistics_collected value as day, three-letter month, four-digit
     * year and 24-hour time, with month names from the default locale.
     */
    private DateFormat dateFormat;
    /**
     * Compared against one fixed product name in insertColumnProfile to decide whether nullable is
     * written as a number or as quoted text.
     */
    private String databaseProduct;

    public Metadata(Connection metadataConnection, String databaseProduct)
      {
        this.metadataConnection = metadataConnection;
        this.databaseProduct = databaseProduct;
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
      }

    /**
     * Inserts one table_profile row and returns its generated id, also storing it in
     * tableProfileId for the later column inserts and the row count update. The Calendar is
     * reduced to a Date by getTime, so dateFormat writes it in its own default time zone, not the
     * Calendar's.
     */
    public int insertTableProfile(String databaseName, String schemaName, String tableName, Calendar dateStatisticsCollected)
      {
        Statement statement = null;
        ResultSet resultSet = null;
        // -1 means no id was obtained and is what every early failure returns.
        int id = -1;

        /* create a Statement from the connection */

        try
          {
            statement = metadataConnection.createStatement();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
            // No row was inserted, and because the assignment at the end is skipped,
            // tableProfileId keeps the value from any earlier call.
            return id;
          }

        /* insert the table_profile row into the table, note the use of the
         * RETURN_GENERATED_KEYS flag in the statement to retrieve the generated
         * id */

        try
          {
            // Text values are wrapped in single quotes after escaping, and the date goes in as
            // formatted text, so the date column has to accept the dd-MMM-yyyy HH:mm:ss form.
            // RETURN_GENERATED_KEYS lets getGeneratedKeys expose the new id.
            statement.executeUpdate("insert into table_profile (database_name, schema_name, table_name, date_time_statistics_collected)" + "values (" + "'" + escapeQuotes(databaseName) + "', " + "'" + escapeQuotes(schemaName) + "', " + "'" + escapeQuotes(tableName) + "', " + "'" + dateFormat.format(dateStatisticsCollected.getTime())
                    + "'" + ")", Statement.RETURN_GENERATED_KEYS);
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }

        try
          {
            resultSet = statement.getGeneratedKeys();
          }
        catch (SQLException e1)
          {
            e1.printStackTrace();
          }

        /* read the id from the resultSet */

        try
          {
            // Only the first column of the first key row is read; when no key comes back, id stays
            // -1.
            if (resultSet.next())
              id = resultSet.getInt(1);
          }
        catch (SQLException e1)
          {
            e1.printStackTrace();
          }

        /* close the statement */

        try
          {
            statement.close();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }
        // Stored even when it is -1, so later column inserts and updateTableProfile act on
        // whatever id this call produced.
        tableProfileId = id;
        return id;
      }

    /**
     * Inserts one column_profile row under the current tableProfileId and returns its generated
     * id, or -1 when no statement could be created or no key came back. insertTableProfile has to
     * run first so that the parent id is set.
     */
    public int insertColumnProfile(Calendar dateStatisticsCollected, String columnName, String dataType, int dataLength, String nullable)
      {
        int id = -1;
        Statement statement = null;
        ResultSet resultSet = null;

        /* create a statement from the connection */

        try
          {
            statement = metadataConnection.createStatement();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
            return id;
          }

        /* insert the column_profile row */

        StringBuffer sqlStatement = new StringBuffer("insert into column_profile (table_profile_id, date_time_statistics_collected, column_name, data_type, data_length, nullable)" + "values (" + tableProfileId + ", " + "'" + dateFormat.format(dateStatisticsCollected.getTime()) + "', " + "'" + escapeQuotes(columnName) + "', " + "'"
                + escapeQuotes(dataType) + "', " + dataLength + ", ");

        // The SQL text stops after dataLength, and one of the branches below adds the nullable
        // value and the closing parenthesis. For the product checked here the flag is written as a
        // number: N gives 0, and any other value, such as Y, gives 1.
        if (databaseProduct.equals("Microsoft SQL Server"))
          {
            if (nullable.equals("N"))
              {
                sqlStatement.append(" 0)");
              }
            else
              {
                sqlStatement.append(" 1)");
              }
          }
        else
          {
            // Other databases keep nullable as quoted text, so Y is appended as 'Y' followed by
            // the closing parenthesis.
            sqlStatement.append("'" + escapeQuotes(nullable) + "') ");
          }

        try
          {
            statement.executeUpdate(sqlStatement.toString(), Statement.RETURN_GENERATED_KEYS);
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }
        try
          {
            resultSet = statement.getGeneratedKeys();
          }
        catch (SQLException e1)
          {
            e1.printStackTrace();
          }

        /* access the column_profile_id from the resultSet */

        try
          {
            // Reads the first key only; -1 is kept if the key result set has no row.
            if (resultSet.next())
              id = resultSet.getInt(1);
          }
        catch (SQLException e1)
          {
            e1.printStackTrace();
          }

        /* close the statement */

        try
          {
            statement.close();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }

        // The returned id is the columnProfileId that the update and insert methods below expect.
        return id;
      }

    /**
     * Sets row_count on the table_profile row last inserted through this object. With no earlier
     * insertTableProfile call, the where clause targets id 0.
     */
    public void updateTableProfile(long rowCount)
      {
        Statement statement = null;

        /* create a statement from the connection */

        try
          {
            statement = metadataConnection.createStatement();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
            return;
          }
        try
          {
            statement.executeUpdate("update table_profile set row_count = " + rowCount + " " + "where " + "id = " + tableProfileId);
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }

        /* close the statement */

        try
          {
            statement.close();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }
      }

    /**
     * Stores summary statistics on one column_profile row, choosing the columns to set from
     * profileDataType. Number sets min and max numbers; Date sets min and max dates; String sets
     * truncated min and max strings plus max_length; Time sets min and max strings; Boolean sets
     * only unique_value_count. Arguments that the chosen branch does not read are ignored, so
     * callers can pass placeholders for them.
     */
    public void updateColumnProfile(int columnProfileId, String profileDataType, long uniqueValueCount, double minNumber, String minDate, String minString, double maxNumber, String maxDate, String maxString, int maxLength)
      {
        Statement statement = null;
        String sqlStatement = null;

        /* create a statement from the connection */

        try
          {
            statement = metadataConnection.createStatement();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
            return;
          }
        if (profileDataType.equals("Number"))
          {
            // The doubles are concatenated with Java's own formatting, for example 12.5 or 1.0E10,
            // so the database has to parse both plain and exponent forms.
            sqlStatement = "update column_profile set unique_value_count = " + uniqueValueCount + ", " + "min_number = " + minNumber + ", " + "max_number = " + maxNumber + " " + "where " + "id = " + columnProfileId;
          }
        else
          {
            if (profileDataType.equals("Date"))
              {
                String minDateString;
                // The text <null> marks a missing date and becomes an unquoted SQL null, so
                // min_date can be cleared while max_date still gets a quoted value.
                if (minDate.equals("<null>"))
                  {
                    minDateString = "null";
                  }
                else
                  {
                    minDateString = "'" + escapeQuotes(minDate) + "'";
                  }

                String maxDateString;
                if (maxDate.equals("<null>"))
                  {
                    maxDateString = "null";
                  }
                else
                  {
                    maxDateString = "'" + escapeQuotes(maxDate) + "'";
                  }

                sqlStatement =

                "update column_profile set unique_value_count = " + uniqueValueCount + ", " + "min_date = " + minDateString + ", " + "max_date = " +

                maxDateString + " " + "where " + "id = " + columnProfileId;
              }
            else
              {
                if (profileDataType.equals("String"))
                  {
                    String limitedMinString;
                    // Values are cut to their first 255 characters before escaping; a
                    // 300-character string keeps characters 0 to 254. Doubled quotes can make the
                    // literal longer than 255, but the value the database stores stays at 255
                    // characters.
                    if (minString.length() > 255)
                      {
                        limitedMinString = minString.substring(0, 255);
                      }
                    else
                      {
                        limitedMinString = minString;
                      }

                    String cleanedMinString = escapeQuotes(limitedMinString);

                    String limitedMaxString;

                    if (maxString.length() > 255)
                      {
                        limitedMaxString = maxString.substring(0, 255);
                      }
                    else
                      {
                        limitedMaxString = maxString;
                      }

                    String cleanedMaxString = escapeQuotes(limitedMaxString);

                    // max_length is written only in this String branch.
                    sqlStatement = "update column_profile set unique_value_count = " + uniqueValueCount + ", " +

                    "min_string = " + "'" + cleanedMinString + "', " + "max_string = " + "'" + cleanedMaxString + "', " + "max_length = " + maxLength + " " + "where " + "id = " + columnProfileId;
                  }
                else
                  {
                    if (profileDataType.equals("Time"))
                      {
                        // Time values are escaped but not truncated, and max_length is left as it
                        // was.
                        sqlStatement = "update column_profile set unique_value_count = " + uniqueValueCount + ", " + "min_string = " + "'" + escapeQuotes(minString) + "', " + "max_string = " + "'" + escapeQuotes(maxString) + "' " + "where " + "id = " + columnProfileId;
                      }
                    else
                      {
                        if (profileDataType.equals("Boolean"))
                          {
                            sqlStatement =

                            "update column_profile set unique_value_count = " + uniqueValueCount + " " + "where " + "id = " + columnProfileId;
                          }
                      }
                  }
              }
          }

        /* execute the update */

        try
          {
            statement.executeUpdate(sqlStatement);
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }

        /* close the statement */

        try
          {
            statement.close();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }
      }

    /**
     * Sets only null_count on an existing column_profile row; NullCount calls it once for each
     * nullable column after counting its nulls.
     */
    public void updateColumnProfile(int columnProfileId, long nullCount)
      {
        Statement statement = null;

        /* create a statement from the connection */

        try
          {
            statement = metadataConnection.createStatement();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
            return;
          }
        try
          {
            statement.executeUpdate("update column_profile set null_count = " + nullCount + " " + "where " + "id = " + columnProfileId);
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }

        /* close the statement */

        try
          {
            statement.close();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }
      }

    /**
     * Adds one frequency row that pairs a column's displayed value with the number of times it
     * occurs.
     */
    public void insertColumnValueFrequency(int columnProfileId, String profileDataType, String displayValue, long frequency)
      {
        Statement statement = null;
        String sqlStatement = null;

        /* create a statement from the connection */

        try
          {
            statement = metadataConnection.createStatement();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
            return;
          }

        int limit = displayValue.length();

        // The cap here is 256 characters, one more than the cap in updateColumnProfile. A
        // 300-character value keeps characters 0 to 255, and shorter values are kept whole.
        if (limit > 256)
          limit = 256;

        // Truncating before escaping means the cut can never split a doubled quote in half.
        String quotedString = "'" + escapeQuotes(displayValue.substring(0, limit)) + "'";

        sqlStatement = "insert into frequency (column_profile_id, display_value, frequency )" + "values (" + columnProfileId + ", " + quotedString + ", " + frequency + ")";

        /* execute the update */

        try
          {
            statement.executeUpdate(sqlStatement);
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }

        /* close the statement */

        try
          {
            statement.close();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }
      }

    /**
     * Adds one pattern row with its frequency for a column; unlike displayValue, the pattern text
     * is escaped but not truncated.
     */
    public void insertPattern(int columnProfileId, String pattern, long frequency)
      {
        Statement statement = null;
        String sqlStatement = null;

        /* create a statement from the connection */

        try
          {
            statement = metadataConnection.createStatement();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
            return;
          }

        sqlStatement = "insert into pattern (column_profile_id, pattern, frequency )" + "values (" + columnProfileId + ", " + "'" + escapeQuotes(pattern) + "', " + frequency + ")";

        /* execute the update */

        try
          {
            statement.executeUpdate(sqlStatement);
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }

        /* close the statement */

        try
          {
            statement.close();
          }
        catch (SQLException e)
          {
            e.printStackTrace();
          }
      }

    /* double single quotes so the value can sit inside an SQL string literal,
     * null is passed through unchanged */

    private static String escapeQuotes(String value)
      {
        if (value == null)
          return null;
        // Each single quote becomes two, so it's turns into it''s and stays inside one literal.
        return value.replace("'", "''");
      }
  }
