/*
 * Tracks the progress of a workflow as one optional current step plus an ordered list of completed
 * steps, with a parallel set of their names, and reports transitions to registered listeners.
 * Callers alternate startStep and finishCurrentStep. goBack reopens the last completed step, and
 * finish closes the run by either completing or dropping the current step. Each transition fires
 * its event through notifyListeners, some before the fields change and some after, so listeners
 * see a defined state. Subclasses supply the data object and extend equality, hashing and reset.
 */
package net.brirodor.modules.workflow;

import java.util.ArrayList;
import java.util.List;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ReadOnlySet;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.ShieldableHashSet;

public abstract class WorkflowStateBase<TData, TStep extends WorkflowStep> implements
    WorkflowState<TData, TStep>
{
  private static final Logger LOGGER = Logger.getLogger(WorkflowStateBase.class);

  private static final long serialVersionUID = 5351957301372743609L;

  /**
   * Created lazily on the first add and set back to null when the last listener is removed, so
   * notifyListeners must tolerate null.
   */
  private List<WorkflowStateListener<TData, TStep>> mListeners;
  private final ShieldableArrayList<TStep> mCompletedSteps = new ShieldableArrayList<TStep>();
  /**
   * Holds the names of the steps in mCompletedSteps and is kept in step with that list wherever a
   * completed step is added or removed. startStep uses it to refuse a step whose name has already
   * completed, even if that step is a different object.
   */
  private ShieldableHashSet<String> mCompletedStepNames = new ShieldableHashSet<String>();
  private TStep mCurrentStep;

  protected WorkflowStateBase()
  {
    // log every state event when debug logging is enabled
    if (LOGGER.isDebugEnabled())
    {
      // The debug check happens once here, so a state built while debug logging is off never gets
      // this listener. The inner check at event time skips output if debug is later turned off.
      this.addWorkflowStateListener(new WorkflowStateListener<TData, TStep>()
      {
        @Override
        public void stateChanged(WorkflowStateEvent<TData, TStep> poEvent)
        {
          if (LOGGER.isDebugEnabled())
          {
            LOGGER.debug(poEvent.toString());
          }
        }
      });
    }
  }

  @Override
  public abstract TData getData();

  protected final void notifyDataChanged()
  {
    this.notifyListeners(WorkflowStateEventKind.STATE_DATA_CHANGED);
  }

  @Override
  public final ReadOnlyList<TStep> getCompletedSteps()
  {
    // Hands out the live internal list through its read-only type, so the caller sees later
    // changes.
    return this.mCompletedSteps;
  }

  @Override
  public final ReadOnlySet<String> getCompletedStepNames()
  {
    return this.mCompletedStepNames;
  }

  @Override
  public final TStep getCurrentStep()
  {
    return this.mCurrentStep;
  }

  @Override
  public final TStep getLastCompletedStep()
  {
    return this.mCompletedSteps.size() > 0 ? this.mCompletedSteps.get(this.mCompletedSteps.size() - 1)
        : null;
  }

  @Override
  public final boolean hasStarted()
  {
    return this.mCurrentStep != null || this.mCompletedSteps.size() > 0;
  }

  @Override
  public final boolean isRunning()
  {
    return this.mCurrentStep != null;
  }

  @Override
  public final boolean hasFinished()
  {
    // Finished means no step is open and the last completed step is terminal. finish(true) leaves
    // the aborted step off the list, so an aborted run counts as finished only if its last
    // completed step was already terminal.
    return this.mCurrentStep == null && this.mCompletedSteps.size() > 0
        && this.mCompletedSteps.get(this.mCompletedSteps.size() - 1).isTerminal();
  }

  @Override
  public final void startStep(TStep poStep) throws WorkflowException
  {
    if (poStep == null)
    {
      throw new WorkflowException("given step is null");
    }
    if (this.mCurrentStep != null)
    {
      throw new WorkflowException("step '" + this.mCurrentStep.getName() + "' is still current");
    }
    if (this.mCompletedStepNames.contains(poStep.getName()))
    {
      throw new WorkflowException("given step is already completed");
    }
    if (this.hasFinished())
    {
      throw new WorkflowException("state already finished");
    }
    // WORKFLOW_STARTED fires only while nothing has completed yet, and before the step becomes
    // current, so its listeners still see getCurrentStep() as null.
    if (this.mCompletedSteps.size() == 0)
    {
      this.notifyListeners(WorkflowStateEventKind.WORKFLOW_STARTED);
    }
    this.mCurrentStep = poStep;
    this.notifyListeners(WorkflowStateEventKind.STEP_STARTED);
  }

  @Override
  public final void finishCurrentStep() throws WorkflowException
  {
    if (this.mCurrentStep == null)
    {
      throw new WorkflowException("no step is current");
    }
    // Fired while the step is still current, so listeners can read it from getCurrentStep().
    // Afterwards the step moves to the end of the completed list.
    this.notifyListeners(WorkflowStateEventKind.STEP_COMPLETED);
    this.mCompletedSteps.add(this.mCurrentStep);
    this.mCompletedStepNames.add(this.mCurrentStep.getName());
    this.mCurrentStep = null;
  }

  @Override
  public final boolean canGoBack()
  {
    return this.mCurrentStep != null && this.mCompletedSteps.size() > 0;
  }

  @Override
  public final void goBack() throws WorkflowException
  {
    final int size = this.mCompletedSteps.size();
    if (size == 0)
    {
      throw new WorkflowException("no steps to go back to");
    }
    if (this.mCurrentStep == null)
    {
      throw new WorkflowException("no step current to go back from");
    }
    if (this.hasFinished())
    {
      throw new WorkflowException("can not go back in finished workflow");
    }

    // Example: completed [A, B] with C current gives completed [A] with B current, and C is
    // dropped, not stored. STEP_ABORTED fires while C is still current, and STEP_WAS_RETURNED_TO
    // fires once B is.
    this.notifyListeners(WorkflowStateEventKind.STEP_ABORTED);
    this.mCurrentStep = this.mCompletedSteps.remove(size - 1);
    this.mCompletedStepNames.remove(this.mCurrentStep.getName());
    this.notifyListeners(WorkflowStateEventKind.STEP_WAS_RETURNED_TO);
  }

  @Override
  public final void finish(boolean pbAbort)
  {
    // With pbAbort the current step is reported as aborted and dropped, not moved to the completed
    // steps. Otherwise it is completed as in finishCurrentStep. A workflow-level event follows in
    // both cases.
    if (this.mCurrentStep != null)
    {
      if (pbAbort)
      {
        this.notifyListeners(WorkflowStateEventKind.STEP_ABORTED);
        this.mCurrentStep = null;
      }
      else
      {
        this.notifyListeners(WorkflowStateEventKind.STEP_COMPLETED);
        this.mCompletedSteps.add(this.mCurrentStep);
        this.mCompletedStepNames.add(this.mCurrentStep.getName());
        this.mCurrentStep = null;
      }
    }
    this.notifyListeners(pbAbort
        ? WorkflowStateEventKind.WORKFLOW_ABORTED : WorkflowStateEventKind.WORKFLOW_FINISHED);
  }

  @Override
  public final void addWorkflowStateListener(WorkflowStateListener<TData, TStep> poListener)
  {
    if (poListener != null)
    {
      if (this.mListeners == null)
      {
        this.mListeners = new ArrayList<WorkflowStateListener<TData, TStep>>(5);
      }
      // indexOf uses equals, so a listener equal to one already registered is not added a second
      // time.
      if (this.mListeners.indexOf(poListener) < 0)
      {
        this.mListeners.add(poListener);
      }
    }
  }

  @Override
  public final void removeWorkflowStateListener(WorkflowStateListener<TData, TStep> poListener)
  {
    if (poListener != null && this.mListeners != null)
    {
      if (this.mListeners.indexOf(poListener) >= 0)
      {
        this.mListeners.remove(poListener);
      }
      if (this.mListeners.size() == 0)
      {
        this.mListeners = null;
      }
    }
  }

  private void notifyListeners(WorkflowStateEventKind peKind)
  {
    if (this.mListeners != null && this.mListeners.size() > 0)
    {
      // One event object is built per notification and shared by all listeners, which are called
      // in registration order. Nothing is allocated when there are no listeners.
      final WorkflowStateEvent<TData, TStep> oEvent =
          new WorkflowStateEvent<>(this, peKind);
      for (final WorkflowStateListener<TData, TStep> oListener : this.mListeners)
      {
        oListener.stateChanged(oEvent);
      }
    }
  }

  /**
   * Clears the steps but fires only STATE_DATA_CHANGED, not a workflow event. Afterwards
   * hasStarted() is false again, and listeners stay registered.
   */
  public void reset()
  {
    this.mCurrentStep = null;
    this.mCompletedSteps.clear();
    this.mCompletedStepNames.clear();

    this.notifyDataChanged();
  }

  @Override
  public final boolean equals(Object poOther)
  {
    // Requiring the exact same runtime class lets isEqual cast without a check, and a subclass
    // instance never equals a base instance.
    return poOther == this ? true
        : poOther == null || this.getClass() != poOther.getClass() ? false
            : this.isEqual(poOther);
  }

  protected boolean isEqual(Object poOther)
  {
    @SuppressWarnings("rawtypes")
    final WorkflowStateBase oOther = (WorkflowStateBase) poOther;
    // Listeners and the name set are not compared, since the names follow from the steps.
    return EqualTool.equals(this.mCompletedSteps, oOther.mCompletedSteps)
        && EqualTool.equals(this.mCurrentStep, oOther.mCurrentStep);
  }

  @Override
  public final int hashCode()
  {
    // Mixing in the class hash matches the exact-class test in equals. Subclasses that extend
    // isEqual should extend computeHashCode with the same fields.
    return HashTool.combine(this.getClass().hashCode(), this.computeHashCode());
  }

  protected int computeHashCode()
  {
    return HashTool.combine(HashTool.compute(this.mCompletedSteps),
        HashTool.compute(this.mCurrentStep));
  }

  @Override
  public String toString()
  {
    final StringBuilder oBuffer = new StringBuilder();

    oBuffer.append("AtStep=");
    // The current step is printed through its own toString, while completed steps are printed only
    // by name.
    oBuffer.append(this.mCurrentStep);

    oBuffer.append(", CompletedSteps=[");
    final int cnStepCnt = this.mCompletedSteps.size();
    for (int i = 0; i < cnStepCnt; i++)
    {
      if (i > 0)
      {
        oBuffer.append(", ");
      }
      oBuffer.append(this.mCompletedSteps.get(i).getName());
    }
    oBuffer.append("]");

    return oBuffer.toString();
  }
}
