package BelviLin;

final class EntityComparer {
	private NameMatcher comparer = new NameMatcher();

	/**
	 * Determines whether two expressions refer to the same entity and the
	 * name of one matches the alias of the other.
	 * 
	 * @param expr1 first expression
	 * @param expr2 second expression
	 * @return true if they match
	 */
	public boolean isSameEntity(ResolvedExpression expr1, ResolvedExpression expr2) {
		if (!comparer.matches(expr1.getEntity(), expr2.getEntity())) { return false; }
		
		boolean result1 = StringUtils.equalsIgnoreCase(expr1.getName(), expr2.getAlias());
		boolean result2 = StringUtils.equalsIgnoreCase(expr2.getName(), expr1.getAlias());
		return result1 || result2;
	}
}
