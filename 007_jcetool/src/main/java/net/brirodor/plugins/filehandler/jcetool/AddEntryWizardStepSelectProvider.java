/*
 * A wizard step that lists a default choice followed by one radio button per installed security
 * provider, in the order given by Security.getProviders(), and stores the chosen provider's name
 * in the shared wizard state. Each button carries a provider name as a client property, with an
 * empty string for the default, and getProvider reads it back from the selected button. Starting
 * the step publishes the current selection, and aborting clears it.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Provider;
import java.security.Security;

import javax.swing.JRadioButton;

import net.brirodor.util.Pair;

public class AddEntryWizardStepSelectProvider extends AddEntryWizardStepBase {

	//
	// CONSTANTS
	//

	public static final String NAME = "SelectProvider";

	private static final long serialVersionUID = 1172925855203390030L;
	private static final String PROVIDER_NAME_KEY = "ProviderName";

	//
	// MEMBERS
	//

	private JRadioButton[] mProviderBtns;

	//
	// PUBLIC INTERFACE: Constructors
	//

	public AddEntryWizardStepSelectProvider(AddEntryWizardState inWizardState) {

		super(NAME, inWizardState);
	}

	//
	// PROTECTED INTERFACE
	//

	/* @Override */
	protected final Component createUI() {

		// build radio button array for provider selection
		Provider[] providers = Security.getProviders();
		int numProviders = providers.length;
		// Index 0 holds the default choice, so provider i sits at index i + 1. For example, with 3
		// providers there are 4 labels and the provider at index 2 gets label 3.
		String[] providerBtnNames = new String[numProviders + 1];
		providerBtnNames[0] = getResourceString("default");
		for (int index = 0; index < numProviders; index++) {
			// The label uses the provider's toString text, while the value stored on the button
			// below is its getName result.
			providerBtnNames[index + 1] = providers[index].toString();
		}

		// create provider button group
		Pair providerBtnGroup = createRawRadioButtonBox(
				new ActionListener() {

					/* @Override */
					public void actionPerformed(ActionEvent e) {

					    getState().setProvider(getProvider());
					}
				}, providerBtnNames);

		// configure buttons
		mProviderBtns = (JRadioButton[]) providerBtnGroup.getFirst();
		// An empty string, not null, marks the default choice, so null from getProvider means only
		// that nothing is selected.
		mProviderBtns[0].putClientProperty(PROVIDER_NAME_KEY, "");
		for (int index = 0; index < numProviders; index++) {
			mProviderBtns[index + 1].putClientProperty(PROVIDER_NAME_KEY,
					providers[index].getName());
		}

		// build UI
		return (Component) providerBtnGroup.getSecond();
	}

	/* @Override */
	protected void doNotifyStarted() {

		super.doNotifyStarted();
		getState().setProvider(getProvider());
	}

	/* @Override */
	protected void doNotifyAborted() {

		super.doNotifyAborted();
		getState().setProvider(null);
	}

	public final String getProvider() {

		for (JRadioButton providerBtn : mProviderBtns) {
			if (providerBtn.isSelected()) {
				return (String) providerBtn.getClientProperty(PROVIDER_NAME_KEY);
			}
		}
		// Reached when no button is selected, which leaves the state's provider as null.
		return null;
	}
}
