/*
 * Adapts a WizardDialog to WizardHost by handing out the dialog's own label, card layout, step
 * panel and buttons, so the controller works directly on that dialog's components.
 */
package net.brirodor.modules.workflow.gui;

import java.awt.CardLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class WizardDialogHost
	implements WizardHost
{
	private static final long serialVersionUID = 2590982174159016620L;
	//
	final WizardDialog dialog;


	WizardDialogHost(WizardDialog pWizardDialog) {
		dialog = pWizardDialog;
	}


	/**
	 * True (the controller's cancel path) disposes the dialog; false (a successful finish) calls
	 * endDialog instead.
	 */
	public void close(boolean pNotification) {
		if (pNotification) {
			dialog.dispose();
		}
		else {
			dialog.endDialog();
		}
	}


	public JLabel getStepTitleLabel() {
		return dialog.mStepTitleLabel;
	}


	public CardLayout getStepPanelLayout() {
		return dialog.mStepPanelLayout;
	}


	public JPanel getStepPanel() {
		return dialog.mStepPanel;
	}


	public JButton getCancelButton() {
		return dialog.mCancelBtn;
	}


	public JButton getPreviousButton() {
		return dialog.mPreviousBtn;
	}


	public JButton getNextButton() {
		return dialog.mNextBtn;
	}


	public JButton getFinishButton() {
		return dialog.mFinishBtn;
	}
}
