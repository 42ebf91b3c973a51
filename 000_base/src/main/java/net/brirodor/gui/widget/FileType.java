package net.brirodor.gui.widget;

import javax.swing.Icon;

/**
 * The type of a file as the desktop matched it: the file name extension and the class of the
 * file handler that shows such files.
 */
public final class FileType {
	private final String mName;
	private final Class<? extends FileHandlerBase> mHandlerClass;
	private Icon mIcon;
	private boolean mbIconLoaded;

	/**
	 * @param pName the extension (without dot) this type stands for.
	 * @param pHandlerClass the file handler class, with a public constructor without arguments.
	 */
	public FileType(final String pName, final Class<? extends FileHandlerBase> pHandlerClass) {
		mName = pName;
		mHandlerClass = pHandlerClass;
	}

	/**
	 * @return the extension (without dot) this type stands for.
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @return the file handler class.
	 */
	public Class<? extends FileHandlerBase> getHandlerClass() {
		return mHandlerClass;
	}

	/**
	 * Returns the icon of the handler: the image named by the key <code>handler_icon</code> in the
	 * resources of the handler class, loaded from beside that class.
	 *
	 * @return the icon, or <code>null</code> when the handler has none.
	 */
	public Icon getIcon() {
		if (!mbIconLoaded) {
			mbIconLoaded = true;
			mIcon = IconTool.loadIcon(mHandlerClass, "handler_icon");
		}
		return mIcon;
	}

	/**
	 * @return a new handler of this type.
	 * @throws ReflectiveOperationException if the handler class cannot be created.
	 */
	public FileHandlerBase createHandler() throws ReflectiveOperationException {
		return mHandlerClass.getDeclaredConstructor().newInstance();
	}
}
