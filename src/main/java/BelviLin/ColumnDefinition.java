/*
 * Base for column metadata holding name, alias, comment, precision and scale, with subclasses
 * supplying the type code and flags.
 */
package BelviLin;

abstract class ColumnDefinition extends SchemaElement
{
	private String name = "";
	private String alias = "";
	private String comment = "";
	/**
	 * Precision and scale start at 1; a precision of zero or below makes isUnlimited return true.
	 */
	private int precision = 1;
	private int scale = 1;

	public ColumnDefinition()
	{
	}

	public abstract int getType();

	public abstract int getFlags();

	public int getScale()
	{
		return this.scale;
	}

	public int getPrecision()
	{
		return this.precision;
	}

	public void setPrecision(int precision)
	{
		this.precision = precision;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAlias()
	{
		return this.alias;
	}

	public String getComment()
	{
		return this.comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public boolean isUnlimited()
	{
		return this.getPrecision() <= 0;
	}

	/**
	 * Compares every stored field but neither getType nor getFlags, so columns of different types
	 * can match; other must be non-null.
	 */
	public boolean sameDefinitionAs(ColumnDefinition other)
	{
		return this.name.equals(other.name) && this.alias.equals(other.alias) && this.precision == other.precision && this.scale == other.scale && this.comment.equals(other.comment);
	}

	public boolean isTypeTwo()
	{
		return this.getType() == 2;
	}
}
