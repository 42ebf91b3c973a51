/*
 * Keeps workflow data as string properties in a Properties object and fires STATE_DATA_CHANGED
 * through the base class whenever setProperty actually changes a value. Equality, hashing, reset
 * and toString each extend the base behaviour to include the properties.
 */
package net.brirodor.modules.workflow;

import java.util.Arrays;
import java.util.Properties;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public class WorkflowStateImplProperties<TStep extends WorkflowStep> extends
    WorkflowStateBase<Properties, TStep>
{
  private static final long serialVersionUID = -5079523784755546619L;

  private final Properties mData = new Properties();

  public WorkflowStateImplProperties()
  {
    super();
  }

  @Override
  public final Properties getData()
  {
    // Returns the live object, so changes made directly on it fire no event.
    return this.mData;
  }

  public final boolean hasProperty(String psName)
  {
    return this.mData.containsKey(psName);
  }

  public final String getProperty(String psName)
  {
    return this.mData.getProperty(psName);
  }

  public final void setProperty(String psName, String psValue)
  {
    // Nothing happens when the value is unchanged. For example, setting x to "1" while it is "1"
    // fires no event. A null value removes the key.
    if (!EqualTool.equals(this.mData.getProperty(psName), psValue))
    {
      if (psValue != null)
      {
        this.mData.put(psName, psValue);
      }
      else
      {
        this.mData.remove(psName);
      }
      this.notifyDataChanged();
    }
  }

  @Override
  public void reset()
  {
    // Data is cleared first so that the single STATE_DATA_CHANGED fired by super.reset() already
    // sees empty properties.
    this.mData.clear();
    super.reset();
  }

  @Override
  protected boolean isEqual(Object poOther)
  {
    final WorkflowStateImplProperties<?> oOther =
        (WorkflowStateImplProperties<?>) poOther;
    return super.isEqual(poOther)
        && EqualTool.equals(this.mData, oOther.mData);
  }

  @Override
  protected int computeHashCode()
  {
    return HashTool.combine(super.computeHashCode(),
        HashTool.compute(this.mData));
  }

  @Override
  public String toString()
  {
    StringBuilder oBuffer = new StringBuilder(super.toString());

    oBuffer.append(", Props=[");
    int cnKeyCount = mData.size();
    String[] ltKeys = mData.keySet().toArray(new String[cnKeyCount]);
    // Keys are sorted for a stable order, so b=2 and a=1 print as Props=[a='1', b='2'].
    Arrays.sort(ltKeys);
    for (int i = 0; i < cnKeyCount; i++)
    {
      if (i > 0)
      {
        oBuffer.append(", ");
      }
      String lsKey = ltKeys[i];
      oBuffer.append(lsKey);
      oBuffer.append("='");
      oBuffer.append(mData.getProperty(lsKey));
      oBuffer.append("'");
    }
    oBuffer.append("]");

    return oBuffer.toString();
  }

}
