/*
 * A wizard step that offers fourteen secret-key sizes from 40 to 512 bits as radio buttons in two
 * columns of seven, and writes the selected size into the shared wizard state on each change. All
 * fourteen buttons and one invisible, disabled extra button are put into a single ButtonGroup.
 * Selecting that hidden button is how the step clears the visible choice. updateButtonStates
 * enables only the sizes that fit the secret-key kind held in the state, and moves the selection
 * to the hidden button when the current size is disabled. Starting the step applies that filter
 * before publishing the size, and aborting sets the size to null.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import net.brirodor.util.Pair;

public class AddEntryWizardStepSelectSecretKeyKeySize extends
		AddEntryWizardStepBase {

	//
	// CONSTANTS
	//

	public static final String NAME = "SelectSecretKeyKeySize";

	//
	// SERIAL VERSION UID
	//

	private static final long serialVersionUID = -7977241645814132667L;

	//
	// CLASS MEMBERS: Key-Sizes
	//

	private static final int KEY_SIZE_40 = 40;
	private static final int KEY_SIZE_48 = 48;
	private static final int KEY_SIZE_56 = 56;
	private static final int KEY_SIZE_64 = 64;
	private static final int KEY_SIZE_96 = 96;
	private static final int KEY_SIZE_112 = 112;
	private static final int KEY_SIZE_128 = 128;
	private static final int KEY_SIZE_168 = 168;
	private static final int KEY_SIZE_192 = 192;
	private static final int KEY_SIZE_224 = 224;
	private static final int KEY_SIZE_256 = 256;
	private static final int KEY_SIZE_384 = 384;
	private static final int KEY_SIZE_448 = 448;
	private static final int KEY_SIZE_512 = 512;

	//
	// MEMBERS
	//

	private JRadioButton mHiddenBtn;
	private JRadioButton mBits40Btn;
	private JRadioButton mBits48Btn;
	private JRadioButton mBits56Btn;
	private JRadioButton mBits64Btn;
	private JRadioButton mBits96Btn;
	private JRadioButton mBits112Btn;
	private JRadioButton mBits128Btn;
	private JRadioButton mBits168Btn;
	private JRadioButton mBits192Btn;
	private JRadioButton mBits224Btn;
	private JRadioButton mBits256Btn;
	private JRadioButton mBits384Btn;
	private JRadioButton mBits448Btn;
	private JRadioButton mBits512Btn;

	//
	// PUBLIC INTERFACE: Constructors
	//

	public AddEntryWizardStepSelectSecretKeyKeySize(
			AddEntryWizardState inWizardState) {

		super(NAME, inWizardState);
	}

	//
	// PROTECTED INTERFACE
	//

	/* @Override */
	protected final Component createUI() {

		// One listener is shared by all buttons, so every change re-reads the full selection
		// through getKeySize.
		ActionListener keySizeUpdateAction = new ActionListener() {

			/* @Override */
			public void actionPerformed(ActionEvent inEvent) {

				getState().setKeySize(getKeySize());
			}
		};

		// create hidden button to manage unselecting all visible buttons
		mHiddenBtn = new JRadioButton(getResourceString("btn.hidden"));
		mHiddenBtn.addActionListener(keySizeUpdateAction);
		mHiddenBtn.setEnabled(false);
		mHiddenBtn.setVisible(false);

		// create button groups for UI
		Pair col1Btns = createResRadioButtonBox(
				keySizeUpdateAction, "btn.40", "btn.48", "btn.56", "btn.64",
				"btn.96", "btn.112", "btn.128");
		// Each call builds its own column box. Adding all buttons to the master group below is
		// what makes the two columns mutually exclusive.
		Pair col2Btns = createResRadioButtonBox(
				keySizeUpdateAction, "btn.168", "btn.192", "btn.224",
				"btn.256", "btn.384", "btn.448", "btn.512");

		// fetch radio buttons
		JRadioButton[] col1Buttons = (JRadioButton[]) col1Btns.getFirst();
		// Column 1 holds indices 0 to 6 (40 to 128 bits) and column 2 holds the next seven (168 to
		// 512 bits). updateButtonStates relies on this combined order.
		mBits40Btn = col1Buttons[0];
		mBits48Btn = col1Buttons[1];
		mBits56Btn = col1Buttons[2];
		mBits64Btn = col1Buttons[3];
		mBits96Btn = col1Buttons[4];
		mBits112Btn = col1Buttons[5];
		mBits128Btn = col1Buttons[6];
		JRadioButton[] col2Buttons = (JRadioButton[]) col2Btns.getFirst();
		mBits168Btn = col2Buttons[0];
		mBits192Btn = col2Buttons[1];
		mBits224Btn = col2Buttons[2];
		mBits256Btn = col2Buttons[3];
		mBits384Btn = col2Buttons[4];
		mBits448Btn = col2Buttons[5];
		mBits512Btn = col2Buttons[6];

		// create master group and add all buttons
		ButtonGroup masterBtnGrp = new ButtonGroup();
		masterBtnGrp.add(mHiddenBtn);
		// Each column has seven buttons, so one pass adds the same row of both columns.
		for (int index = 0; index < 7; index++) {
			masterBtnGrp.add(col1Buttons[index]);
			masterBtnGrp.add(col2Buttons[index]);
		}

		// initialize button states
		updateButtonStates();

		// build UI
		Box col1Box = (Box) col1Btns.getSecond();
		Box col2Box = (Box) col2Btns.getSecond();
		// Top alignment makes the two columns start level inside the horizontal box.
		col1Box.setAlignmentY(Component.TOP_ALIGNMENT);
		col2Box.setAlignmentY(Component.TOP_ALIGNMENT);
		Box splitBox = Box.createHorizontalBox();
		splitBox.add(col1Box);
		splitBox.add(col2Box);

		return splitBox;
	}

	private void updateButtonStates() {

		// fetch buttons
		JRadioButton[] buttons = new JRadioButton[] { mBits40Btn, mBits48Btn,
				mBits56Btn, mBits64Btn, mBits96Btn, mBits112Btn, mBits128Btn,
				mBits168Btn, mBits192Btn, mBits224Btn, mBits256Btn, mBits384Btn,
				mBits448Btn, mBits512Btn };

		// The array starts all false, so every size stays disabled unless the kind below turns it
		// on. This includes a null kind and any kind without a case.
		int buttonCount = buttons.length;
		boolean[] activeStates = new boolean[buttonCount];

		// fetch algorithm
		AddSecretKeyKind secretKeyKind = getState().getSecretKeyKind();

		//
		// set button states
		//
		if (secretKeyKind != null) {
			switch (secretKeyKind) {
			case BLOWFISH: {
				// The loop stops before index 13, so Blowfish allows 40 to 448 bits but not 512.
				for (int index = 0; index < 13; ++index) {
					activeStates[index] = true;
				}
			}
				break;
			case AES: {
				// Index 6, 8 and 10 map to 128, 192 and 256 bits.
				activeStates[6] = true;
				activeStates[8] = true;
				activeStates[10] = true;
			}
				break;
			case RC4:
			case RC2:
			case HMAC_SHA_256:
				// These kinds allow every listed size, 40 through 512 bits.
				for (int index = 0; index < buttonCount; ++index) {
					activeStates[index] = true;
				}
				break;
			case TRIPLE_DES: {
				// Index 5 and 7 map to 112 and 168 bits.
				activeStates[5] = true;
				activeStates[7] = true;
			}
				break;
			case DES: {
				// Index 2 maps to 56 bits, the only size enabled for DES.
				activeStates[2] = true;
			}
				break;
			}
		}

		// decide enablement and check if currently active button needs
		// unselection
		for (int index = 0; index < buttonCount; ++index) {
			boolean activeState = activeStates[index];
			JRadioButton button = buttons[index];
			button.setEnabled(activeState);
			if (!activeState) {
				// A selected size that is now disabled is dropped by selecting the hidden button,
				// so getKeySize returns null. For example, choosing 448 bits under Blowfish and
				// then switching the kind to AES disables index 12 and clears the choice.
				if (button.isSelected()) {
					mHiddenBtn.setSelected(true);
				}
			}
		}
	}

	/* @Override */
	protected void doNotifyStarted() {

		super.doNotifyStarted();
		updateButtonStates();
		// Filtering first ensures a size that no longer fits the current kind is never published
		// to the state.
		getState().setKeySize(getKeySize());
	}

	/* @Override */
	protected void doNotifyAborted() {

		super.doNotifyAborted();
		// Null tells the rest of the wizard that this step has no key size.
		getState().setKeySize(null);
	}

	/**
	 * @return selected secret key key-size in bits or null if none is selected.
	 */
	public final Integer getKeySize() {

		// determine key-size
		if (mBits40Btn.isSelected()) {
			return KEY_SIZE_40;
		}
		if (mBits48Btn.isSelected()) {
			return KEY_SIZE_48;
		}
		if (mBits56Btn.isSelected()) {
			return KEY_SIZE_56;
		}
		if (mBits64Btn.isSelected()) {
			return KEY_SIZE_64;
		}
		if (mBits96Btn.isSelected()) {
			return KEY_SIZE_96;
		}
		if (mBits112Btn.isSelected()) {
			return KEY_SIZE_112;
		}
		if (mBits128Btn.isSelected()) {
			return KEY_SIZE_128;
		}
		if (mBits168Btn.isSelected()) {
			return KEY_SIZE_168;
		}
		if (mBits192Btn.isSelected()) {
			return KEY_SIZE_192;
		}
		if (mBits224Btn.isSelected()) {
			return KEY_SIZE_224;
		}
		if (mBits256Btn.isSelected()) {
			return KEY_SIZE_256;
		}
		if (mBits384Btn.isSelected()) {
			return KEY_SIZE_384;
		}
		if (mBits448Btn.isSelected()) {
			return KEY_SIZE_448;
		}
		if (mBits512Btn.isSelected()) {
			return KEY_SIZE_512;
		}

		// Null is returned when the hidden button or nothing is selected.
		return null;
	}

	/**
	 * @param inKeySize
	 *            selected secret key key-size in bits or null to unselect all
	 *            buttons.
	 */
	public final void setKeySize(Integer inKeySize) {

		// Null becomes 0, which matches no listed size but selects the hidden button, so it clears
		// the visible choice.
		int keySize = (inKeySize == null ? 0 : inKeySize);

		// set buttons
		mHiddenBtn.setSelected(keySize == 0);
		mBits40Btn.setSelected(keySize == KEY_SIZE_40);
		mBits48Btn.setSelected(keySize == KEY_SIZE_48);
		mBits56Btn.setSelected(keySize == KEY_SIZE_56);
		mBits64Btn.setSelected(keySize == KEY_SIZE_64);
		mBits96Btn.setSelected(keySize == KEY_SIZE_96);
		mBits112Btn.setSelected(keySize == KEY_SIZE_112);
		mBits128Btn.setSelected(keySize == KEY_SIZE_128);
		mBits168Btn.setSelected(keySize == KEY_SIZE_168);
		mBits192Btn.setSelected(keySize == KEY_SIZE_192);
		mBits224Btn.setSelected(keySize == KEY_SIZE_224);
		mBits256Btn.setSelected(keySize == KEY_SIZE_256);
		mBits384Btn.setSelected(keySize == KEY_SIZE_384);
		mBits448Btn.setSelected(keySize == KEY_SIZE_448);
		mBits512Btn.setSelected(keySize == KEY_SIZE_512);
	}
}
