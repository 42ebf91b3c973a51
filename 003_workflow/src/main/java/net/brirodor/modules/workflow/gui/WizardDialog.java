package net.brirodor.modules.workflow.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.modules.workflow.WorkflowException;
import net.brirodor.modules.workflow.WorkflowState;

/**
 * Shows a wizard: the title of the current step above the step's user interface, and the buttons
 * Cancel, Previous, Next and Finish below. Closing the window aborts the wizard like Cancel.
 */
public class WizardDialog<TData, TStep extends WizardStep>
	extends ModalDialog
{
	private static final long serialVersionUID = 1L;
	//
	final JLabel mStepTitleLabel;
	final CardLayout mStepPanelLayout;
	final JPanel mStepPanel;
	final JButton mCancelBtn;
	final JButton mPreviousBtn;
	final JButton mNextBtn;
	final JButton mFinishBtn;
	//
	private final WizardController<TData, TStep> mController;


	/**
	 * Builds the dialog for the wizard, titled after it; the wizard's steps become its cards.
	 */
	public WizardDialog(Frame pParent, boolean pModal, Wizard<TData, TStep> pWizard) {
		super(pParent, pModal);
		setTitle(pWizard.getTitle());
		// The controller handles the buttons, so they must not end the dialog by themselves.
		setDisposeOnAction(false);
		//
		mStepTitleLabel = new JLabel();
		mStepTitleLabel.setFont(mStepTitleLabel.getFont().deriveFont(Font.BOLD));
		mStepTitleLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
		mStepPanelLayout = new CardLayout();
		mStepPanel = new JPanel(mStepPanelLayout);
		mStepPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
		mCancelBtn = createButton("button.cancel", WizardDialog.class);
		mPreviousBtn = createButton("button.previous", WizardDialog.class);
		mNextBtn = createButton("button.next", WizardDialog.class);
		mFinishBtn = createButton("button.finish", WizardDialog.class);
		//
		Box lButtonBar = Box.createHorizontalBox();
		lButtonBar.add(mCancelBtn);
		lButtonBar.add(Box.createHorizontalGlue());
		lButtonBar.add(mPreviousBtn);
		lButtonBar.add(mNextBtn);
		lButtonBar.add(mFinishBtn);
		lButtonBar.setBorder(new EmptyBorder(10, 10, 10, 10));
		//
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mStepTitleLabel, BorderLayout.NORTH);
		getContentPane().add(mStepPanel, BorderLayout.CENTER);
		getContentPane().add(lButtonBar, BorderLayout.SOUTH);
		//
		mController = new WizardController<TData, TStep>(pWizard, new WizardDialogHost(this));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent pEvent) {
				mController.abort();
			}
		});
	}


	/**
	 * Starts the wizard on the state and shows the dialog; a modal dialog returns when it is closed.
	 */
	public void start(WorkflowState<TData, TStep> pState)
		throws WorkflowException
	{
		mController.start(pState);
		pack();
		setupSizeAndPosition(getParent());
		setVisible(true);
	}
}
