/*
 * Contract for a cursor that executes a query plan, with or without parameters, then reports row
 * ids, errors per index, an index mapping and its size.
 */
package BelviLin;

public interface ResultCursor2
{
  void execute(QueryPlan plan, ParsedStatement request)
    throws Exception;
  
  void executeWith(QueryPlan plan, ParsedStatement request, ParameterList parameters)
    throws Exception;
  
  void finish()
    throws Exception;
  
  int[] getRowIds()
    throws Exception;
  
  int mapIndex(int index);
  
  Exception getError(int index);
  
  int size();
}
