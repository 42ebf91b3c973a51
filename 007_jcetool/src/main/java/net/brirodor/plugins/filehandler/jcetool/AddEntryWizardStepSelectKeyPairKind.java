package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.brirodor.util.Pair;

/**
 * Wizard step for the algorithm and the size of a new key pair. The sizes offered depend on the
 * chosen algorithm.
 */
public class AddEntryWizardStepSelectKeyPairKind extends AddEntryWizardStepBase {

	/** Name. */
	public static final String NAME = "SelectKeyPairKind"; //$NON-NLS-1$

	/** Serial version UID. */
	private static final long serialVersionUID = 2318470915287436501L;

	/** Key sizes per kind, in the order of {@link AddKeyPairKind}; the first one is preselected. */
	private static final Integer[][] KEY_SIZES = {
		{ 2048, 3072, 4096, 1024 },
		{ 2048, 3072, 1024 },
		{ 256, 384, 521 },
		{ 2048, 3072, 4096, 1024 } };

	/** One button per kind, in the order of {@link AddKeyPairKind}. */
	private JRadioButton[] mKindBtns;

	/** The sizes of the selected kind. */
	private JComboBox<Integer> mKeySizeCombo;

	/**
	 * Constructs wizard step.
	 * 
	 * @param state
	 *            shared state for this task.
	 */
	public AddEntryWizardStepSelectKeyPairKind(AddEntryWizardState state) {
		super(NAME, state);
	}

	protected final Component createUI() {
		Pair<JRadioButton[], JComponent> kinds = createResRadioButtonBox(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateKeySizes();
				updateState();
			}
		}, "btn.rsa", "btn.dsa", "btn.ec", "btn.dh"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		mKindBtns = kinds.getFirst();

		mKeySizeCombo = new JComboBox<Integer>();
		mKeySizeCombo.setPrototypeDisplayValue(4096);
		mKeySizeCombo.setMaximumSize(mKeySizeCombo.getPreferredSize());
		mKeySizeCombo.setEnabled(false);
		mKeySizeCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateState();
			}
		});

		Box sizeBox = Box.createHorizontalBox();
		sizeBox.add(new JLabel(getResourceString("label.key-size"))); //$NON-NLS-1$
		sizeBox.add(Box.createHorizontalStrut(5));
		sizeBox.add(mKeySizeCombo);
		sizeBox.add(Box.createHorizontalGlue());

		Box box = Box.createVerticalBox();
		kinds.getSecond().setAlignmentX(Component.LEFT_ALIGNMENT);
		sizeBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		box.add(kinds.getSecond());
		box.add(Box.createVerticalStrut(10));
		box.add(sizeBox);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(box, BorderLayout.NORTH);
		return panel;
	}

	@Override
	protected void doNotifyStarted() {
		super.doNotifyStarted();
		updateState();
	}

	@Override
	protected void doNotifyAborted() {
		super.doNotifyAborted();
		getState().setKeyPairKind(null);
		getState().setKeySize(null);
	}

	/**
	 * @return the selected kind, or <code>null</code>.
	 */
	public final AddKeyPairKind getKeyPairKind() {
		for (int i = 0; i < mKindBtns.length; i++) {
			if (mKindBtns[i].isSelected()) {
				return AddKeyPairKind.values()[i];
			}
		}
		return null;
	}

	/**
	 * Selects a kind and its first key size.
	 * 
	 * @param kind
	 *            the kind.
	 */
	public final void setKeyPairKind(AddKeyPairKind kind) {
		mKindBtns[kind.ordinal()].setSelected(true);
		updateKeySizes();
		updateState();
	}

	/**
	 * @param keySize
	 *            one of the sizes offered for the selected kind.
	 */
	public final void setKeySize(Integer keySize) {
		mKeySizeCombo.setSelectedItem(keySize);
	}

	/**
	 * Offers the sizes of the selected kind, keeping the selected size if it fits.
	 */
	private void updateKeySizes() {
		AddKeyPairKind kind = getKeyPairKind();
		Object oldSize = mKeySizeCombo.getSelectedItem();
		mKeySizeCombo.removeAllItems();
		if (kind != null) {
			for (Integer size : KEY_SIZES[kind.ordinal()]) {
				mKeySizeCombo.addItem(size);
			}
			mKeySizeCombo.setSelectedIndex(0);
			if (oldSize != null) {
				mKeySizeCombo.setSelectedItem(oldSize);
			}
		}
		mKeySizeCombo.setEnabled(kind != null);
	}

	/**
	 * Update state from the controls.
	 */
	private void updateState() {
		getState().setKeyPairKind(getKeyPairKind());
		getState().setKeySize((Integer) mKeySizeCombo.getSelectedItem());
	}

}
