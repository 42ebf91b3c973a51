/*
 * Drives a wizard inside a WizardHost. The constructor puts each step's UI into the host's card
 * panel under the step's name, wires the four buttons to cancel, previous, next and finish, and
 * sets their enabled state from the wizard's rules. No navigation happens until start supplies a
 * WorkflowState, which all actions then share. Each move notifies the current step, lets the
 * wizard change the state, shows the new current step and recomputes the buttons. Cancel and a
 * successful finish drop the state. A WorkflowException is shown in an error dialog and the state
 * is kept.
 */
package net.brirodor.modules.workflow.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.modules.workflow.WorkflowException;
import net.brirodor.modules.workflow.WorkflowState;
import net.brirodor.modules.workflow.WorkflowStateEvent;
import net.brirodor.modules.workflow.WorkflowStateEventKind;
import net.brirodor.modules.workflow.WorkflowStateListener;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ExceptionTool;

@SuppressWarnings("WeakerAccess")
public class WizardController<TData, TStep extends WizardStep>
	implements Serializable
{
	private static final long serialVersionUID = 524325608137991343L;
	//
	private final Wizard<TData, TStep> mWizard;
	private final WizardHost mHost;
	/**
	 * Recomputes the buttons when the state's data changes, so an edit inside a step can enable
	 * Next or Finish without any navigation.
	 */
	private final WorkflowStateListener<TData, TStep> mStateDataChangeListener;
	//
	private WorkflowState<TData, TStep> mState;


	public WizardController(Wizard<TData, TStep> pWizard, WizardHost pHost) {
		mWizard = ArgumentTool.nonNullArgument(pWizard, "pWizard");
		mHost = ArgumentTool.nonNullArgument(pHost, "pHost");
		mStateDataChangeListener = new WorkflowStateListener<TData, TStep>() {


			public void stateChanged(WorkflowStateEvent<TData, TStep> pEvent) {
				// Other event kinds are ignored here.
				if (pEvent.getKind() == WorkflowStateEventKind.STATE_DATA_CHANGED) {
					updateButtons();
				}
			}
		};
		//
		for (WizardStep lStep : mWizard.getSteps()) {
			// The card key is the step name, which showCurrentStep later passes to the CardLayout
			// to bring this UI to the front.
			mHost.getStepPanel().add(lStep.getUI(), lStep.getName());
		}
		//
		mHost.getCancelButton().addActionListener(
			new ActionListener() {


				public void actionPerformed(ActionEvent pEvent) {
					cancel();
					// True selects the notifying close; for WizardDialogHost that means dispose
					// rather than endDialog.
					mHost.close(true);
				}
			});
		//
		mHost.getPreviousButton().addActionListener(
			new ActionListener() {


				public void actionPerformed(ActionEvent pEvent) {
					previous();
				}
			});
		//
		mHost.getNextButton().addActionListener(
			new ActionListener() {


				public void actionPerformed(ActionEvent pEvent) {
					next();
				}
			});
		//
		mHost.getFinishButton().addActionListener(
			new ActionListener() {


				public void actionPerformed(ActionEvent pEvent) {
					finish();
				}
			});
		//
		updateButtons();
	}


	public final void start(WorkflowState<TData, TStep> pState)
		throws WorkflowException
	{
		// The wizard sets up the state first; if it throws, mState keeps its old value and no
		// listener is attached.
		mWizard.start(pState);
		//
		mState = pState;
		// Removing before adding keeps a second start with the same state from registering the
		// listener twice.
		mState.removeWorkflowStateListener(mStateDataChangeListener);
		mState.addWorkflowStateListener(mStateDataChangeListener);
		showCurrentStep();
		updateButtons();
	}


	/**
	 * Ends the workflow like the Cancel button does, but leaves the host open.
	 */
	public final void abort() {
		cancel();
	}


	private void cancel() {
		if (mState != null) {
			// After this, each action finds a null state and does nothing except recompute the
			// buttons, which are then all disabled.
			mState.finish(true);
			mState = null;
		}
		//
		updateButtons();
	}


	private void next() {
		if (mState != null) {
			try {
				// The step is notified before the wizard picks the next step; if evaluateNextStep
				// throws, the notification has already happened and the view stays on the old
				// step.
				mState.getCurrentStep().notifyCompleted();
				mWizard.evaluateNextStep(mState);
				showCurrentStep();
			}
			catch (WorkflowException ex) {
				showError(ex);
			}
		}
		//
		updateButtons();
	}


	private void previous() {
		if (mState != null) {
			try {
				// Same order as next: the step hears it was aborted before goBack moves the state.
				mState.getCurrentStep().notifyAborted();
				mWizard.goBack(mState);
				showCurrentStep();
			}
			catch (WorkflowException ex) {
				showError(ex);
			}
		}
		//
		updateButtons();
	}


	private void finish() {
		if (mState != null) {
			try {
				// Kept before finish runs, so it can be compared with the last completed step
				// afterwards.
				WizardStep lCurrentStep = mState.getCurrentStep();
				//
				lCurrentStep.notifyCompleted();
				mWizard.finish(mState);
				//
				WizardStep lLastCompletedStep = mState.getLastCompletedStep();
				// Identity check: if the wizard's finish completed a different step, that step is
				// notified as well, and no step is notified twice.
				if (lLastCompletedStep != lCurrentStep) {
					lLastCompletedStep.notifyCompleted();
				}
				//
				mState = null;
				mHost.close(false);
			}
			catch (WorkflowException ex) {
				// On failure the state stays and the host stays open, so the user can correct
				// input and retry.
				showError(ex);
			}
		}
	}


	private void showCurrentStep() {
		if (mState != null) {
			final WizardStep lStep = mState.getCurrentStep();
			//
			lStep.notifyStarted();
			mHost.getStepTitleLabel().setText(lStep.getTitle());
			mHost.getStepPanelLayout().show(mHost.getStepPanel(), lStep.getName());
		}
	}


	private void updateButtons() {
		boolean lHasState;
		boolean lHasCancel;
		boolean lHasPrevious;
		boolean lHasContinue;
		boolean lHasFinish;
		//
		lHasState = (mState != null);
		// Cancel depends only on having a state, not on the wizard's rules.
		lHasCancel = lHasState;
		lHasPrevious = (lHasState && mWizard.canGoBack(mState));
		lHasContinue = (lHasState && mWizard.canContinue(mState));
		lHasFinish = (lHasState && mWizard.canFinish(mState));
		//
		mHost.getCancelButton().setEnabled(lHasCancel);
		mHost.getPreviousButton().setEnabled(lHasPrevious);
		mHost.getNextButton().setEnabled(lHasContinue);
		mHost.getFinishButton().setEnabled(lHasFinish);
	}


	private void showError(WorkflowException ex) {
		// The error dialog belongs to the dialog that holds the step panel and shows the
		// exception's message under the wizard's title.
		MessageDialog.showNotificationMessage(
			ModalDialog.getParentDialogOf(mHost.getStepPanel()),
			ExceptionTool.getMessageOf(ex), mWizard.getTitle(), MessageDialog.ERROR, ex);
	}
}
