/*
 * Session wrapper whose no-argument constructor passes a null listener to the base.
 */
package BelviLin;

public class DefaultSettings extends SqlSessionWrapper
{
  public DefaultSettings()
  {
    this(null);
  }

  public DefaultSettings(SessionEventListener session)
  {
    super(session);
  }
}
