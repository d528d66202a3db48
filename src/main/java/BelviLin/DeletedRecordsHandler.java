/*
 * Reports records deleted since a look-back time for one entity, page by page. execute, or
 * executeFor with an explicit entity name, sets the start time from an earlier "rows@next" value
 * or from the query's last-updated filter. It then runs a DeletedRecordsQuery whose rows reach
 * handleRecord. Requests repeat until a deletion is emitted or the next look-back time is missing
 * or unchanged.
 */
package BelviLin;

import java.util.ArrayList;

public class DeletedRecordsHandler extends ReportFetcherBase
implements BatchAware, ColumnProvider
{
	
	/**
	 * -1 means not yet looked up; idIndex == -1 also marks the first row of a page.
	 */
	private int activeIndex = -1;
	private int idIndex = -1;
	private boolean done = false;
	private String nextLookBackTime;
	private String lastUpdated = "2000-01-01";
	/**
	 * Ids already emitted, so an id repeated in a later page is written once.
	 */
	private ArrayList<String> seenIds = new ArrayList();
	private boolean isLineItem = false;
	/**
	 * Entity name set by executeFor; while empty, the inherited entityName is used.
	 */
	private String entityName2 = "";

	@Override
	public void execute(RequestContext context)
			throws ReportException2
	{
		init(context);
		
		requestData.put("EntityName", entityName);
		
    	checkSupported(entityName,  false);
    	
    	isLineItem = StringUtils.isEqual(requestData.get("objecttype"),"IPPLineItem");
    	
    	prepareLookBack();
    	
    	requestData.put("format", "json");
    	requestData.put("getDeletedXPath", "/json/CDCResponse/QueryResponse/"+entityName);
    	
    	context.run(new DeletedRecordsQuery(), requestData, this);
    	
    	// Stopping when the next time equals the one just sent keeps the loop from requesting the
    	// same page forever.
    	while(!done && !StringUtils.isNullOrEmpty(nextLookBackTime) && !StringUtils.isEqual(requestData.get("lookBackTime"), nextLookBackTime))
    	{
    		requestData.put("lookBackTime", nextLookBackTime);
    		// handleRecord reads the next look-back time only while idIndex is -1, so the indexes
    		// must be cleared before each page.
    		resetIndexes();
    		context.run(new DeletedRecordsQuery(), requestData, this);
    	}
	}
	
	public void executeFor(RequestContext context, String entityName) throws ReportException2
	{
		this.entityName2 = entityName;
		requestData.put("EntityName", entityName);
		prepareLookBack();
		requestData.put("format", "json");
		requestData.put("getDeletedXPath", "/json/CDCResponse/QueryResponse/"+entityName);
		
		context.run(new DeletedRecordsQuery(), requestData, this);
    	
    	while(!done && !StringUtils.isNullOrEmpty(nextLookBackTime) && !StringUtils.isEqual(requestData.get("lookBackTime"), nextLookBackTime))
    	{
    		requestData.put("lookBackTime", nextLookBackTime);
    		resetIndexes();
    		context.run(new DeletedRecordsQuery(), requestData, this);
    	}
	}
	
	private void resetIndexes()
	{
		activeIndex = -1;
    	idIndex = -1;
	}
	
	private void prepareLookBack() throws ReportException2
	{
		// A "rows@next" value left by an earlier page takes precedence over the query filter.
		if(!StringUtils.isNullOrEmpty(requestData.get("rows@next")))
    	{
			requestData.put("lookBackTime", requestData.get("rows@next"));
    	}
    	else
    	{
    		applyFilter(query.getFilter());
    		// Only the untouched default needs reformatting; a value set by applyFilter is already
    		// in this pattern.
    		if(StringUtils.isEqual(lastUpdated, "2000-01-01")){
    			lastUpdated = DateHelper.parse(lastUpdated).format("yyyy-MM-dd'T'HH:mm:sszzz");
    		}
    		requestData.put("lookBackTime", lastUpdated);
    	}
	}
	
	
	@Override
	public void handleRecord(ResultRow row) throws ReportException2 {
		if(idIndex == -1)
		{
			nextLookBackTime = row.get("rows@next");
		}
		activeIndex = row.indexOf("active");
		idIndex = row.indexOf("id");
		boolean condition1 = activeIndex != -1 && !StringUtils.toBoolean(row.get(activeIndex), false);
		boolean condition2 = StringUtils.isEqual(row.get("status"), "Deleted");
		// For line items every row is emitted, whatever its active or status values.
		if(condition1 || condition2 || isLineItem)
		{
			String id = row.get(idIndex);
			
			if(isLineItem)
			{
				// Ties the deletion to its parent key: for entity X, field "deleteby" is set to
				// "XId", and "XId" is set to the row id.
				String deleteby = entityName+"Id";
				serviceContext.setField("deleteby", deleteby);
				serviceContext.setField(deleteby, id);
			}
			if(!seenIds.contains(id))
			{
				done = true;
				seenIds.add(id);
				serviceContext.setField("Id", id);
				serviceContext.setField("EntityName", StringUtils.defaultIfEmpty(entityName2, entityName));
				serviceContext.setField("DeletedTime", row.get("metadata_lastupdatedtime"));
				serviceContext.flush();
			}
		}
	}	

	/**
	 * Follows only AND branches, so a filter under OR is ignored. MetaData_LastUpdatedTime >= T
	 * sets the start to T minus one day, and > T sets it to T itself.
	 */
	private void applyFilter(Expression e)
			throws ReportException2 {
		if (e instanceof CompositeExpression) {
			CompositeExpression composite = (CompositeExpression) e;
			if (composite.getOperator() == CompositeOperator.And) {
				applyFilter(composite.getLeft());
				applyFilter(composite.getRight());
			}
		} else if (e instanceof ComparisonExpression) {
			ComparisonExpression compose = (ComparisonExpression) e;
			ComparisonOperator comp = compose.getOperator();
			ValueHolder left = new ValueHolder();
			ValueHolder right = new ValueHolder();
			if (AttributeFormatter.resolve(compose, left, right,
					loadColumnDefs(serviceContext,
							this.query.getTableName()), comp, null)) {
				if (StringUtils.isEqual(left.value, "MetaData_LastUpdatedTime")) {
					if (comp == ComparisonOperator.BIGGER_EQUAL) {
						DateHelper helper = DateHelper.parse(right.value);
						helper.addDays(-1);
						lastUpdated = helper.format("yyyy-MM-dd'T'HH:mm:sszzz");
					} else if (comp == ComparisonOperator.BIGGER) {
						DateHelper helper = DateHelper.parse(right.value);
						lastUpdated = helper.format("yyyy-MM-dd'T'HH:mm:sszzz");
					}
				}
			}
		}
	}
	
	protected void checkSupported(String entityName, boolean isCommand) throws ReportException2
	{
		if (StringUtils.inArray(new String[] { "JournalCode", "TimeActivities", "TaxAgency", "TaxCodes", "TaxRates" }, entityName, true))
		{
			if (isCommand)
			{
				// isCommand changes only the message; the five listed entities are rejected in
				// both cases.
				throw new InvalidRequestException("The entity " + entityName + " will not support viewing deleted records.");
			}
			throw new InvalidRequestException("GET DELETED is not supported for the Entity: " + entityName);
		}
	}
	
	@Override
	public String describe() {
		return null;
	}
}
