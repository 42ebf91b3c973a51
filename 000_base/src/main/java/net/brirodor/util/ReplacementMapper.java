package net.brirodor.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Fills <code>${name}</code> placeholders of a template with the values of variables.
 * <p>
 * A name is looked up among the variables set with {@link #setVariable(String, String)} and, when
 * backed with system properties, among the system properties (before or after the variables). A
 * name found nowhere is replaced with the empty text or makes {@link #fill(String)} throw. Values
 * are inserted as they are; they are not filled again.
 * </p>
 * <p>
 * {@link #setDynamicFileVariables(File)} describes a file with the variables <code>file.path</code>
 * (its absolute path), <code>file.dir</code> (the absolute path of its folder) and
 * <code>file.name</code> (its name), e.g. <code>${file.dir}/cache</code> names a folder beside it.
 * </p>
 */
public class ReplacementMapper {
	/**
	 * Name of the variable holding the absolute path of the file.
	 */
	public static final String FILE_PATH_VARIABLE = "file.path";

	/**
	 * Name of the variable holding the absolute path of the folder of the file.
	 */
	public static final String FILE_DIR_VARIABLE = "file.dir";

	/**
	 * Name of the variable holding the name of the file.
	 */
	public static final String FILE_NAME_VARIABLE = "file.name";

	private final Map<String, String> variables = new HashMap<String, String>();

	private boolean backWithSystemProperties;

	private boolean checkSystemPropertiesFirst;

	private boolean replaceMissingVariablesWithEmpty;

	/**
	 * Constructs a mapper without variables that throws on missing variables.
	 */
	public ReplacementMapper() {
	}

	/**
	 * Sets a variable.
	 * @param pName the name of the variable.
	 * @param pValue its value; <code>null</code> removes the variable.
	 */
	public void setVariable(String pName, String pValue) {
		if (pValue == null) {
			variables.remove(pName);
		} else {
			variables.put(pName, pValue);
		}
	}

	/**
	 * @param pBack whether names that are no variable are looked up among the system properties.
	 */
	public void setBackWithSystemProperties(boolean pBack) {
		backWithSystemProperties = pBack;
	}

	/**
	 * @param pFirst whether the system properties win over variables of the same name (only when
	 * backed with system properties).
	 */
	public void setCheckSystemPropertiesFirst(boolean pFirst) {
		checkSystemPropertiesFirst = pFirst;
	}

	/**
	 * @param pEmpty whether a name found nowhere is replaced with the empty text instead of making
	 * {@link #fill(String)} throw.
	 */
	public void setReplaceMissingVariablesWithEmpty(boolean pEmpty) {
		replaceMissingVariablesWithEmpty = pEmpty;
	}

	/**
	 * Sets the variables that describe a file (see the class comment).
	 * @param pFile the file.
	 */
	public void setDynamicFileVariables(File pFile) {
		final File file = pFile.getAbsoluteFile();
		setVariable(FILE_PATH_VARIABLE, file.getPath());
		setVariable(FILE_DIR_VARIABLE, (file.getParent() == null) ? file.getPath() : file.getParent());
		setVariable(FILE_NAME_VARIABLE, file.getName());
	}

	/**
	 * Fills the placeholders of a template.
	 * @param pTemplate the template, e.g. <code>"${user.home}/tiles"</code>.
	 * @return the filled text.
	 * @exception ReplacementException on an unclosed placeholder or a name found nowhere (unless
	 * missing variables are replaced with the empty text).
	 */
	public String fill(String pTemplate) throws ReplacementException {
		final StringBuilder sb = new StringBuilder(pTemplate.length() + 32);
		int pos = 0;
		int start;
		while ((start = pTemplate.indexOf("${", pos)) >= 0) {
			final int end = pTemplate.indexOf('}', start + 2);
			if (end < 0) {
				throw new ReplacementException("unclosed variable at " + start + " in '" + pTemplate + "'");
			}
			final String name = pTemplate.substring(start + 2, end);
			String value = lookup(name);
			if (value == null) {
				if (!replaceMissingVariablesWithEmpty) {
					throw new ReplacementException("unknown variable '" + name + "' in '" + pTemplate + "'");
				}
				value = "";
			}
			sb.append(pTemplate, pos, start).append(value);
			pos = end + 1;
		}
		return sb.append(pTemplate, pos, pTemplate.length()).toString();
	}

	/**
	 * @param pName the name of a variable.
	 * @return its value or <code>null</code> if found nowhere.
	 */
	private String lookup(String pName) {
		if (!backWithSystemProperties) {
			return variables.get(pName);
		}
		final String first = checkSystemPropertiesFirst ? System.getProperty(pName) : variables.get(pName);
		if (first != null) {
			return first;
		}
		return checkSystemPropertiesFirst ? variables.get(pName) : System.getProperty(pName);
	}
}
