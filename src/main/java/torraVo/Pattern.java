package torraVo;

import dataWarehousingTools.LogFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * All the work happens during construction. For each String column the values are reduced to
 * patterns (upper-case letter A, lower-case letter a, digit 9, anything else unchanged) and each
 * pattern is written with its total count through metadata.insertPattern.
 */
public class Pattern
  {
    public Pattern(String databaseProduct, Connection connection, String databaseName, String schemaName, String tableName, String partsInName, ColumnList columnList, Metadata metadata, String encoding, LogFile logFile)
      {
        // With a Unicode encoding every Unicode letter and digit counts, otherwise only ASCII ones.
        boolean unicode = encoding.startsWith("UTF");

        /* build the full or partial table name, as NullCount does */

        String tableSpecification = partsInName.equals("3") ? databaseName + "." + schemaName + "." + tableName
                : partsInName.equals("2") ? schemaName + "." + tableName : tableName;

        ListIterator<ColumnElement> iterator = columnList.listIterator();

        while (iterator.hasNext())
          {
            ColumnElement columnElement = iterator.next();
            if (columnElement.getProfileDataType().equals("String"))
              {
                String query = "select " + columnElement.getColumnName() + ", count(*) as frequency from " + tableSpecification + " group by " + columnElement.getColumnName();

                logFile.logMessage(query);

                // Totals per pattern, in pattern order
                Map<String, Long> patterns = new TreeMap<String, Long>();

                try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(query))
                  {
                    while (resultSet.next())
                      {
                        String value = resultSet.getString(1);
                        String pattern = value == null ? "<null>" : pattern(value, unicode);
                        patterns.merge(pattern, resultSet.getLong("frequency"), Long::sum);
                      }
                  }
                catch (SQLException e)
                  {
                    e.printStackTrace();
                  }

                for (Map.Entry<String, Long> entry : patterns.entrySet())
                  {
                    metadata.insertPattern(columnElement.getColumnProfileId(), entry.getKey(), entry.getValue());
                  }
              }
          }
      }

    /* "AB-123" gives "AA-999" */

    private static String pattern(String value, boolean unicode)
      {
        StringBuilder pattern = new StringBuilder();
        value.codePoints().forEach(c -> {
            if (unicode ? Character.isUpperCase(c) : (c >= 'A' && c <= 'Z'))
              pattern.append('A');
            else if (unicode ? Character.isLowerCase(c) : (c >= 'a' && c <= 'z'))
              pattern.append('a');
            else if (unicode ? Character.isDigit(c) : (c >= '0' && c <= '9'))
              pattern.append('9');
            else
              pattern.appendCodePoint(c);
        });
        return pattern.toString();
      }
  }
