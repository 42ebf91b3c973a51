/*
 * Exercises a key store editor and a certificate viewer through real Swing components. Each test
 * builds key stores with the JDK KeyStore API, opens them through the viewer handlers and clicks
 * the editor's buttons on the event dispatch thread. The modal dialogs that these actions open
 * block the EDT, so answer() must be called first: it starts a thread that waits for each dialog
 * and fills it in or closes it. The static directory, desktop and CA certificate are set once in
 * setUp, and the helpers rely on them.
 */
package net.brirodor.plugins.filehandler.jcetool;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.x500.X500Principal;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerOpenAbortedException;
import net.brirodor.gui.widget.FileHandlerViewFileInfo;
import net.brirodor.gui.widget.FileType;
import net.brirodor.modules.workflow.gui.WizardDialog;
import net.brirodor.security.CertificateBuilder;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.CertificateProfile;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.gui.JceCertViewerPanel;
import net.brirodor.util.lang.Message;

/**
 * The jobs of the key store editor and the certificate viewer, driven through their handlers and
 * buttons; dialogs are answered from another thread.
 */
class JceKeyStoreEditorTest {
	/**
	 * JUnit creates this folder once for the class, because the field is static, so every test
	 * writes its files into the same folder and each test uses its own file names.
	 */
	@TempDir
	static File dir;

	/**
	 * Its dialog property registry is what settings() hands to every handler, so editor settings
	 * outlive one editor and carry over to the next.
	 */
	static DesktopApplication desktop;
	/**
	 * store() adds this certificate under the alias "ca", and several tests look for its subject
	 * text "CN=CA" in the text fields.
	 */
	static X509Certificate caCert;

	@BeforeAll
	static void setUp() throws Exception {
		// Built through edt() so that the Swing objects are created on the event dispatch thread.
		desktop = edt(() -> new DesktopApplication());
		// desktop.openFile chooses the handler by file extension, so only these extensions reach
		// the handlers under test.
		desktop.registerFileHandler(JceCertViewerHandler.class, "pem", "cer");
		desktop.registerFileHandler(JceKeyStoreViewerHandler.class, "p12", "jks");
		new JceKeyStoreViewerHandler(); // registers the provider of BKS
		CertificateBuilder b = new CertificateBuilder(null);
		caCert = b.createSelfSignedCertificate(new X500Principal("CN=CA"), 30, b.generateKeyPair("EC", 256));
	}

	@Test
	void opensEveryStoreTypeWithItsPassword() throws Exception {
		// Each extension is also the store type: store() upper-cases the suffix, so "bks" becomes
		// "BKS", and it maps ".p12" to "PKCS12".
		for (String ext : new String[] {"jks", "jceks", "p12", "bks"}) {
			JceKeyStoreEditor editor = open(store("all." + ext, "secret"), "secret");
			assertEquals(3, editor.getEntryCount(), ext);
			assertEquals(text(JceKeyStoreViewer.class, "integrity_check_ok"), label(editor).getText());
			// store() was given no key password, so the key entry shares the store password and
			// opens unlocked.
			assertTrue(editor.getEntry(1).isKeyInfoUnlocked(), ext);
			@SuppressWarnings("unchecked")
			JList<Object> list = find(editor, JList.class).get(0);
			// The renderer is called directly with entry 1 at index 1. The regex leaves the shown
			// number open to 1 to 3 and only fixes the alias and the subject part.
			JLabel cell = (JLabel) list.getCellRenderer().getListCellRendererComponent(list, editor.getEntry(1), 1, false, false);
			assertTrue(cell.getText().matches("[1-3] - mykey: Key, Test"), cell.getText());
			assertNotNull(cell.getIcon());
			assertTrue(hasField(editor, "CN=CA"), "certificate of the selected entry");
		}
	}

	@Test
	void wrongPasswordOpensJksUncheckedAndCancelAbortsPkcs12() throws Exception {
		// A JKS store still opens with a wrong store password, but the integrity check fails, the
		// key stays locked and the Wizard button stays disabled.
		JceKeyStoreEditor editor = open(store("wrong.jks", "secret"), "wrong");
		assertEquals(text(JceKeyStoreViewer.class, "integrity_check_failed"), label(editor).getText());
		assertFalse(editor.getEntry(1).isKeyInfoUnlocked());
		assertFalse(button(editor, "Wizard").isEnabled());
		File p12 = store("cancel.p12", "secret");
		// A null answer closes the password dialog. assertThrows catches a plain Exception because
		// edt() rethrows whatever the handler threw, and that exception is then checked for its
		// type.
		answer((String) null);
		Exception e = assertThrows(Exception.class, () -> edt(() -> {
			new JceKeyStoreViewerHandler().openFile(p12, new FileType("p12", JceKeyStoreViewerHandler.class), settings());
			return null;
		}));
		assertInstanceOf(FileHandlerOpenAbortedException.class, e);
		answer("wrong", ""); // the password, then OK on the desktop's open error
		// The desktop reports the open error in a dialog, which the "" answer confirms, and then
		// returns no handler.
		assertNull(edt(() -> desktop.openFile(p12)));
		File text = new File(dir, "text.jks");
		Files.writeString(text.toPath(), "no key store");
		// For a file that holds no key store, the one null answer closes whatever dialog appears,
		// and the desktop falls back to its file info view.
		answer((String) null);
		assertInstanceOf(FileHandlerViewFileInfo.class, edt(() -> desktop.openFile(text)));
	}

	@Test
	void keyEntryIsNoTrustAnchorOfItself() throws Exception {
		CertificateBuilder b = new CertificateBuilder(null);
		KeyPair rootKeys = b.generateKeyPair("EC", 256);
		X509Certificate root = b.createSelfSignedCertificate(new X500Principal("CN=Root"), 30, rootKeys);
		KeyPair serverKeys = b.generateKeyPair("EC", 256);
		CertificateProfile profile = new CertificateProfile();
		profile.setSignatureHashAlgorithmName("SHA-256");
		profile.setSerialNumber(BigInteger.TEN);
		X509Certificate server = b.issueCertificate(root, rootKeys.getPrivate(), new X500Principal("CN=Server"),
			serverKeys.getPublic(), 5, profile);
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		// The "server" chain holds its issuing root, "self" is signed with its own key, and "root"
		// is added again as a plain trusted entry.
		ks.setKeyEntry("server", serverKeys.getPrivate(), "secret".toCharArray(), new Certificate[] {server, root});
		ks.setKeyEntry("self", serverKeys.getPrivate(), "secret".toCharArray(), new Certificate[] {
			b.createSelfSignedCertificate(new X500Principal("CN=Self"), 30, serverKeys)});
		ks.setCertificateEntry("root", root);
		File file = new File(dir, "chain.jks");
		try (FileOutputStream out = new FileOutputStream(file)) {
			ks.store(out, "secret".toCharArray());
		}
		JceKeyStoreEditor editor = open(file, "secret");
		edt(() -> {
			// With the trust store off, only the entries of this store can act as anchors for the
			// chain check.
			editor.setUseTrustStore(false);
			return null;
		});
		String[] expected = {new Message(JceCertViewerPanel.class, "chain.ok").format(1, "Root"), "not verified",
			new Message(JceCertViewerPanel.class, "chain.ok").format(2, "Root")};
		for (int i = 0; i < 3; i++) {
			select(editor, i);
			// An alias may sit at any list position, so the expected text is looked up by the
			// entry's alias and not by its index.
			String check = expected[List.of("root", "self", "server").indexOf(editor.getEntry(i).getAlias())];
			// String.valueOf turns a null field text into "null", so the startsWith check never
			// fails on null.
			assertTrue(find(editor, JTextField.class).stream().anyMatch(f -> String.valueOf(f.getText()).startsWith(check)), check);
		}
	}

	@Test
	void closingAModifiedStoreAsksToSave() throws Exception {
		File file = store("close.jks", "secret");
		JceKeyStoreViewerHandler handler = new JceKeyStoreViewerHandler();
		JceKeyStoreEditor editor = open(handler, file, "secret");
		select(editor, 2);
		click(editor, "Delete");
		// Deleting an entry marks the store as modified, so close() asks whether to save. Closing
		// that question makes close() return false.
		answer((String) null); // closing the question keeps the store open
		assertFalse(edt(handler::close));
		answer(""); // Yes saves
		assertTrue(edt(handler::close));
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(file)) {
			ks.load(in, "secret".toCharArray());
		}
		// Only the deleted entry is missing from the saved file, so three entries become two.
		assertEquals(2, ks.size());
	}

	@Test
	void certificateFilesOpenInTheViewer() throws Exception {
		File pem = new File(dir, "ca.pem");
		Files.writeString(pem.toPath(), CertificateInspectionTool.formatPEM(caCert.getEncoded(), "CERTIFICATE"));
		File der = new File(dir, "ca.cer");
		Files.write(der.toPath(), caCert.getEncoded());
		File bad = new File(dir, "bad.pem");
		Files.writeString(bad.toPath(), "no certificate");
		for (File f : new File[] {pem, der}) {
			FileHandlerBase h = edt(() -> desktop.openFile(f));
			assertInstanceOf(JceCertViewerHandler.class, h);
			assertTrue(hasField((Container) h.getComponent(), "CN=CA"));
		}
		assertInstanceOf(FileHandlerViewFileInfo.class, edt(() -> desktop.openFile(bad)));
	}

	@Test
	void firstEntryOfAnEmptyStoreTakesPositionZero() throws Exception {
		KeyStore ks = KeyStore.getInstance("JCEKS");
		ks.load(null, null);
		File file = new File(dir, "empty.jceks");
		try (FileOutputStream out = new FileOutputStream(file)) {
			ks.store(out, "secret".toCharArray());
		}
		JceKeyStoreEditor editor = open(file, "secret");
		// In an empty store, the first added entry gets position 0.
		assertEquals(0, edt(() -> editor.addTrustedCertificate("x", new KeyStoreCertInfo(caCert))).getPositionInKeyStore());
	}

	@Test
	void editorChangesAreSavedAndReloaded() throws Exception {
		// The key password differs from the store password, so the key entry opens locked.
		File file = store("edit.jceks", "secret", "keypw");
		JceKeyStoreEditor editor = open(file, "secret");
		select(editor, 1);
		assertFalse(editor.getEntry(1).isKeyInfoUnlocked());
		// "wrong" fails to unlock, and "" confirms the dialog that follows.
		click(editor, "Unlock", "wrong", "");
		assertFalse(editor.getEntry(1).isKeyInfoUnlocked());
		click(editor, "Unlock", "keypw");
		assertTrue(editor.getEntry(1).isKeyInfoUnlocked());
		// answer() writes "newkey" into every editable field of the dialog, so a new-password
		// field and its confirmation get the same text.
		click(editor, "Key password", "newkey");
		assertTrue(editor.isModified());
		assertTrue(button(editor, "Reload").getText().endsWith(" *"));
		click(editor, "Store password", "newstore");
		select(editor, 0);
		// The first answer tries "mykey", "" presses OK on the dialog that follows, and then "ca2"
		// is entered; "ca2" is the alias the entry ends up with.
		click(editor, "Rename", "mykey", "", "ca2");
		assertEquals("ca2", editor.getEntry(0).getAlias());
		select(editor, 2);
		click(editor, "Delete");
		assertEquals(2, editor.getEntryCount());
		boolean trustStore = editor.isUseTrustStore();
		click(editor, "Trust store");
		assertNotEquals(trustStore, editor.isUseTrustStore());
		click(editor, "Save");
		assertFalse(editor.isModified());
		assertFalse(button(editor, "Reload").getText().endsWith("*"));

		// The JDK keytool reads the saved file with the new store password, which shows the file
		// also opens outside the editor. Errors are merged into the listing so that a failure
		// prints them.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-list", "-keystore",
			file.getPath(), "-storetype", "JCEKS", "-storepass", "newstore").redirectErrorStream(true).start();
		String listing = new String(p.getInputStream().readAllBytes());
		assertTrue(listing.contains("ca2,") && listing.contains("mykey,") && !listing.contains("old,"), listing);
		KeyStore ks = KeyStore.getInstance("JCEKS");
		try (FileInputStream in = new FileInputStream(file)) {
			ks.load(in, "newstore".toCharArray());
		}
		assertNotNull(ks.getKey("mykey", "newkey".toCharArray()));

		// This delete is not saved. Reload, confirmed with "", reads the file again and brings
		// back both saved entries.
		select(editor, 0);
		click(editor, "Delete");
		assertEquals(1, editor.getEntryCount());
		click(editor, "Reload", "");
		assertEquals(2, editor.getEntryCount());
		assertFalse(editor.isModified());
	}

	@Test
	void wizardDisablesTheEditorUntilItEnds() throws Exception {
		JceKeyStoreEditor editor = open(store("wizard.jceks", "secret"), "secret");
		// The true pass presses Cancel and the false pass closes the window. The editor's buttons
		// must come back on both paths.
		for (boolean cancel : new boolean[] {true, false}) {
			click(editor, "Wizard");
			// A null root makes find() search the showing top-level windows.
			WizardDialog<?, ?> wizard = edt(() -> find(null, WizardDialog.class).get(0));
			assertTrue(wizard.isShowing());
			for (String name : new String[] {"Wizard", "Delete", "Store password", "Reload"}) {
				assertFalse(button(editor, name).isEnabled(), name);
			}
			edt(() -> {
				if (cancel) {
					button(wizard, "Cancel").doClick();
				}
				else {
					wizard.dispatchEvent(new WindowEvent(wizard, WindowEvent.WINDOW_CLOSING));
				}
				return null;
			});
			assertFalse(wizard.isShowing());
			assertTrue(button(editor, "Wizard").isEnabled());
			assertTrue(button(editor, "Delete").isEnabled());
		}
	}

	@Test
	void settingsComeBackInTheNextEditor() throws Exception {
		File file = store("settings.jks", "secret");
		JceKeyStoreViewerHandler handler = new JceKeyStoreViewerHandler();
		JceKeyStoreEditor editor = open(handler, file, "secret");
		edt(() -> {
			// close() must store the divider location and the trust store flag in the shared
			// registry, because the next editor reads them from there.
			find(editor, JSplitPane.class).get(0).setDividerLocation(123);
			editor.setUseTrustStore(false);
			return handler.close();
		});
		JceKeyStoreEditor next = open(file, "secret");
		assertEquals(123, find(next, JSplitPane.class).get(0).getDividerLocation());
		assertFalse(next.isUseTrustStore());
	}

	@Test
	void versionInfoPrintsTheVersionLine() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is swapped so the output can be captured, and the finally block restores it
		// even if main throws.
		System.setOut(new PrintStream(buffer));
		try {
			VersionInfo.main(new String[0]);
		}
		finally {
			System.setOut(out);
		}
		// trim() drops the trailing line separator, so the check does not depend on the platform's
		// separator.
		assertEquals("Jane Doe (private), Exampleland: Version=0.16.645, Status=alpha, Created=2016-07-10 04:11:33",
			buffer.toString().trim());
	}

	// --- helpers ---

	static DialogPropertyRegistry settings() {
		return desktop.getDialogPropertyRegistry();
	}

	/** A store with the key pair "mykey", and the trusted certificates "ca" and "old". */
	static File store(String name, String storePassword, String... keyPassword) throws Exception {
		// For example, "all.jceks" takes the text after the first dot and becomes "JCEKS".
		String type = name.endsWith(".p12") ? "PKCS12" : name.substring(name.indexOf('.') + 1).toUpperCase();
		CertificateBuilder b = new CertificateBuilder(null);
		KeyPair kp = b.generateKeyPair("EC", 256);
		KeyStore ks = KeyStore.getInstance(type);
		ks.load(null, null);
		// If no key password is passed, the key gets the store password.
		ks.setKeyEntry("mykey", kp.getPrivate(), (keyPassword.length > 0 ? keyPassword[0] : storePassword).toCharArray(),
			new Certificate[] {b.createSelfSignedCertificate(new X500Principal("CN=Key, O=Test"), 30, kp)});
		ks.setCertificateEntry("ca", caCert);
		ks.setCertificateEntry("old", b.createSelfSignedCertificate(new X500Principal("CN=Old"), 30, kp));
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			ks.store(out, storePassword.toCharArray());
		}
		return f;
	}

	static JceKeyStoreEditor open(File file, String password) throws Exception {
		return open(new JceKeyStoreViewerHandler(), file, password);
	}

	static JceKeyStoreEditor open(JceKeyStoreViewerHandler handler, File file, String password) throws Exception {
		// The answering thread must start first, because the password dialog blocks the EDT inside
		// openFile until it is answered.
		answer(password);
		return edt(() -> {
			// The handler is called directly, so no lookup by extension takes place.
			handler.openFile(file, new FileType("x", JceKeyStoreViewerHandler.class), settings());
			return (JceKeyStoreEditor) handler.getComponent();
		});
	}

	static void select(JceKeyStoreEditor editor, int index) throws Exception {
		edt(() -> {
			find(editor, JList.class).get(0).setSelectedIndex(index);
			return null;
		});
	}

	/** Clicks the editor's button and answers the dialogs it opens. */
	static void click(JceKeyStoreEditor editor, String name, String... answers) throws Exception {
		// The answers are queued before the click for the same reason as in open().
		answer(answers);
		edt(() -> {
			button(editor, name).doClick();
			return null;
		});
	}

	/**
	 * Components are searched depth first and the text is matched by prefix, so "Reload" still
	 * matches the label "Reload *".
	 */
	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			if (b.getText() != null && b.getText().startsWith(text)) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static JLabel label(JceKeyStoreEditor editor) {
		List<JLabel> labels = find(editor, JLabel.class);
		for (int i = 0; i < labels.size(); i++) {
			if (text(JceKeyStoreViewer.class, "integrity_label").equals(labels.get(i).getText())) {
				// The value label comes right after its caption label in component order.
				return labels.get(i + 1);
			}
		}
		throw new AssertionError("no integrity label");
	}

	static boolean hasField(Container root, String text) {
		return find(root, JTextField.class).stream().anyMatch(f -> text.equals(f.getText()));
	}

	static String text(Class<?> scope, String key) {
		return new Message(scope, key).format();
	}

	/** The components of a type in the tree, or the showing windows of the type for a null root. */
	@SuppressWarnings("unchecked")
	static <T> List<T> find(Container root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		// With a null root, only top-level windows are checked, without going into them. Otherwise
		// the root itself and all its descendants are checked.
		Component[] children = (root == null) ? Window.getWindows() : root.getComponents();
		if (root != null && type.isInstance(root)) {
			result.add((T) root);
		}
		for (Component c : children) {
			if (root == null && type.isInstance(c) && c.isShowing()) {
				result.add((T) c);
			}
			else if (root != null && c instanceof Container) {
				result.addAll(find((Container) c, type));
			}
		}
		return result;
	}

	/**
	 * Answers the next modal dialogs in turn: a text goes into the editable text fields before OK
	 * is pressed, "" presses OK (or Yes) only, null closes the dialog.
	 */
	static void answer(String... answers) {
		Thread t = new Thread(() -> {
			// Holds the dialog answered last, so that another modal dialog still showing is chosen
			// over it.
			AtomicReference<Dialog> last = new AtomicReference<Dialog>();
			for (String a : answers) {
				Dialog d = waitFor(() -> {
					Dialog found = null;
					for (Dialog w : find(null, Dialog.class)) {
						// Any modal dialog is taken first, and a later one that differs from the
						// last answered dialog replaces it.
						if (w.isModal() && (found == null || w != last.get())) {
							found = w;
						}
					}
					return found;
				});
				if (d == null) {
					// If no dialog appears within the waiting time, the remaining answers are
					// dropped.
					return;
				}
				last.set(d);
				// invokeLater is used, not invokeAndWait, because pressing OK can open a nested
				// modal dialog. That dialog keeps the runnable from returning, which would stall
				// this thread.
				SwingUtilities.invokeLater(() -> {
					if (a == null) {
						d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
						return;
					}
					if (!a.isEmpty()) {
						find(d, JTextField.class).stream().filter(JTextField::isEditable).forEach(f -> f.setText(a));
					}
					find(d, AbstractButton.class).stream().filter(b -> "OK".equals(b.getText()) || "Yes".equals(b.getText()))
						.findFirst().get().doClick();
				});
				// Waits until the dialog is gone or another modal dialog, such as a nested one, is
				// showing, and only then moves on to the next answer.
				waitFor(() -> (!d.isShowing() || find(null, Dialog.class).stream().anyMatch(w -> w != d && w.isModal())) ? d : null);
			}
		});
		// As a daemon, a thread that is still waiting does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	static <T> T waitFor(Callable<T> probe) {
		try {
			// 200 tries at 50 ms each give up after about 10 seconds, and the method then returns
			// null.
			for (int i = 0; i < 200; i++) {
				Thread.sleep(50);
				// The probe reads Swing state, so it runs on the EDT while this thread does the
				// waiting.
				T v = edt(probe);
				if (v != null) {
					return v;
				}
			}
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	static <T> T edt(Callable<T> c) throws Exception {
		// invokeAndWait throws when it is called on the EDT itself, so the call runs directly
		// there.
		if (SwingUtilities.isEventDispatchThread()) {
			return c.call();
		}
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		// The exception is caught on the EDT and rethrown in the caller, so tests see its own
		// type, for example FileHandlerOpenAbortedException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			}
			catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}
}
