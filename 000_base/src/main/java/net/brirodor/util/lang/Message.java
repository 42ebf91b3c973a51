package net.brirodor.util.lang;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.brirodor.util.Logger;

/**
 * A text of the resources of a scope class (the bundle <code>&lt;Class&gt;.properties</code> beside the
 * class), formatted with {@link MessageFormat}. A missing text shows as <code>!key!</code>.
 */
public class Message {
	private static final Logger LOGGER = Logger.getLogger(Message.class);

	private final Class<?> scope;
	private final String key;

	/**
	 * @param pScope the class whose resources hold the text.
	 * @param pKey the key of the text.
	 */
	public Message(Class<?> pScope, String pKey) {
		scope = pScope;
		key = pKey;
	}

	/**
	 * @param pValues the values that fill the text's placeholders.
	 * @return the formatted text.
	 */
	public String format(Object... pValues) {
		final String lText;
		try {
			lText = ResourceBundle.getBundle(scope.getName(), java.util.Locale.getDefault(), scope.getClassLoader()).getString(key);
		} catch (MissingResourceException e) {
			LOGGER.warn("missing text " + key + " of " + scope.getName());
			return "!" + key + "!";
		}
		return pValues == null || pValues.length == 0 ? lText : MessageFormat.format(lText, pValues);
	}

	@Override
	public String toString() {
		return format();
	}
}
