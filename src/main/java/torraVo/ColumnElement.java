package torraVo;

// This class holds all of the information for one column of the profiled table in one instance.

public class ColumnElement
{
	// These fields come from the result set returned from a getColumns() call on a DatabaseMetaData
	// object, with the exception of the profile data type and the column_profile id:

	private int		columnId;
	private String	columnName;
	private String	dataType;
	private int		dataLength;
	private String	nullable;
	private String	profileDataType;
	private int		columnProfileId;

	// Statistics collected by Profile and NullCount:

	private long	uniqueValueCount;
	private long	nullCount;
	private double	minNumber;
	private double	maxNumber;
	private String	minDate;
	private String	maxDate;
	private String	minString;
	private String	maxString;
	private int		maxLength;

	// Constructor (the statistics start empty):

	public ColumnElement
		(
		int columnId,
		String columnName,
		String dataType,
		int dataLength,
		String nullable,
		String profileDataType,
		int columnProfileId)
	{
		this();
		this.columnId = columnId;
		this.columnName = columnName;
		this.dataType = dataType;
		this.dataLength = dataLength;
		this.nullable = nullable;
		this.profileDataType = profileDataType;
		this.columnProfileId = columnProfileId;
	}

	// Constructor with default (empty) field values:

	public ColumnElement ()
	{
		columnName = "";
		dataType = "";
		nullable = "";
		profileDataType = "";
		minDate = "";
		maxDate = "";
		minString = "";
		maxString = "";
	}

	// Accessors and mutators:

	public int getColumnId()
	{
		return columnId;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public String getDataType()
	{
		return dataType;
	}

	public int getDataLength()
	{
		return dataLength;
	}

	// "Y" or "N"
	public String getNullable()
	{
		return nullable;
	}

	// One of "Number", "Date", "Time", "String" or "Boolean"
	public String getProfileDataType()
	{
		return profileDataType;
	}

	public int getColumnProfileId()
	{
		return columnProfileId;
	}

	public long getUniqueValueCount()
	{
		return uniqueValueCount;
	}

	public void setUniqueValueCount(long uniqueValueCount)
	{
		this.uniqueValueCount = uniqueValueCount;
	}

	public long getNullCount()
	{
		return nullCount;
	}

	public void setNullCount(long nullCount)
	{
		this.nullCount = nullCount;
	}

	public double getMinNumber()
	{
		return minNumber;
	}

	public void setMinNumber(double minNumber)
	{
		this.minNumber = minNumber;
	}

	public double getMaxNumber()
	{
		return maxNumber;
	}

	public void setMaxNumber(double maxNumber)
	{
		this.maxNumber = maxNumber;
	}

	public String getMinDate()
	{
		return minDate;
	}

	public void setMinDate(String minDate)
	{
		this.minDate = minDate;
	}

	public String getMaxDate()
	{
		return maxDate;
	}

	public void setMaxDate(String maxDate)
	{
		this.maxDate = maxDate;
	}

	public String getMinString()
	{
		return minString;
	}

	public void setMinString(String minString)
	{
		this.minString = minString;
	}

	public String getMaxString()
	{
		return maxString;
	}

	public void setMaxString(String maxString)
	{
		this.maxString = maxString;
	}

	public int getMaxLength()
	{
		return maxLength;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

}
