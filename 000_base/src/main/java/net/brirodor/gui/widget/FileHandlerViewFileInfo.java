/*
 * Fills a scrolled two-column form of captions and value labels: buildUserInterface lays out the
 * four value labels once, and every later setFileIntoControls call only replaces their texts, so
 * reopening another file reuses the same panel.
 */
package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.brirodor.util.DateTool;
import net.brirodor.util.lang.Message;

/**
 * The file handler for files that no other handler takes: shows the name, folder, size and
 * last-modified date of the file.
 */
public class FileHandlerViewFileInfo extends FileHandlerBase {
	/**
	 * The "*" name matches no particular extension; createHandler builds this class through its
	 * public constructor without arguments.
	 */
	private static final FileType DEFAULT_HANDLER_TYPE = new FileType("*", FileHandlerViewFileInfo.class);

	private final JLabel mName = new JLabel();
	private final JLabel mFolder = new JLabel();
	private final JLabel mSize = new JLabel();
	private final JLabel mModified = new JLabel();

	/**
	 * Creates the handler.
	 */
	public FileHandlerViewFileInfo() {
		// True makes FileHandlerBase wrap the built panel in a JScrollPane.
		super(true);
	}

	/**
	 * @return the type of this handler, used for files that no other handler takes.
	 */
	public static FileType getDefaultHandlerType() {
		return DEFAULT_HANDLER_TYPE;
	}

	@Override
	protected Component buildUserInterface() {
		final Class<?> lScope = FileHandlerViewFileInfo.class;
		// False sizes the caption column to its widest caption and gives the remaining width to
		// the value labels.
		final JPanel lGrid = GridLayoutTool.createGridPanel(
				new Component[] { new JLabel(new Message(lScope, "name").format()),
						new JLabel(new Message(lScope, "folder").format()),
						new JLabel(new Message(lScope, "size").format()),
						new JLabel(new Message(lScope, "modified").format()) },
				new Component[] { mName, mFolder, mSize, mModified }, false);
		lGrid.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final JPanel lPanel = new JPanel(new BorderLayout());
		// NORTH keeps the rows at their preferred height at the top of the tab instead of
		// stretching them.
		lPanel.add(lGrid, BorderLayout.NORTH);
		return lPanel;
	}

	@Override
	protected void setFileIntoControls(final File pFile, final FileType pFileType) {
		mName.setText(pFile.getName());
		// The absolute path gives a bare relative name such as a.txt a parent folder to show.
		mFolder.setText(pFile.getAbsoluteFile().getParent());
		// For a missing file, length and lastModified both return 0.
		mSize.setText(new Message(FileHandlerViewFileInfo.class, "size.value").format(Long.valueOf(pFile.length())));
		mModified.setText(DateTool.format("yyyy-MM-dd HH:mm:ss", new Date(pFile.lastModified())));
	}
}
