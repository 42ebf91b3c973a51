package net.brirodor.plugins.filehandler.jcetool;

import java.awt.event.ActionListener;
import java.security.GeneralSecurityException;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.modules.workflow.gui.WizardStepBase;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;
import net.brirodor.util.Pair;

/**
 * Base of the steps of the {@link AddEntryWizard}: gives the shared state, runs the step's work
 * when it is completed and builds groups of radio buttons.
 */
public abstract class AddEntryWizardStepBase extends WizardStepBase {

	private static final Logger LOGGER = Logger.getLogger(AddEntryWizardStepBase.class);

	private static final long serialVersionUID = -1573925946187296433L;

	private final AddEntryWizardState mState;

	/**
	 * @param name the step name.
	 * @param state the shared state.
	 */
	protected AddEntryWizardStepBase(String name, AddEntryWizardState state) {
		super(name);
		mState = state;
	}

	/**
	 * @param name the step name.
	 * @param terminal whether the wizard ends with this step.
	 * @param state the shared state.
	 */
	protected AddEntryWizardStepBase(String name, boolean terminal, AddEntryWizardState state) {
		super(name, terminal);
		mState = state;
	}

	protected final AddEntryWizardState getState() {
		return mState;
	}

	/**
	 * Runs {@link #doCompletion()}; an error is shown to the user.
	 */
	@Override
	protected void doNotifyCompleted() {
		super.doNotifyCompleted();
		try {
			doCompletion();
		}
		catch (Exception e) {
			showExceptionDialog(e);
		}
	}

	/**
	 * The work of the step when the user leaves it forward or finishes with it. Does nothing by
	 * default.
	 */
	protected void doCompletion() throws Exception {
	}

	/**
	 * Shows an error to the user; a refusal of the security classes (such as a DH key, which
	 * cannot sign) is shown by its message alone, other errors with their stack trace.
	 */
	protected void showExceptionDialog(Exception e) {
		LOGGER.warn("error in wizard step " + getName() + ": " + e, e);
		MessageDialog.showNotificationMessage(ModalDialog.getParentDialogOf(getUI()),
			ExceptionTool.getMessageOf(e), getTitle(), MessageDialog.ERROR,
			e instanceof GeneralSecurityException ? null : e);
	}

	/**
	 * Creates radio buttons of one group in a box; the listener gets the actions of every button.
	 *
	 * @param resourceKeys whether the texts are keys of the step's resources (or the labels).
	 * @param listener the listener.
	 * @param vertical whether the buttons are placed below each other (or in a row).
	 * @param texts the texts, one per button.
	 * @return the buttons in the order of the texts, and the box.
	 */
	protected final Pair<JRadioButton[], Box> createRadioButtonBox(boolean resourceKeys, ActionListener listener,
			boolean vertical, String... texts) {
		ButtonGroup group = new ButtonGroup();
		Box box = vertical ? Box.createVerticalBox() : Box.createHorizontalBox();
		JRadioButton[] buttons = new JRadioButton[texts.length];
		for (int i = 0; i < texts.length; i++) {
			buttons[i] = new JRadioButton(resourceKeys ? getResourceString(texts[i]) : texts[i]);
			buttons[i].addActionListener(listener);
			group.add(buttons[i]);
			box.add(buttons[i]);
		}
		return new Pair<JRadioButton[], Box>(buttons, box);
	}

	/**
	 * Creates radio buttons of one group below each other, labelled by resource texts.
	 */
	protected final Pair<JRadioButton[], JComponent> createResRadioButtonBox(ActionListener listener,
			String... resourceKeys) {
		Pair<JRadioButton[], Box> result = createRadioButtonBox(true, listener, true, resourceKeys);
		return new Pair<JRadioButton[], JComponent>(result.getFirst(), result.getSecond());
	}

	/**
	 * Creates radio buttons of one group below each other, with the given labels.
	 */
	protected final Pair<JRadioButton[], JComponent> createRawRadioButtonBox(ActionListener listener,
			String... labels) {
		Pair<JRadioButton[], Box> result = createRadioButtonBox(false, listener, true, labels);
		return new Pair<JRadioButton[], JComponent>(result.getFirst(), result.getSecond());
	}
}
