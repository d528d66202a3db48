/*
 * Base class holding a name, a label and a BaseConnection for subclasses, each set through its own
 * setter.
 */
package BelviLin;

abstract class NamedConnector
{
  protected String name;
  protected BaseConnection connection;
  protected String label;
  
  public void setConnection(BaseConnection connection)
  {
    this.connection = connection;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setLabel(String label)
  {
    this.label = label;
  }
}
