package net.brirodor.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileHandlerOpenAbortedException;
import net.brirodor.gui.widget.FileHandlerViewFileInfo;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.FileTool;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

/**
 * The main window of the desktop: a File menu (Open..., Close, Exit), one tab per open file and a
 * status bar. Files open in the file handler registered for their extension, or in
 * {@link FileHandlerViewFileInfo} when no handler takes them. The settings of the desktop are read
 * from <code>~/.brirodor/desktop.properties</code> at start and written there on exit.
 */
public class DesktopApplication extends JFrame {
	private static final long serialVersionUID = 3470135954839025317L;
	private static final Logger LOGGER = Logger.getLogger(DesktopApplication.class);

	private static DesktopApplication sDesktopInstance;

	private final DialogPropertyRegistry mSettings = new DialogPropertyRegistry();
	private final File mSettingsFile;
	private final Map<String, FileType> mFileTypes = new HashMap<String, FileType>();
	private final Map<Component, FileHandlerBase> mHandlers = new IdentityHashMap<Component, FileHandlerBase>();
	private final JTabbedPane mTabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	private final JLabel mStatusBar = new JLabel(" ");
	private JFileChooser mFileChooser;

	/**
	 * Creates the main window (not yet visible) and makes it the desktop instance.
	 */
	public DesktopApplication() {
		super(new Message(DesktopApplication.class, "title").format());
		sDesktopInstance = this;
		mSettingsFile = new File(new File(System.getProperty("user.home"), ".brirodor"), "desktop.properties");
		try {
			mSettings.load(mSettingsFile);
		} catch (final IOException lExc) {
			LOGGER.warn("cannot read settings " + mSettingsFile + ": " + lExc, lExc);
		}

		final JMenu lFileMenu = new JMenu(new Message(DesktopApplication.class, "menu.file").format());
		lFileMenu.add(createMenuItem(new DesktopAction(DesktopApplication.class, "Open", true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void performAction(final ActionEvent pEvent) {
				openFilesChosenByUser();
			}
		}));
		lFileMenu.add(createMenuItem(new DesktopAction(DesktopApplication.class, "Close", false) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void performAction(final ActionEvent pEvent) {
				closeFile(mTabs.getSelectedIndex());
			}
		}));
		lFileMenu.addSeparator();
		lFileMenu.add(createMenuItem(new DesktopAction(DesktopApplication.class, "Exit", false) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void performAction(final ActionEvent pEvent) {
				exit();
			}
		}));
		final JMenuBar lMenuBar = new JMenuBar();
		lMenuBar.add(lFileMenu);
		setJMenuBar(lMenuBar);

		mStatusBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
				BorderFactory.createEmptyBorder(1, 4, 1, 4)));
		getContentPane().add(mTabs, BorderLayout.CENTER);
		getContentPane().add(mStatusBar, BorderLayout.SOUTH);

		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent pEvent) {
				exit();
			}
		});
		setSize(mSettings.getSize(DesktopApplication.class, "WindowSize", new Dimension(900, 650)));
		setLocationByPlatform(true);
	}

	/**
	 * @return the desktop, the main window created last.
	 */
	public static DesktopApplication getDesktopInstance() {
		return sDesktopInstance;
	}

	/**
	 * @return the settings of the desktop.
	 */
	public DialogPropertyRegistry getDialogPropertyRegistry() {
		return mSettings;
	}

	/**
	 * Registers a file handler for files with the given extensions.
	 *
	 * @param pHandlerClass the handler class, with a public constructor without arguments.
	 * @param pExtensions the extensions (without dot, any case).
	 */
	public void registerFileHandler(final Class<? extends FileHandlerBase> pHandlerClass, final String... pExtensions) {
		for (final String lExtension : pExtensions) {
			mFileTypes.put(lExtension.toLowerCase(), new FileType(lExtension.toLowerCase(), pHandlerClass));
		}
	}

	/**
	 * Opens the file in a new tab, in the handler registered for its extension; when there is none
	 * or it does not support the file, in {@link FileHandlerViewFileInfo}. An aborted opening shows
	 * nothing, other errors are shown in a dialog.
	 *
	 * @param pFile the file.
	 * @return the handler that shows the file, or <code>null</code> if it was not opened.
	 */
	public FileHandlerBase openFile(final File pFile) {
		FileType lType = mFileTypes.get(FileTool.getExtension(pFile).toLowerCase());
		FileHandlerBase lHandler = null;
		try {
			if (!pFile.exists()) {
				throw new FileNotFoundException(pFile.getPath() + " (No such file or directory)");
			}
			if (lType != null) {
				try {
					lHandler = createHandler(lType, pFile);
				} catch (final FileHandlerNotSupportedException lExc) {
					LOGGER.info(lType.getHandlerClass().getName() + " does not support " + pFile + ": " + lExc);
				}
			}
			if (lHandler == null) {
				lType = FileHandlerViewFileInfo.getDefaultHandlerType();
				lHandler = createHandler(lType, pFile);
			}
		} catch (final FileHandlerOpenAbortedException lExc) {
			LOGGER.info("opening " + pFile + " aborted: " + lExc.getMessage());
			return null;
		} catch (final Exception lExc) {
			LOGGER.warn("cannot open " + pFile + ": " + lExc, lExc);
			JOptionPane.showMessageDialog(this,
					new Message(DesktopApplication.class, "open.error.message").format(pFile.getPath(), ExceptionTool.getMessageOf(lExc)),
					new Message(DesktopApplication.class, "open.error.title").format(), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		final Component lComponent = lHandler.getComponent();
		mHandlers.put(lComponent, lHandler);
		mTabs.addTab(pFile.getName(), lType.getIcon(), lComponent, pFile.getAbsolutePath());
		mTabs.setSelectedComponent(lComponent);
		return lHandler;
	}

	private FileHandlerBase createHandler(final FileType pType, final File pFile) throws Exception {
		final FileHandlerBase lHandler = pType.createHandler();
		lHandler.openFile(pFile, pType, mSettings);
		return lHandler;
	}

	/**
	 * Closes the file in the tab unless its handler vetoes.
	 *
	 * @param pTabIndex the index of the tab; -1 does nothing.
	 * @return <code>true</code> if the tab was closed.
	 */
	public boolean closeFile(final int pTabIndex) {
		if (pTabIndex < 0) {
			return false;
		}
		final Component lComponent = mTabs.getComponentAt(pTabIndex);
		if (!mHandlers.get(lComponent).close()) {
			return false;
		}
		mHandlers.remove(lComponent);
		mTabs.removeTabAt(pTabIndex);
		return true;
	}

	/**
	 * Closes all files and the window and writes the settings; stops when a handler vetoes.
	 *
	 * @return <code>true</code> if the desktop was closed.
	 */
	public boolean exit() {
		while (mTabs.getTabCount() > 0) {
			mTabs.setSelectedIndex(0);
			if (!closeFile(0)) {
				return false;
			}
		}
		mSettings.setSize(DesktopApplication.class, "WindowSize", getSize());
		try {
			mSettings.store(mSettingsFile);
		} catch (final IOException lExc) {
			LOGGER.warn("cannot write settings " + mSettingsFile + ": " + lExc, lExc);
		}
		dispose();
		return true;
	}

	/**
	 * Shows the help text of the toolbar's actions in the status bar while the mouse is over their
	 * buttons.
	 *
	 * @param pToolBar the toolbar.
	 */
	public void displayHelpTextInStatusbarForActionItemsOf(final JToolBar pToolBar) {
		for (final Component lComponent : pToolBar.getComponents()) {
			if (lComponent instanceof AbstractButton) {
				attachHelpText((AbstractButton) lComponent);
			}
		}
	}

	/**
	 * @param pText the text to show in the status bar; <code>null</code> clears it.
	 */
	private void setStatusText(final String pText) {
		mStatusBar.setText(pText == null || pText.isEmpty() ? " " : pText);
	}

	private JMenuItem createMenuItem(final Action pAction) {
		final JMenuItem lItem = new JMenuItem(pAction);
		attachHelpText(lItem);
		return lItem;
	}

	private void attachHelpText(final AbstractButton pButton) {
		pButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(final MouseEvent pEvent) {
				final Action lAction = pButton.getAction();
				if (lAction != null) {
					final Object lHelp = lAction.getValue(Action.LONG_DESCRIPTION);
					setStatusText(lHelp != null ? lHelp.toString() : (String) lAction.getValue(Action.SHORT_DESCRIPTION));
				}
			}

			@Override
			public void mouseExited(final MouseEvent pEvent) {
				setStatusText(null);
			}
		});
	}

	private void openFilesChosenByUser() {
		if (mFileChooser == null) {
			mFileChooser = new JFileChooser(mSettings.getProperty("Folder", DesktopApplication.class, System.getProperty("user.dir")));
			mFileChooser.setMultiSelectionEnabled(true);
		}
		if (mFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			mSettings.setProperty("Folder", DesktopApplication.class, mFileChooser.getCurrentDirectory().getPath());
			for (final File lFile : mFileChooser.getSelectedFiles()) {
				openFile(lFile);
			}
		}
	}
}
