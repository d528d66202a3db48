/*
 * Renders a CREATE USER statement, adding IF NOT EXISTS when the spec asks, with the password
 * always masked; any spec that is not a CreateUserSpec yields an empty string.
 */
package BelviLin;

final class CreateUserSql extends UserStatement
{
	public String toSql()
	{
		if (!(spec instanceof CreateUserSpec))
		{
			return "";
		}

		StringBuilder result = new StringBuilder();
		CreateUserSpec createUserSpec = (CreateUserSpec) spec;

		result.append("CREATE USER ");

		if (createUserSpec.isIfNotExists())
		{
			result.append("IF NOT EXISTS ");
		}

		result.append(createUserSpec.getUserName());
		result.append(" IDENTIFIED BY '*****'");

		return result.toString();
	}
}
