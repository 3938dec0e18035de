/*
 * Counts the null values in each nullable column of one table as soon as it is constructed. Each
 * count is stored on the column element and written to that column's column_profile row through
 * Metadata. The table reference is qualified according to partsInName, and each query is logged
 * before it runs. A column whose statement cannot be created is skipped, and a failed query leaves
 * that column without a stored count.
 */
package torraVo;

import dataWarehousingTools.LogFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ListIterator;

public class NullCount
  {
    public NullCount(String databaseProduct, Connection connection, String databaseName, String schemaName, String tableName, String partsInName, ColumnList columnList, Metadata metadata, LogFile logFile)
      {
        Statement statement = null;
        ResultSet resultSet = null;

        /* build the full or partial table name */

        String tableSpecification;

        // partsInName "3" gives database.schema.table, "2" gives schema.table, and any other value
        // gives the bare table name; with d, s, t and "2" the result is s.t.
        if (partsInName.equals("3"))
          {
            tableSpecification = databaseName + "." + schemaName + "." + tableName;
          }
        else
          {
            if (partsInName.equals("2"))
              {
                tableSpecification = schemaName + "." + tableName;
              }
            else
              {
                tableSpecification = tableName;
              }
          }

        ListIterator<ColumnElement> iterator = columnList.listIterator();

        while (iterator.hasNext())
          {
            ColumnElement columnElement = iterator.next();
            // Only columns flagged Y are queried; the rest keep their existing null count.
            if (columnElement.getNullable().equals("Y"))
              {
                /* create a statement from the connection */

                try
                  {
                    statement = connection.createStatement();
                  }
                catch (SQLException e)
                  {
                    e.printStackTrace();
                    // Moves on to the next column; the statement variable is assigned again on
                    // each pass.
                    continue;
                  }

                /* build the sql statement */

                String query = "select count(*) as null_count from " + tableSpecification + " " + "where " + columnElement.getColumnName() + " is null";

                // The column and table names go into the SQL unquoted, so they have to be valid
                // identifiers exactly as given.
                logFile.logMessage(query);

                /* execute the query and read the result set; a failed query is printed and the
                   column keeps no null count */

                try
                  {
                    resultSet = statement.executeQuery(query);
                    // count(*) returns one row even when nothing matches, so a column with no
                    // nulls stores 0.
                    if (resultSet.next())
                      {
                        columnElement.setNullCount(resultSet.getLong("null_count"));
                        metadata.updateColumnProfile(columnElement.getColumnProfileId(), columnElement.getNullCount());
                      }
                  }
                catch (SQLException e)
                  {
                    e.printStackTrace();
                  }

                /* close the statement */

                finally
                  {
                    // Runs for each queried column whether the query succeeded or failed, and
                    // closing the statement also closes its result set.
                    try
                      {
                        statement.close();
                      }
                    catch (SQLException e)
                      {
                        e.printStackTrace();
                      }
                  }
              }
          }

      }

  }
