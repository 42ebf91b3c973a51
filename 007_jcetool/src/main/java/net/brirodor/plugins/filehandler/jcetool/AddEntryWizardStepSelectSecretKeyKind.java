/*
 * Wizard step that lets the user pick one of seven secret-key algorithms with radio buttons and
 * keeps the shared wizard state's secret-key kind matched to that choice. createUI builds the
 * buttons. Each button action and the start of the step copy the current selection into the state,
 * and aborting the step clears it to null.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JRadioButton;

import net.brirodor.util.Pair;

public class AddEntryWizardStepSelectSecretKeyKind extends AddEntryWizardStepBase
{
	public static final String NAME = "SelectSecretKeyKind";
	
	private static final long serialVersionUID = -6217011374820190541L;

	public AddEntryWizardStepSelectSecretKeyKind(AddEntryWizardState state)
	{
		super(NAME, state);		
	}

	@Override
	protected final Component createUI()
	{
		// The listener runs on every button action and copies the current selection into the
		// state. The order of the label keys fixes the array index of each returned button, and
		// the assignments below rely on that order.
		Pair<JRadioButton[], JComponent> res = createResRadioButtonBox
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					getState().setSecretKeyKind(getSecretKeyKind());
				}
			},
			"btn.aes",
			"btn.blowfish",
			"btn.des",
			"btn.triple-des",
			"btn.hmac-sha-256",
			"btn.rc2",
			"btn.rc4"
		);
		
		JRadioButton[] btns = res.getFirst();
		
		// Index i matches the i-th label key above, so reordering one list without the other would
		// link a button to the wrong kind.
		mAESBtn = btns[0];
		mBlowfishBtn = btns[1];
		mDESBtn = btns[2];
		mTripleDESBtn = btns[3];
		mHMACSHA256Btn = btns[4];
		mRC2Btn = btns[5];
		mRC4Btn = btns[6];		
		
		return res.getSecond();
	}
	
	@Override
	protected void doNotifyStarted()
	{
		super.doNotifyStarted();
		
		// Pushes the selection when the step starts, so the state holds a value even if the user
		// never clicks a button.
		getState().setSecretKeyKind(getSecretKeyKind());
	}
	
	@Override
	protected void doNotifyAborted()
	{
		super.doNotifyAborted();

		// Clearing to null keeps an aborted step from leaving its choice in the state.
		getState().setSecretKeyKind(null);
	}		

	/**
	 * Checks the buttons in a fixed order and returns the kind of the first selected one, or null
	 * when none is selected. It needs createUI to have set the fields first.
	 */
	public final AddSecretKeyKind getSecretKeyKind()
	{
		if (mAESBtn.isSelected())
			return AddSecretKeyKind.AES;
		else if (mBlowfishBtn.isSelected())
			return AddSecretKeyKind.BLOWFISH;
		else if (mDESBtn.isSelected())
			return AddSecretKeyKind.DES;
		else if (mTripleDESBtn.isSelected())
			return AddSecretKeyKind.TRIPLE_DES;
		else if (mHMACSHA256Btn.isSelected())
			return AddSecretKeyKind.HMAC_SHA_256;
		else if (mRC2Btn.isSelected())
			return AddSecretKeyKind.RC2;
		else if (mRC4Btn.isSelected())
			return AddSecretKeyKind.RC4;
		else		
			return null;
	}
	
	/**
	 * Sets each button on or off separately, so null or an unmatched kind deselects all seven and
	 * getSecretKeyKind then returns null.
	 */
	public final void setSecretKeyKind(AddSecretKeyKind kind)
	{
		mAESBtn.setSelected(kind == AddSecretKeyKind.AES);
		mBlowfishBtn.setSelected(kind == AddSecretKeyKind.BLOWFISH);
		mDESBtn.setSelected(kind == AddSecretKeyKind.DES);
		mTripleDESBtn.setSelected(kind == AddSecretKeyKind.TRIPLE_DES);
		mHMACSHA256Btn.setSelected(kind == AddSecretKeyKind.HMAC_SHA_256);
		mRC2Btn.setSelected(kind == AddSecretKeyKind.RC2);
		mRC4Btn.setSelected(kind == AddSecretKeyKind.RC4);
	}	

	private JRadioButton mAESBtn;
	private JRadioButton mBlowfishBtn;
	private JRadioButton mDESBtn;
	private JRadioButton mTripleDESBtn;
	private JRadioButton mHMACSHA256Btn;
	private JRadioButton mRC2Btn;
	private JRadioButton mRC4Btn;
}
