/*
 * GUI tests of the wizard dialog over a Properties state. They click the buttons and send window
 * events on the Swing event thread, then check which buttons are enabled, the step titles, the
 * events of the state and the notifications of the steps. Step notifications and state events go
 * to one shared log, so their relative order is checked as well.
 */
package net.brirodor.modules.workflow.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import net.brirodor.modules.workflow.WorkflowStateImplProperties;
import net.brirodor.modules.workflow.WorkflowTest.Has;

@Timeout(30)
class WizardDialogTest {

	private final List<String> log = new ArrayList<>();
	private final WorkflowStateImplProperties<Step> state = new WorkflowStateImplProperties<>();

	/**
	 * Each step shows a label with its name, is titled "T-" plus its name, and logs each
	 * notification into the shared list.
	 */
	class Step extends WizardStepBase {
		private static final long serialVersionUID = 1L;

		Step(String pName, boolean pTerminal, String... pEntry) {
			super(pName, pTerminal, pEntry);
		}

		@Override
		protected Component createUI() {
			return new JLabel(getName());
		}

		@Override
		public String getTitle() {
			return "T-" + getName();
		}

		@Override
		protected void doNotifyStarted() {
			log.add("started " + getName());
		}

		@Override
		protected void doNotifyAborted() {
			log.add("aborted " + getName());
		}

		@Override
		protected void doNotifyCompleted() {
			log.add("completed " + getName());
		}
	}

	/** s1 (left with "a"), s2 (entered with "a"), end (terminal, entered with "b"). */
	private WizardDialog<Properties, Step> dialog(boolean pModal, boolean pExitA) {
		// s1 can be left when "a" is present, but only if pExitA is set; s2 is entered with "a",
		// and the terminal "end" is entered with "b".
		WizardImpl<Properties, Step> lWizard = new WizardImpl<>() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getTitle() {
				return "Test wizard";
			}
		};
		lWizard.addCondition(new Has<>("a"));
		lWizard.addCondition(new Has<>("b"));
		Step lFirst = new Step("s1", false);
		if (pExitA) {
			lFirst.exitConditionNames().add("a");
		}
		lWizard.addStep(lFirst);
		lWizard.addStep(new Step("s2", false, "a"));
		lWizard.addStep(new Step("end", true, "b"));
		// The listener is added to the shared state each time, so each test calls this helper
		// once.
		state.addWorkflowStateListener(e -> log.add(e.getKind().toString()));
		return new WizardDialog<>(null, pModal, lWizard);
	}

	/**
	 * Builds one character per button in the order Cancel, Previous, Next, Finish. An enabled
	 * button gives the first word character of its text and a disabled one gives "-"; for example,
	 * "C-N-" means only Cancel and Next are enabled.
	 */
	private static String enabled(WizardDialog<?, ?> pDialog) {
		String lText = "";
		for (JButton lButton : new JButton[] { pDialog.mCancelBtn, pDialog.mPreviousBtn, pDialog.mNextBtn, pDialog.mFinishBtn }) {
			lText += lButton.isEnabled() ? lButton.getText().replaceAll("\\W", "").charAt(0) : "-";
		}
		return lText;
	}

	private static void onEdt(Runnable pTask) throws Exception {
		// Runs the task on the event thread and waits for it. An AssertionError thrown inside
		// comes back out of invokeAndWait as an exception and fails the test.
		SwingUtilities.invokeAndWait(pTask);
	}

	@Test
	void buttonsFollowWorkflowAndData() throws Exception {
		// The dialog is not modal, so start returns at once and the whole sequence runs in one
		// event-thread task.
		WizardDialog<Properties, Step> lDlg = dialog(false, true);
		List<String> lSeen = new ArrayList<>();
		onEdt(() -> {
			try {
				assertEquals("----", enabled(lDlg));
				lDlg.start(state);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			assertTrue(lDlg.isShowing());
			assertEquals("Test wizard", lDlg.getTitle());
			lSeen.add(lDlg.mStepTitleLabel.getText() + " " + enabled(lDlg));
			state.setProperty("a", "1");
			lSeen.add(enabled(lDlg));
			lDlg.mNextBtn.doClick();
			lSeen.add(lDlg.mStepTitleLabel.getText() + " " + enabled(lDlg));
			state.setProperty("b", "1");
			lSeen.add(enabled(lDlg));
			lDlg.mPreviousBtn.doClick();
			lSeen.add(lDlg.mStepTitleLabel.getText() + " " + enabled(lDlg));
			lDlg.mNextBtn.doClick();
			lDlg.mFinishBtn.doClick();
		});
		// Finish becomes enabled only after "b" is set, and going back to s1 keeps Next and Finish
		// enabled because "a" and "b" are still present.
		assertEquals(List.of("T-s1 C---", "C-N-", "T-s2 CPN-", "CPNF", "T-s1 C-NF"), lSeen);
		assertTrue(state.hasFinished());
		assertFalse(lDlg.isDisplayable());
		// A step hears that it was aborted before STEP_ABORTED is sent, and the terminal step
		// hears that it was completed only after WORKFLOW_FINISHED.
		assertEquals(List.of("WORKFLOW_STARTED", "STEP_STARTED", "started s1", "STATE_DATA_CHANGED", "completed s1",
				"STEP_COMPLETED", "STEP_STARTED", "started s2", "STATE_DATA_CHANGED", "aborted s2", "STEP_ABORTED",
				"STEP_WAS_RETURNED_TO", "started s1", "completed s1", "STEP_COMPLETED", "STEP_STARTED", "started s2",
				"completed s2", "STEP_COMPLETED", "STEP_STARTED", "STEP_COMPLETED", "WORKFLOW_FINISHED", "completed end"), log);
	}

	@Test
	void cancelInModalDialogAborts() throws Exception {
		WizardDialog<Properties, Step> lDlg = dialog(true, true);
		// A modal start blocks until the dialog closes, so the Cancel click is scheduled
		// beforehand. The timer fires on the event thread while the modal loop is running.
		Timer lTimer = new Timer(300, e -> lDlg.mCancelBtn.doClick());
		lTimer.setRepeats(false);
		lTimer.start();
		onEdt(() -> {
			try {
				lDlg.start(state); // returns when closed
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertTrue(log.contains("WORKFLOW_ABORTED"));
		assertFalse(lDlg.isDisplayable());
		// After the abort every button is disabled.
		assertEquals("----", enabled(lDlg));
	}

	@Test
	void closingTheWindowAborts() throws Exception {
		WizardDialog<Properties, Step> lDlg = dialog(false, true);
		onEdt(() -> {
			try {
				lDlg.start(state);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// The closing event reaches the dialog's window listener, which aborts the wizard
			// through the controller.
			lDlg.dispatchEvent(new WindowEvent(lDlg, WindowEvent.WINDOW_CLOSING));
		});
		assertEquals("WORKFLOW_ABORTED", log.get(log.size() - 1));
		assertFalse(state.isRunning(), "no step current after the abort");
		assertFalse(lDlg.isDisplayable());
	}

	@Test
	void failedNextShowsErrorOverTheWizard() throws Exception {
		// Without an exit condition s1 may be left at once, but s2 needs "a", so no step can
		// follow and Next fails.
		WizardDialog<Properties, Step> lDlg = dialog(false, false);
		List<String> lShown = new ArrayList<>();
		// The error dialog is modal and blocks inside doClick. The timer therefore closes each
		// showing window owned by the wizard and records its title, which lets doClick return.
		Timer lTimer = new Timer(300, e -> {
			for (Window lWindow : lDlg.getOwnedWindows()) {
				if (lWindow.isShowing()) {
					lShown.add(((Dialog)lWindow).getTitle());
					lWindow.dispose();
				}
			}
		});
		lTimer.setRepeats(false);
		onEdt(() -> {
			try {
				lDlg.start(state);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			lTimer.start();
			lDlg.mNextBtn.doClick(); // s1 has no exit condition, but no step may follow it
			lDlg.dispose();
		});
		// The error dialog is owned by the wizard dialog and carries the wizard's title.
		assertEquals(List.of("Test wizard"), lShown);
		assertEquals("C---", enabled(lDlg));
	}
}
