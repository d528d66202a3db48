package BelviLin;

/** The normalization rule ids; NormalizationOptions names them. The last group are the rewriters the stage runs itself. */
public enum ColumnType {
	AppendNestedQueryTableName, ValuesConstrainedCriteria, CombineCriteria, ComparisonQuantifier, ConstantColumn, ContradictoryCriteria,
	DistinctLimitNormalizer, EmptyGroupBy, FormulaAlias, ImplicitCrossJoin, ImplicitNaturalJoin, ImplicitCommaJoin, ImplicitInnerJoin,
	MinimizeCriteria, NestedJoin, PredictTrue, FixUniqueAlias,
	NormalizeSubquery, FullJoin, CountDistinct, DistinctToGroupBy, AliasColumns, GroupByAlias, OrderByAlias, HavingAlias, TruncateLongAlias,
	DistinctConstant, DataSource, ExpressionRules
}
