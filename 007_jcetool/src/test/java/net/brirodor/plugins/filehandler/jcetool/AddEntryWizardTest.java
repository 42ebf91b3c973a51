/*
 * Drives the add-entry wizard through a non-modal WizardDialog on the Swing event thread, through
 * the edt helper of JceKeyStoreEditorTest. The Run helper starts each wizard on an editor, clicks
 * radio buttons and buttons found by their text, and fills the current step. The editor helper
 * writes a fresh store of the file's type that holds the key pair "ca". The saved helper writes
 * the store out and reads it back, so the checks run against real stored entries. setUp must run
 * first, since every helper uses the static CA key and certificate it makes.
 */
package net.brirodor.plugins.filehandler.jcetool;

import static org.junit.jupiter.api.Assertions.*;
import static net.brirodor.plugins.filehandler.jcetool.JceKeyStoreEditorTest.edt;
import static net.brirodor.plugins.filehandler.jcetool.JceKeyStoreEditorTest.text;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.security.auth.x500.X500Principal;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.modules.workflow.gui.WizardDialog;
import net.brirodor.security.AlternativeName;
import net.brirodor.security.CertificateBuilder;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.CertificateProfile;
import net.brirodor.security.PKCS10CertificateRequest;
import net.brirodor.security.gui.JceCertViewerPanel;
import net.brirodor.util.Base64Tool;
import net.brirodor.util.Password;
import net.brirodor.util.lang.Message;

/**
 * Each operation of the add-entry wizard, driven through its steps and the wizard's buttons on an
 * editor holding the key pair "ca"; then the rules of the steps.
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class AddEntryWizardTest {
	/**
	 * Serves as the store password and as each key password; the tests read new keys back with PW,
	 * so they expect the wizard to store keys under the store password.
	 */
	static final char[] PW = "secret".toCharArray();
	static final CertificateBuilder BUILDER = new CertificateBuilder("");

	/**
	 * One directory for all tests of the class; each test uses its own store file name, while
	 * saved() overwrites the same "saved" file each time.
	 */
	@TempDir
	static File dir;
	static KeyPair caKeys;
	static X509Certificate caCert;

	@BeforeAll
	static void setUp() throws Exception {
		// addProvider ignores a provider whose name is already installed, so repeated setups leave
		// one BouncyCastle instance in the JVM.
		Security.addProvider(new BouncyCastleProvider());
		// Made on the event thread, and only when none exists yet, so an instance already made in
		// the same JVM is reused.
		if (DesktopApplication.getDesktopInstance() == null) {
			edt(() -> new DesktopApplication());
		}
		// The EC 256 key pair and its self-signed certificate (30 days) become entry "ca" of every
		// store made by editor() and the issuer used by issue().
		caKeys = BUILDER.generateKeyPair("EC", 256);
		caCert = BUILDER.createSelfSignedCertificate(new X500Principal("CN=CA, O=Test"), 30, caKeys);
	}

	@Test
	void newKeyPairWithSelfSignedCertificate() throws Exception {
		JceKeyStoreEditor editor = editor("pairs.jceks");
		// Each kind gets a fresh wizard on the same editor, so both new entries end up in one
		// store beside "ca".
		for (AddKeyPairKind kind : new AddKeyPairKind[] {AddKeyPairKind.RSA, AddKeyPairKind.EC}) {
			Run run = new Run(editor, WizardOperation.NEW_KEY_PAIR);
			run.pick(0);
			run.on(AddEntryWizardStepSelectKeyPairKind.class, s -> {
				s.setKeyPairKind(kind);
				s.setKeySize(kind == AddKeyPairKind.RSA ? 1024 : 384);
			});
			run.on(AddEntryWizardStepEnterDistinguishedName.class, s -> s.setDistinguishedName("CN=" + kind));
			run.on(AddEntryWizardStepEnterValidity.class, s -> s.setValidity(10));
			// The aliases become "newRSA" and "newEC"; the lookups below use lower case, which
			// JCEKS stores aliases in.
			run.on(AddEntryWizardStepEnterAlias.class, s -> s.setAlias("new" + kind));
			run.press("Finish");
		}
		KeyStore ks = saved(editor);
		X509Certificate rsa = (X509Certificate) ks.getCertificate("newrsa");
		rsa.verify(rsa.getPublicKey());
		assertEquals("CN=RSA", rsa.getSubjectX500Principal().getName());
		// toDays truncates, so a validity of 10 days must give a span of at least 10 days and less
		// than 11.
		assertEquals(10, TimeUnit.MILLISECONDS.toDays(rsa.getNotAfter().getTime() - rsa.getNotBefore().getTime()));
		assertEquals("EC", ks.getKey("newec", PW).getAlgorithm());
		// The check expects SHA-256 as the hash of the self-signed EC certificate even with a
		// 384-bit key.
		assertEquals("SHA256withECDSA", ((X509Certificate) ks.getCertificate("newec")).getSigAlgName());
	}

	@Test
	void newSecretKeysWithTheirJcaNames() throws Exception {
		JceKeyStoreEditor editor = editor("secret.p12");
		AddSecretKeyKind[] kinds = {AddSecretKeyKind.AES, AddSecretKeyKind.TRIPLE_DES, AddSecretKeyKind.HMAC_SHA_256};
		// Indexes count every radio button of the size step, in the order collect() finds them.
		int[] sizeButtons = {6, 7, 10}; // 128, 168, 256 bits
		for (int i = 0; i < kinds.length; i++) {
			Run run = new Run(editor, WizardOperation.NEW_SECRET_KEY);
			run.pick(0);
			run.pick(kinds[i].ordinal());
			run.pick(sizeButtons[i]);
			String alias = "key" + i;
			run.fill(AddEntryWizardStepEnterAlias.class, s -> s.setAlias(alias));
			run.press("Finish");
		}
		KeyStore ks = saved(editor);
		Key aes = ks.getKey("key0", PW);
		assertEquals("AES", aes.getAlgorithm());
		// 16 bytes is the 128-bit AES key chosen by button 6.
		assertEquals(16, aes.getEncoded().length);
		assertEquals("DESede", ks.getKey("key1", PW).getAlgorithm());
		assertEquals("HmacSHA256", ks.getKey("key2", PW).getAlgorithm());
	}

	@Test
	void importsKeyWithItsChainFromPkcs12() throws Exception {
		KeyPair keys = BUILDER.generateKeyPair("EC", 256);
		X509Certificate leaf = issue(keys, new X500Principal("CN=Leaf"));
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		// The PKCS12 file has its own password "p12pw", which the import step is given; the chain
		// is leaf first, then the CA.
		p12.setKeyEntry("leaf", keys.getPrivate(), "p12pw".toCharArray(), new Certificate[] {leaf, caCert});
		File file = new File(dir, "import.p12");
		try (FileOutputStream out = new FileOutputStream(file)) {
			p12.store(out, "p12pw".toCharArray());
		}
		JceKeyStoreEditor editor = editor("import.jceks");
		Run run = new Run(editor, WizardOperation.IMPORT_KEY);
		// For this operation the alias step comes before the file step.
		run.on(AddEntryWizardStepEnterAlias.class, s -> s.setAlias("imported"));
		run.fill(AddEntryWizardStepImportKey.class, s -> s.setFile(file, "p12pw"));
		run.press("Finish");
		KeyStore ks = saved(editor);
		assertEquals(keys.getPrivate(), ks.getKey("imported", PW));
		assertArrayEquals(new Certificate[] {leaf, caCert}, ks.getCertificateChain("imported"));
	}

	@Test
	void importsCertificateAsTrustedEntryOrAsReplacement() throws Exception {
		JceKeyStoreEditor editor = editor("certs.jks");
		X509Certificate other = BUILDER.createSelfSignedCertificate(new X500Principal("CN=Other"), 5,
			BUILDER.generateKeyPair("EC", 256));
		File pem = new File(dir, "other.pem");
		Files.writeString(pem.toPath(), CertificateInspectionTool.formatPEM(other.getEncoded(), "CERTIFICATE"));
		Run run = new Run(editor, WizardOperation.IMPORT_CERTIFICATE);
		run.on(AddEntryWizardStepImportCertificate.class, s -> s.setFile(pem));
		run.press(text(AddEntryWizardStepConfirmCertificate.class, "confirm.new"));
		run.on(AddEntryWizardStepConfirmCertificate.class, s -> {});
		run.fill(AddEntryWizardStepEnterAlias.class, s -> s.setAlias("other"));
		run.press("Finish");
		// The new trusted entry is its own trust anchor, so the path built holds no certificate
		// and the viewer reports 0 + 1 = 1 certificate, with the anchor's compact name "Other".
		assertTrue(JceKeyStoreEditorTest.hasField(editor,
			new Message(JceCertViewerPanel.class, "chain.ok").format(1, "Other")));

		// a new certificate of the key of "ca" (DER) replaces the key's certificate
		X509Certificate renewed = BUILDER.createSelfSignedCertificate(new X500Principal("CN=CA, O=Test"), 60, caKeys);
		File der = new File(dir, "renewed.cer");
		Files.write(der.toPath(), renewed.getEncoded());
		run = new Run(editor, WizardOperation.IMPORT_CERTIFICATE);
		run.on(AddEntryWizardStepImportCertificate.class, s -> s.setFile(der));
		// The renewed certificate carries the public key of "ca", so the wizard chooses to replace
		// that key's certificate.
		assertEquals(AddCertificateMode.REPLACE_PRIVATE_KEY, run.state.getAddCertificateMode());
		run.press(text(AddEntryWizardStepConfirmCertificate.class, "confirm.existing.key"));
		run.press("Next");
		// Replacing keeps the alias of "ca", so Next leads straight to the final step.
		assertInstanceOf(AddEntryWizardStepAddCertificate.class, run.state.getCurrentStep(), "no alias asked");
		run.press("Finish");
		KeyStore ks = saved(editor);
		assertTrue(ks.isCertificateEntry("other"));
		assertEquals(other, ks.getCertificate("other"));
		assertEquals(renewed, ks.getCertificate("ca"));
	}

	@Test
	void requestsCertificateForSelectedKey() throws Exception {
		Run run = new Run(editor("request.jceks"), WizardOperation.REQUEST_CERTIFICATE);
		run.pick(0);
		// Picking entry 0 ("ca") suggests that key's certificate subject as the request's name.
		assertEquals(caCert.getSubjectX500Principal(), run.state.getDistinguishedName(), "suggested name");
		run.on(AddEntryWizardStepEnterDistinguishedName.class, s -> {});
		run.press(text(AddEntryWizardStepEnterAlternativeName.class, "email"));
		run.press(text(AddEntryWizardStepEnterAlternativeName.class, "uri"));
		run.fill(AddEntryWizardStepEnterAlternativeName.class, s -> {
			// Text field indexes follow collect() order in the step, with the email field first
			// and the URI field third.
			run.find(JTextField.class).get(0).setText("ca@example.org");
			run.find(JTextField.class).get(2).setText("not a uri");
		});
		assertFalse(run.enabled("Next") || run.enabled("Finish"), "a ticked part is invalid");
		run.fill(AddEntryWizardStepEnterAlternativeName.class, s -> run.find(JTextField.class).get(2).setText("https://ca.example.org/"));
		run.press("Next");
		// Every password field (entry and repeat) gets the same value so the step accepts it.
		run.fill(AddEntryWizardStepEnterChallengePassword.class,
			s -> run.find(JPasswordField.class).forEach(f -> f.setText("challenge")));
		assertFalse(run.enabled("Finish"), "the request is shown before Finish");
		run.press("Next");
		String pem = (String) run.state.getData().get(AddEntryWizardState.PEM);
		assertEquals(pem, edt(() -> run.find(JTextArea.class).get(0).getText()));
		PKCS10CertificateRequest request = new PKCS10CertificateRequest(
			Base64Tool.unwrapMarkerDelimitedBase64Blocks(pem.getBytes(StandardCharsets.US_ASCII)));
		assertTrue(pem.startsWith("-----BEGIN CERTIFICATE REQUEST-----\n") && request.verify(""));
		assertEquals(caCert.getSubjectX500Principal(), request.getSubject());
		assertEquals(caKeys.getPublic(), request.createPublicKey());
		assertEquals("ca@example.org", request.getAlternativeName().getEmail());
		assertEquals(URI.create("https://ca.example.org/"), request.getAlternativeName().getURI());
		assertEquals("challenge", request.getChallengePassword());
		run.press("Finish");
		assertFalse(run.dialog.isShowing());
	}

	@Test
	void issuesCertificateFromPastedRequest() throws Exception {
		AlternativeName alt = new AlternativeName();
		alt.setDNS("host.example.org");
		PKCS10CertificateRequest request = BUILDER.createCertificateRequest(new X500Principal("CN=Host"), alt, null,
			BUILDER.generateKeyPair("RSA", 1024));
		Run run = new Run(editor("issue.jceks"), WizardOperation.ISSUE_CERTIFICATE);
		run.pick(0);
		String pem = CertificateInspectionTool.formatPEM(request.getEncoded(), "CERTIFICATE REQUEST");
		run.fill(AddEntryWizardStepImportCertificateRequest.class, s -> run.find(JTextArea.class).get(0).setText(pem));
		run.press("Next");
		// Takes the subject from the request instead of entering a name.
		run.press(text(AddEntryWizardStepConfirmCertificateRequest.class, "confirm.using-name-from-request"));
		run.press("Next");
		run.on(AddEntryWizardStepEnterValidity.class, s -> {});
		run.press("MD5"); // the EC key of "ca" cannot sign with MD5: nothing issued, Next stays off
		run.press(text(AddEntryWizardStepEnterCertificateProfile.class, "ext.basic-constraints"));
		JceKeyStoreEditorTest.answer("");
		run.press("Next");
		assertFalse(run.enabled("Finish"));
		run.press(text(AddEntryWizardStepIssueCertificate.class, "confirm"));
		// The MD5 choice made issuing fail, so the wizard cannot go on until the hash is changed.
		assertFalse(run.enabled("Next"));
		run.press("Previous");
		run.press("SHA-256");
		// The first Next goes to the issue step and the second issues with SHA-256 and shows the
		// certificate's PEM.
		run.press("Next");
		run.press("Next");
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(((String) run.state.getData().get(AddEntryWizardState.PEM)).getBytes(StandardCharsets.US_ASCII)));
		cert.verify(caKeys.getPublic());
		assertEquals(caCert.getSubjectX500Principal(), cert.getIssuerX500Principal());
		assertEquals("CN=Host", cert.getSubjectX500Principal().getName());
		// Each alternative name is a list of type and value; element 1 is the DNS name from the
		// request.
		assertEquals("host.example.org", cert.getSubjectAlternativeNames().iterator().next().get(1));
		// getBasicConstraints returns -1 when the certificate is no CA.
		assertEquals(-1, cert.getBasicConstraints());
		run.press("Finish");
		assertTrue(run.state.hasFinished());
	}

	@Test
	void badEntriesPreviousAndCancel() throws Exception {
		JceKeyStoreEditor editor = editor("rules.jceks");
		Run run = new Run(editor, WizardOperation.IMPORT_KEY);
		Object alias = run.step(AddEntryWizardStepEnterAlias.class);
		assertFalse(run.enabled("Next"), "empty alias");
		// Both spellings must be refused, so the in-use check ignores the case of aliases.
		for (String used : new String[] {"ca", "CA"}) {
			run.fill(AddEntryWizardStepEnterAlias.class, s -> s.setAlias(used));
			assertFalse(run.enabled("Next"), used);
			String inUse = text(AddEntryWizardStepEnterAlias.class, "status.in-use");
			assertTrue(run.find(JLabel.class).stream().anyMatch(l -> inUse.equals(l.getText())));
		}
		// The surrounding spaces are trimmed, as the check of "x" below shows.
		run.on(AddEntryWizardStepEnterAlias.class, s -> s.setAlias(" x "));
		run.fill(AddEntryWizardStepImportKey.class, s -> s.setFile(new File(dir, "missing.p12"), "pw"));
		assertFalse(run.enabled("Finish"), "no key read");
		run.press("Previous");
		// Previous must return to the very same step object, with its alias kept and the failed
		// import cleared.
		assertSame(alias, run.state.getCurrentStep());
		assertEquals("x", run.state.getAlias());
		assertNull(run.state.getImportedKey());
		run.press("Cancel");
		assertFalse(run.dialog.isShowing());

		run = new Run(editor, WizardOperation.ISSUE_CERTIFICATE);
		run.pick(0);
		// The lambda below needs a variable that is never reassigned; run is reassigned later in
		// this test.
		Run issue = run;
		run.fill(AddEntryWizardStepImportCertificateRequest.class, s -> issue.find(JTextArea.class).get(0)
			.setText("-----BEGIN CERTIFICATE REQUEST-----\nAAAA\n-----END CERTIFICATE REQUEST-----"));
		assertFalse(run.enabled("Next"), "invalid request");
		run.press("Cancel");

		// Only "ca" remains: no cancelled or failed run added an entry.
		assertEquals(1, editor.getEntryCount());
		JceKeyStoreEditor jks = editor("rules.jks");
		// No operation is picked, so the first step stays open for the check of its buttons.
		run = new Run(jks, null);
		// A JKS store cannot hold secret keys, so the secret key operation must be offered
		// disabled.
		assertFalse(run.find(JRadioButton.class).get(WizardOperation.NEW_SECRET_KEY.ordinal()).isEnabled());
		run.press("Cancel");
	}

	// --- helpers ---

	/** A wizard started on the editor, as the editor's Wizard button does, with the operation chosen. */
	static class Run {
		final AddEntryWizardState state;
		final WizardDialog<Map<String, Object>, AddEntryWizardStepBase> dialog;

		Run(JceKeyStoreEditor editor, WizardOperation op) throws Exception {
			// The wizard starts on entry 0, the only entry "ca" of every store from editor().
			state = new AddEntryWizardState(editor.getKeyStoreType(), editor.getEntry(0));
			dialog = edt(() -> {
				// The dialog is non-modal, so start returns and the test can go on driving it.
				WizardDialog<Map<String, Object>, AddEntryWizardStepBase> d = new WizardDialog<>(null, false,
					new AddEntryWizard(state, editor));
				d.start(state);
				return d;
			});
			if (op != null) {
				pick(op.ordinal());
			}
		}

		/** Clicks a radio button of the current step and goes on. */
		void pick(int index) throws Exception {
			edt(() -> {
				// The index counts every radio button of the current step in collect() order.
				find(JRadioButton.class).get(index).doClick();
				return null;
			});
			press("Next");
		}

		/** Fills the current step, which must be of the type, and goes on. */
		<T> void on(Class<T> type, Consumer<T> fill) throws Exception {
			fill(type, fill);
			press("Next");
		}

		<T> void fill(Class<T> type, Consumer<T> fill) throws Exception {
			T step = step(type);
			edt(() -> {
				fill.accept(step);
				return null;
			});
		}

		<T> T step(Class<T> type) {
			return assertInstanceOf(type, state.getCurrentStep());
		}

		/** Clicks a button of the dialog, e.g. Next, or of the current step. */
		void press(String text) throws Exception {
			edt(() -> {
				for (AbstractButton b : collect(dialog.getContentPane(), AbstractButton.class, new ArrayList<>())) {
					// Only showing buttons count, so a button of a hidden step with the same text
					// is never clicked; a disabled match fails the test instead of being clicked.
					if (b.isShowing() && is(b, text)) {
						assertTrue(b.isEnabled(), text);
						b.doClick();
						return null;
					}
				}
				throw new AssertionError("no button " + text);
			});
			// Queued after the click's own tasks, this empty task returns only once they have run.
			edt(() -> null); // entries are added later on the event thread
		}

		boolean enabled(String text) throws Exception {
			return edt(() -> collect(dialog.getContentPane(), AbstractButton.class, new ArrayList<>()).stream()
				.anyMatch(b -> is(b, text) && b.isEnabled()));
		}

		static boolean is(AbstractButton b, String text) {
			// Stripping angle brackets and spaces lets "Next" match a label such as "Next >"; a
			// button without text compares as "null".
			return String.valueOf(b.getText()).replaceAll("[<> ]", "").equals(text.replace(" ", ""));
		}

		<T> List<T> find(Class<T> type) {
			// The step's UI must be a container, since its components are searched.
			return collect((Container) state.getCurrentStep().getUI(), type, new ArrayList<>());
		}
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> collect(Container root, Class<T> type, List<T> result) {
		// Depth first, each component before its children, which fixes the indexes used by pick
		// and find.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				result.add((T) c);
			}
			if (c instanceof Container) {
				collect((Container) c, type, result);
			}
		}
		return result;
	}

	/** An editor on a new store of the file's type with the key pair "ca", opened with its password. */
	static JceKeyStoreEditor editor(String name) throws Exception {
		// Everything after the first dot names the store type: "secret.p12" gives PKCS12,
		// "pairs.jceks" gives JCEKS.
		String ext = name.substring(name.indexOf('.') + 1);
		KeyStore ks = KeyStore.getInstance(ext.equals("p12") ? "PKCS12" : ext.toUpperCase());
		ks.load(null, null);
		ks.setKeyEntry("ca", caKeys.getPrivate(), PW, new Certificate[] {caCert});
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			ks.store(out, PW);
		}
		return edt(() -> {
			JceKeyStoreEditor editor = new JceKeyStoreEditor(new DialogPropertyRegistry());
			// The editor gets its own copy of PW, so the shared array stays apart from the
			// editor's Password.
			editor.setKeyStorePassword(new Password(PW.clone()));
			editor.setFile(file);
			return editor;
		});
	}

	/** Saves the editor's store and reads it back. */
	static KeyStore saved(JceKeyStoreEditor editor) throws Exception {
		File file = new File(dir, "saved");
		edt(() -> {
			editor.saveTo(file);
			return null;
		});
		// Read back with the editor's store type and PW, so an entry stored under another password
		// fails to load.
		KeyStore ks = KeyStore.getInstance(editor.getKeyStoreType());
		try (FileInputStream in = new FileInputStream(file)) {
			ks.load(in, PW);
		}
		return ks;
	}

	static X509Certificate issue(KeyPair keys, X500Principal subject) throws Exception {
		CertificateProfile profile = new CertificateProfile();
		profile.setSignatureHashAlgorithmName("SHA-256");
		// A fixed serial of 10 and SHA-256, valid 5 days, signed by the key of "ca".
		profile.setSerialNumber(BigInteger.TEN);
		return BUILDER.issueCertificate(caCert, caKeys.getPrivate(), subject, keys.getPublic(), 5, profile);
	}
}
