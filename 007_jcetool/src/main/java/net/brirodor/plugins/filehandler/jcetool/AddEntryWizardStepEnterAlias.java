package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.security.KeyStoreException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.GridLayoutTool;

/**
 * Wizard step for the alias of the new entry. An empty alias or one that the key store already
 * uses is refused.
 */
public class AddEntryWizardStepEnterAlias extends AddEntryWizardStepBase {

	/** Name. */
	public static final String NAME = "EnterAlias"; //$NON-NLS-1$

	/** Serial version UID. */
	private static final long serialVersionUID = -2907532265061432847L;

	/** Target editor that the new entry will be added to. */
	private final JceKeyStoreEditor mEditor;

	/** Edit control holding the alias. */
	private JTextField mAliasEdit;

	/** Label telling whether the alias can be used. */
	private JLabel mStatusLabel;

	/**
	 * Constructs wizard step.
	 * 
	 * @param state
	 *            shared state for this task.
	 * @param editor
	 *            target editor that the new entry will be added to.
	 */
	public AddEntryWizardStepEnterAlias(AddEntryWizardState state, JceKeyStoreEditor editor) {
		super(NAME, state);
		mEditor = editor;
	}

	protected final Component createUI() {
		mAliasEdit = new JTextField("", 20); //$NON-NLS-1$
		mAliasEdit.getDocument().addDocumentListener(new DocumentModifiedAdapter() {

			@Override
			public void modifiedUpdate() {
				updateAlias();
			}
		});
		mStatusLabel = new JLabel(getResourceString("status.empty")); //$NON-NLS-1$
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(GridLayoutTool.createGridPanel(
				new Component[] { new JLabel(getResourceString("label.alias")), new JLabel() }, //$NON-NLS-1$
				new Component[] { mAliasEdit, mStatusLabel }, false), BorderLayout.NORTH);
		return panel;
	}

	@Override
	protected void doNotifyStarted() {
		super.doNotifyStarted();
		// the alias may have been cleared by a step left backwards
		updateAlias();
	}

	@Override
	protected void doNotifyAborted() {
		super.doNotifyAborted();
		getState().setAlias(null);
	}

	/**
	 * @param alias
	 *            the alias to enter.
	 */
	public final void setAlias(String alias) {
		mAliasEdit.setText(alias);
	}

	/**
	 * Update state when the alias is edited.
	 */
	private void updateAlias() {
		String alias = mAliasEdit.getText().trim();
		String status = "status.valid"; //$NON-NLS-1$
		if (alias.length() == 0) {
			status = "status.empty"; //$NON-NLS-1$
		} else if (isInUse(alias)) {
			status = "status.in-use"; //$NON-NLS-1$
		}
		mStatusLabel.setText(getResourceString(status));
		getState().setAlias(status.equals("status.valid") ? alias : null); //$NON-NLS-1$
	}

	/**
	 * @return whether an entry has the alias; the key store may ignore the case of aliases.
	 */
	private boolean isInUse(String alias) {
		try {
			return (mEditor.getEntryWithAlias(alias) != null) || mEditor.getKeyStore().containsAlias(alias);
		} catch (KeyStoreException e) {
			return true;
		}
	}

}
