package net.brirodor.plugins.filehandler.jcetool;

import java.util.Map;

import net.brirodor.modules.workflow.WorkflowConditionBase;
import net.brirodor.modules.workflow.WorkflowConditionObject;
import net.brirodor.modules.workflow.WorkflowConditionObjectLogic;
import net.brirodor.modules.workflow.WorkflowState;
import net.brirodor.modules.workflow.gui.WizardImpl;
import net.brirodor.util.EqualTool;

/**
 * The wizard that adds an entry to the key store of a {@link JceKeyStoreEditor}. The first step
 * chooses the {@link WizardOperation}; the entry conditions of the other steps follow the chosen
 * operation and the data entered so far. Among the steps whose entry conditions hold, the first
 * one added comes next, so the steps are added in the order of the paths.
 */
public class AddEntryWizard extends WizardImpl<Map<String, Object>, AddEntryWizardStepBase> {

	private static final long serialVersionUID = -3362925766180113594L;

	/** Marks a condition that holds when its value is set. */
	private static final Object SET = new Object();

	/**
	 * @param state the shared state.
	 * @param editor the editor that gets the new entry.
	 */
	public AddEntryWizard(AddEntryWizardState state, JceKeyStoreEditor editor) {
		// conditions on the chosen operation
		for (WizardOperation op : WizardOperation.values()) {
			addCondition(new DataCondition(op.name(), AddEntryWizardState.OPERATION, op));
		}
		addCondition(WorkflowConditionObjectLogic.orObject("usesProvider", getCondition("NEW_KEY_PAIR"),
			getCondition("NEW_SECRET_KEY"), getCondition("REQUEST_CERTIFICATE"), getCondition("ISSUE_CERTIFICATE")));

		// conditions on the data
		addSetCondition(AddEntryWizardState.OPERATION);
		addSetCondition(AddEntryWizardState.PROVIDER);
		addSetCondition(AddEntryWizardState.SECRET_KEY_KIND);
		addSetCondition(AddEntryWizardState.KEY_PAIR_KIND);
		addSetCondition(AddEntryWizardState.KEY_SIZE);
		addSetCondition(AddEntryWizardState.ALIAS);
		addSetCondition(AddEntryWizardState.DISTINGUISHED_NAME);
		addSetCondition(AddEntryWizardState.VALIDITY);
		addSetCondition(AddEntryWizardState.CERT_INFO);
		addSetCondition(AddEntryWizardState.ADD_CERTIFICATE_MODE);
		addSetCondition(AddEntryWizardState.CERTIFICATE_REQUEST);
		addSetCondition(AddEntryWizardState.CERTIFICATE_PROFILE);
		addSetCondition(AddEntryWizardState.ALTERNATIVE_NAME);
		addSetCondition(AddEntryWizardState.SUGGESTED_DISTINGUISHED_NAME);
		addSetCondition(AddEntryWizardState.IMPORTED_KEY);
		addSetCondition(AddEntryWizardState.ISSUED_CERTIFICATE);
		addSetCondition(AddEntryWizardState.PEM);
		addCondition(new DataCondition("replaceKey", AddEntryWizardState.ADD_CERTIFICATE_MODE,
			AddCertificateMode.REPLACE_PRIVATE_KEY));
		addCondition(new DataCondition("confirmed", AddEntryWizardState.CONFIRMATION, Boolean.TRUE));
		addCondition(new DataCondition("exported", AddEntryWizardState.EXPORTED, Boolean.TRUE));
		addCondition(new DataCondition("alternativeName.wanted", AddEntryWizardState.DESIRE_ALTERNATIVE_NAME,
			Boolean.TRUE));
		addCondition(WorkflowConditionObjectLogic.notObject("alternativeName.unset", getCondition("alternativeName")));
		addCondition(WorkflowConditionObjectLogic.orObject("alternativeName.done",
			WorkflowConditionObjectLogic.notObject("alternativeName.unwanted", getCondition("alternativeName.wanted")),
			getCondition("alternativeName")));
		addCondition(WorkflowConditionObjectLogic.orObject("alternativeName.asked",
			WorkflowConditionObjectLogic.andObject("alternativeName.fromRequest", getCondition("ISSUE_CERTIFICATE"),
				getCondition("alternativeName.wanted"), getCondition("alternativeName.unset")),
			getCondition("REQUEST_CERTIFICATE")));
		addCondition(WorkflowConditionObjectLogic.orObject("distinguishedName.asked", getCondition("NEW_KEY_PAIR"),
			getCondition("REQUEST_CERTIFICATE"), WorkflowConditionObjectLogic.andObject("distinguishedName.fromRequest",
				getCondition("ISSUE_CERTIFICATE"), getCondition("suggestedDistinguishedName"))));
		addCondition(WorkflowConditionObjectLogic.orObject("validity.asked", getCondition("NEW_KEY_PAIR"),
			getCondition("ISSUE_CERTIFICATE")));
		addCondition(WorkflowConditionObjectLogic.orObject("alias.asked", getCondition("NEW_KEY_PAIR"),
			getCondition("NEW_SECRET_KEY"), getCondition("IMPORT_KEY"), WorkflowConditionObjectLogic.andObject(
				"alias.newCertificate", getCondition("IMPORT_CERTIFICATE"),
				WorkflowConditionObjectLogic.notObject("alias.kept", getCondition("replaceKey")))));

		// the steps, in the order of the paths
		addStep(new AddEntryWizardStepSelectOperation(state, editor),
			new String[] {}, "operation");
		addStep(new AddEntryWizardStepSelectProvider(state),
			new String[] {"usesProvider"}, "provider");
		addStep(new AddEntryWizardStepSelectKeyPairKind(state),
			new String[] {"NEW_KEY_PAIR"}, "keyPairKind", "keySize");
		addStep(new AddEntryWizardStepSelectSecretKeyKind(state),
			new String[] {"NEW_SECRET_KEY"}, "secretKeyKind");
		addStep(new AddEntryWizardStepSelectSecretKeyKeySize(state),
			new String[] {"NEW_SECRET_KEY"}, "keySize");
		addStep(new AddEntryWizardStepImportCertificate(state),
			new String[] {"IMPORT_CERTIFICATE"}, "certInfo");
		addStep(new AddEntryWizardStepConfirmCertificate(state, editor),
			new String[] {"IMPORT_CERTIFICATE", "certInfo"}, "confirmed");
		addStep(new AddEntryWizardStepImportCertificateRequest(state),
			new String[] {"ISSUE_CERTIFICATE"}, "certificateRequest");
		addStep(new AddEntryWizardStepConfirmCertificateRequest(state),
			new String[] {"ISSUE_CERTIFICATE", "certificateRequest"}, "certificateRequest");
		addStep(new AddEntryWizardStepEnterDistinguishedName(state),
			new String[] {"distinguishedName.asked"}, "distinguishedName");
		addStep(new AddEntryWizardStepEnterAlternativeName(state),
			new String[] {"alternativeName.asked"}, "alternativeName.done");
		addStep(new AddEntryWizardStepEnterChallengePassword(state, editor),
			new String[] {"REQUEST_CERTIFICATE"}, "confirmed");
		addStep(new AddEntryWizardStepEnterValidity(state),
			new String[] {"validity.asked"}, "validity");
		addStep(new AddEntryWizardStepEnterCertificateProfile(state, editor),
			new String[] {"ISSUE_CERTIFICATE"}, "certificateProfile");
		addStep(new AddEntryWizardStepEnterAlias(state, editor),
			new String[] {"alias.asked"}, "alias");
		addStep(new AddEntryWizardStepIssueCertificate(state, editor),
			new String[] {"ISSUE_CERTIFICATE", "certificateRequest", "distinguishedName", "validity",
				"certificateProfile"}, "exported", "issuedCertificate");
		// terminal steps: entered only with all their data, so that Finish picks the right one
		addStep(new AddEntryWizardStepAddCertificate(state, editor),
			new String[] {"IMPORT_CERTIFICATE", "certInfo", "addCertificateMode", "alias", "confirmed"});
		addStep(new AddEntryWizardStepAddKeyPair(state, editor),
			new String[] {"NEW_KEY_PAIR", "provider", "keyPairKind", "keySize", "distinguishedName", "validity",
				"alias"});
		addStep(new AddEntryWizardStepGenerateSecretKey(state, editor),
			new String[] {"NEW_SECRET_KEY", "provider", "secretKeyKind", "keySize", "alias"});
		addStep(new AddEntryWizardStepImportKey(state, editor),
			new String[] {"IMPORT_KEY", "alias"}, "importedKey");
		// the two hand-over steps show their PEM text when started, so Finish cannot skip them
		addStep(new AddEntryWizardStepCreateCertificateRequest(state),
			new String[] {"REQUEST_CERTIFICATE", "provider", "distinguishedName", "confirmed"}, "pem");
		addStep(new AddEntryWizardStepExportCertificate(state),
			new String[] {"ISSUE_CERTIFICATE", "exported", "issuedCertificate"}, "pem");
	}

	/**
	 * Adds a step with its entry and exit conditions.
	 *
	 * @param step the step.
	 * @param entryConditions the names of the conditions that must hold to enter it.
	 * @param exitConditions the names of the conditions that must hold to leave it forward.
	 */
	protected final void addStep(AddEntryWizardStepBase step, String[] entryConditions, String... exitConditions) {
		for (String name : entryConditions) {
			step.entryConditionNames().add(name);
		}
		for (String name : exitConditions) {
			step.exitConditionNames().add(name);
		}
		addStep(step);
	}

	/**
	 * Adds a condition, named after the key, that holds when a value is set under the key.
	 */
	protected final void addSetCondition(String key) {
		addCondition(new DataCondition(key, key, SET));
	}

	/**
	 * A condition on one value of the state's data: it is set, or it equals a value.
	 */
	protected static final class DataCondition extends
			WorkflowConditionBase<Map<String, Object>, AddEntryWizardStepBase> implements
			WorkflowConditionObject<AddEntryWizardStepBase> {

		private static final long serialVersionUID = 6046786325069458117L;

		private final String mKey;
		private final Object mValue;

		/**
		 * @param name the name of the condition.
		 * @param key the key of the value.
		 * @param value the value that fulfils the condition.
		 */
		public DataCondition(String name, String key, Object value) {
			super(name);
			mKey = key;
			mValue = value;
		}

		@Override
		public boolean isFulfilled(WorkflowState<Map<String, Object>, AddEntryWizardStepBase> state) {
			Object value = state.getData().get(mKey);
			return (mValue == SET) ? value != null : EqualTool.equals(mValue, value);
		}
	}
}
