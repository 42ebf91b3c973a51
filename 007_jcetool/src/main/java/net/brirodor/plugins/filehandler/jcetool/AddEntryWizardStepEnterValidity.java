package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Wizard step for the validity of a new certificate in days, from now on.
 */
public class AddEntryWizardStepEnterValidity extends AddEntryWizardStepBase {

	/** Name. */
	public static final String NAME = "EnterValidity"; //$NON-NLS-1$

	/** Serial version UID. */
	private static final long serialVersionUID = -6118352094770623513L;

	/** The validity in days. */
	private JSpinner mDaysSpinner;

	/**
	 * Constructs wizard step.
	 * 
	 * @param state
	 *            shared state for this task.
	 */
	public AddEntryWizardStepEnterValidity(AddEntryWizardState state) {
		super(NAME, state);
	}

	protected final Component createUI() {
		mDaysSpinner = new JSpinner(new SpinnerNumberModel(365, 1, 36500, 1));
		mDaysSpinner.setMaximumSize(mDaysSpinner.getPreferredSize());
		mDaysSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				updateValidity();
			}
		});

		Box box = Box.createHorizontalBox();
		box.add(new JLabel(getResourceString("label.validity"))); //$NON-NLS-1$
		box.add(Box.createHorizontalStrut(5));
		box.add(mDaysSpinner);
		box.add(Box.createHorizontalStrut(5));
		box.add(new JLabel(getResourceString("label.days"))); //$NON-NLS-1$
		box.add(Box.createHorizontalGlue());

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(box, BorderLayout.NORTH);
		return panel;
	}

	@Override
	protected void doNotifyStarted() {
		super.doNotifyStarted();
		updateValidity();
	}

	@Override
	protected void doNotifyAborted() {
		super.doNotifyAborted();
		getState().setValidity(null);
	}

	/**
	 * @param days
	 *            the validity in days.
	 */
	public final void setValidity(int days) {
		mDaysSpinner.setValue(days);
	}

	/**
	 * Update state when the validity is changed.
	 */
	private void updateValidity() {
		getState().setValidity((Integer) mDaysSpinner.getValue());
	}

}
