/*
 * Prints the list as a pipe-separated text table in two passes. The first pass finds the widest
 * value in each column. The second prints a header and one line per element, each padded to those
 * widths. lowestLevel sets the columns shown: "database" gives Database and Encoding, "schema"
 * adds Schema, and any other value also adds Table, Type, Remarks and Row Count. On an empty list
 * only a blank line and the header are printed.
 */
package torraVo;

import java.util.LinkedList;
import java.util.ListIterator;

public class DatabaseSchemaTableList extends LinkedList<TableElement> {

	private static final long serialVersionUID = 1L;

	public void print(String lowestLevel) {

		// Starting widths equal the header lengths ("Database" has 8 characters, "Remarks" 7), so
		// no column is narrower than its heading.
		int maxLengthDatabaseName = 8;
		int maxLengthEncoding = 8;
		int maxLengthSchemaName = 6;
		int maxLengthTableName = 5;
		int maxLengthType = 4;
		int maxLengthRemarks = 7;
		ListIterator<TableElement> iterator;	

		System.out.println("");
		iterator = listIterator();
		while (iterator.hasNext()) {
			TableElement tableElement = iterator.next();

			// All six string fields of every element are measured whatever lowestLevel is, so each
			// must be non-null or length() throws NullPointerException.
			if (tableElement.getDatabaseName()
					.length() > maxLengthDatabaseName) {
				maxLengthDatabaseName = tableElement.getDatabaseName().length();
			}

			if (tableElement.getDatabaseEncoding()
					.length() > maxLengthEncoding) {
				maxLengthEncoding = tableElement.getDatabaseEncoding().length();
			}

			if (tableElement.getSchemaName()
					.length() > maxLengthSchemaName) {
				maxLengthSchemaName = tableElement.getSchemaName().length();
			}

			if (tableElement.getTableName()
					.length() > maxLengthTableName) {
				maxLengthTableName = tableElement.getTableName().length();
			}

			if (tableElement.getTableType()
					.length() > maxLengthType) {
				maxLengthType = tableElement.getTableType().length();
			}

			if (tableElement.getRemarks()
					.length() > maxLengthRemarks) {
				maxLengthRemarks = tableElement.getRemarks().length();
			}
		}

		StringBuffer line = 
						new StringBuffer()
							.append(this.pad("Database", maxLengthDatabaseName))
							.append("|") 
							.append(this.pad("Encoding",
									maxLengthEncoding));

		// The header and the row loop test lowestLevel with the same conditions; they must stay in
		// step or the headings and columns misalign.
		if (!lowestLevel.equals("database")) {
			line.append(
						new StringBuilder()
							.append("|")
							.append(this.pad("Schema", maxLengthSchemaName)) 
							.toString());
			if (!lowestLevel.equals("schema")) {
				// Row Count is the last column and is not padded, since nothing follows it that
				// needs aligning.
				line.append(
					new StringBuilder()
						.append("|")
						.append(this.pad("Table", maxLengthTableName)) 
						.append("|") 
						.append(this.pad("Type", maxLengthType)) 
						.append("|") 
						.append(this.pad("Remarks", maxLengthRemarks)) 
						.append("|") 
						.append("Row Count")
						.toString());
			}
		}
		System.out.println(line.toString());

		iterator = listIterator();
		while (iterator.hasNext()) {
			TableElement tableElement = iterator.next();
			line = new StringBuffer()
						.append(this.pad(tableElement.getDatabaseName(), maxLengthDatabaseName)) 
						.append("|")
						.append(this.pad(tableElement.getDatabaseEncoding(), maxLengthEncoding));

			if (!lowestLevel.equals("database")) {
				line.append(
								new StringBuilder()
									.append("|")
									.append(this.pad(tableElement.getSchemaName(), maxLengthSchemaName)) 
									.toString()
							);
				if (!lowestLevel.equals("schema")) {
				line.append(
								new StringBuilder()
								.append("|")
								.append(this.pad(tableElement.getTableName(), maxLengthTableName))
								.append("|") 
								.append(this.pad(tableElement.getTableType(), maxLengthType)) 
								.append("|")
								.append(this.pad(tableElement.getRemarks(), maxLengthRemarks)) 
								.append("|")
								.append(tableElement.getRowCount())
								.toString()
								);
				}
			}
			System.out.println(line.toString());
		}
	}
	
	/**
	 * Right-pads with spaces up to length; for example pad("ab", 5) gives "ab   ". A longer
	 * argument comes back unchanged because the loop runs zero times.
	 */
	private String pad(String argument, int length) {
		StringBuffer padString = new StringBuffer();
		for (int i=0; i < length - argument.length(); i++) {
			padString.append(" ");
		}
		return argument + padString.toString();
	}

}
