/*
 * Holds a named workflow step with a priority, a terminal flag and two sets of condition names.
 * The shorter constructors all delegate to the last one, which fills only the entry conditions.
 * Exit conditions start empty and are filled through exitConditionNames(). Like
 * entryConditionNames(), it hands out the same mutable set that the matching get method returns
 * through a read-only type.
 */
package net.brirodor.modules.workflow;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.NamedItemBase;
import net.brirodor.util.ReadOnlySet;
import net.brirodor.util.ShieldableHashSet;

/**
 * Workflow step implementation class, supporting entry and exit conditions, a priority
 * and marking as terminal step (workflow completed).
 * You should overwrite if more step features are needed.
 */
public class WorkflowStepImpl extends NamedItemBase implements WorkflowStep
{
  public static final int DEFAULT_PRIORITY = 0; 
  
  private static final long serialVersionUID = 6417447967299515266L;
  /**
   * Null rather than an empty array, so the delegating constructors pass a null varargs array,
   * which the full constructor skips.
   */
  private static final String[] NO_NAMES = null;

  private int mnPriority;
  private boolean mbTerminal;
  private final ShieldableHashSet<String> mEntryConditionNames = new ShieldableHashSet<String>();
  private final ShieldableHashSet<String> mExitConditionNames = new ShieldableHashSet<String>();

  /** Create normal step without entry conditions */
  public WorkflowStepImpl(String psName)
  {
    this(psName, DEFAULT_PRIORITY, false, NO_NAMES);
  }

  /** Create normal step */
  public WorkflowStepImpl(String psName, String... paEntryConditionNames)
  {
    this(psName, DEFAULT_PRIORITY, false, paEntryConditionNames);
  }

  /** Create step without entry conditions */
  public WorkflowStepImpl(String psName, boolean pbTerminal)
  {
    this(psName, DEFAULT_PRIORITY, pbTerminal, NO_NAMES);
  }

  /** Create step */
  public WorkflowStepImpl(String psName, boolean pbTerminal, String... paEntryConditionNames)
  {
    this(psName, DEFAULT_PRIORITY, pbTerminal, paEntryConditionNames);
  }

  /** Create normal step without entry conditions that explicitely defines its priority */
  public WorkflowStepImpl(String psName, int pnPriority, boolean pbTerminal)
  {
    this(psName, pnPriority, pbTerminal, NO_NAMES);
  }

  /** Create step that explicitely defines its priority */
  public WorkflowStepImpl(String psName, int pnPriority, boolean pbTerminal, String... paEntryConditionNames)
  {
    super(psName);
    this.mnPriority = pnPriority;
    this.mbTerminal = pbTerminal;
    // Also covers an explicit null from a caller. Duplicate names collapse into one entry of the
    // set.
    if (paEntryConditionNames != null)
    {
      for (String lsName : paEntryConditionNames)
      {
        this.mEntryConditionNames.add(lsName);
      }
    }
  }

  @Override
  public final int getPriority()
  {
    return this.mnPriority;
  }

  /**
   * Priority feeds equals and hashCode, so changing it changes both.
   */
  public final void setPriority(int pnPriority)
  {
    this.mnPriority = pnPriority;
  }

  @Override
  public final ReadOnlySet<String> getEntryConditionNames()
  {
    return this.mEntryConditionNames;
  }

  public final ShieldableHashSet<String> entryConditionNames()
  {
    return this.mEntryConditionNames;
  }

  @Override
  public final ReadOnlySet<String> getExitConditionNames()
  {
    return this.mExitConditionNames;
  }

  public final ShieldableHashSet<String> exitConditionNames()
  {
    return this.mExitConditionNames;
  }

  @Override
  public final boolean isTerminal()
  {
    return this.mbTerminal;
  }

  public final void setTerminal(boolean pbTerminal)
  {
    this.mbTerminal = pbTerminal;
  }

  @Override
  protected boolean isEqual(Object poOther)
  {
    final WorkflowStepImpl oOther = (WorkflowStepImpl) poOther;
    // Compares the base class's fields plus priority, the terminal flag and both condition sets,
    // matching what computeHashCode mixes in.
    return super.isEqual(poOther) && 
    EqualTool.equals(this.mnPriority, oOther.mnPriority) && 
    EqualTool.equals(this.mbTerminal, oOther.mbTerminal) &&
        EqualTool.equals(this.mEntryConditionNames, oOther.mEntryConditionNames) &&
        EqualTool.equals(this.mExitConditionNames, oOther.mExitConditionNames);
  }

  @Override
  protected int computeHashCode()
  {
    return HashTool.combine(super.computeHashCode(), HashTool.compute(this.mnPriority),
        HashTool.compute(this.mbTerminal), HashTool.compute(this.mEntryConditionNames), 
        HashTool.compute(this.mExitConditionNames));
  }

  @Override
  public String toString()
  {
    StringBuilder oBuffer = new StringBuilder(super.toString());
    // A terminal step gets a trailing '*', and the priority is shown only when it differs from the
    // default. For example, a terminal step with priority 3 gives the base text followed by "*,
    // Prio=3".
    if (this.mbTerminal)
    {
      oBuffer.append("*");
    }
    if (this.mnPriority != DEFAULT_PRIORITY)
    {
      oBuffer.append(", Prio=");
      oBuffer.append(this.mnPriority);
    }
    return oBuffer.toString();
  }
}
