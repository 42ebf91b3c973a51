package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import net.brirodor.util.lang.Message;

/**
 * Shows a progress bar while a job runs in the background.
 */
public class JProgressDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JProgressBar progress = new JProgressBar();

	private JProgressDialog(Window pOwner) {
		super(pOwner, new Message(JProgressDialog.class, "title").format(), Dialog.ModalityType.MODELESS);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		progress.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(progress, BorderLayout.CENTER);
	}

	/**
	 * @param pOwner a component of the window the dialog belongs to, or <code>null</code>.
	 * @return a dialog, not yet shown.
	 */
	public static JProgressDialog create(Component pOwner) {
		final Window lWindow = (pOwner == null || pOwner instanceof Window) ? (Window)pOwner
			: SwingUtilities.getWindowAncestor(pOwner);
		return new JProgressDialog(lWindow);
	}

	/**
	 * @return the progress bar, e.g. to make it indeterminate.
	 */
	public JProgressBar getProgress() {
		return progress;
	}

	/**
	 * Runs the job in a background thread and shows the dialog until the job ends. Call this on
	 * the event dispatch thread.
	 * @param pJob the job.
	 * @param pWait whether the dialog is modal and this method returns only when the job ended.
	 */
	public void run(final Runnable pJob, boolean pWait) {
		setModalityType(pWait ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
		pack();
		setSize(Math.max(getWidth(), 300), getHeight());
		setLocationRelativeTo(getOwner());
		final Thread lThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					pJob.run();
				}
				finally {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							setVisible(false);
							dispose();
						}
					});
				}
			}
		}, "JProgressDialog");
		lThread.setDaemon(true);
		lThread.start();
		setVisible(true);
	}
}
