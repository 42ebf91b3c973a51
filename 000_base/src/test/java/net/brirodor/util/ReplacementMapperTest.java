/*
 * Fills ${name} placeholders through ReplacementMapper and checks how its switches change the
 * lookup. The switches cover its own variables, system properties as fallback or looked up first,
 * empty text for missing names, and variables derived from a file. The last test loads variables
 * from an XML properties file in the user's home folder and deletes it again.
 */
package net.brirodor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ReplacementMapperTest {
	@Test
	void fillsVariablesAndSystemPropertiesInTheChosenOrder() throws ReplacementException {
		final ReplacementMapper m = new ReplacementMapper();
		m.setVariable("name", "Inbox");
		m.setVariable("java.version", "mine");
		// Only "${" opens a placeholder, so "$ {x}" and a lone "$" stay as written.
		assertEquals("Inbox.idx $ {x} $", m.fill("${name}.idx $ {x} $"));
		// Without backing, a system property name is unknown and filling fails.
		assertThrows(ReplacementException.class, () -> m.fill("${user.name}"), "system properties only when backed");
		m.setBackWithSystemProperties(true);
		// With backing, user.name comes from the system, while java.version still takes the own
		// variable, which is looked up first.
		assertEquals(System.getProperty("user.name") + "/mine", m.fill("${user.name}/${java.version}"));
		m.setCheckSystemPropertiesFirst(true);
		// Looking up system properties first flips that: java.version gives the real value, and
		// name, no system property, still falls to the own variable.
		assertEquals(System.getProperty("java.version") + "/Inbox", m.fill("${java.version}/${name}"));
		// A null value leaves name unresolved, so filling fails again.
		m.setVariable("name", null);
		assertThrows(ReplacementException.class, () -> m.fill("${name}"));
	}

	@Test
	void missingVariablesAndUnclosedPlaceholders() throws ReplacementException {
		final ReplacementMapper m = new ReplacementMapper();
		assertThrows(ReplacementException.class, () -> m.fill("a${b"));
		m.setReplaceMissingVariablesWithEmpty(true);
		// With the switch, both x and the empty name become empty text.
		assertEquals("a-b", m.fill("a${x}-${}b"));
		// An unclosed placeholder still fails; the switch covers missing names only.
		assertThrows(ReplacementException.class, () -> m.fill("${x"));
	}

	@Test
	void fileVariables() throws ReplacementException {
		final ReplacementMapper m = new ReplacementMapper();
		final File file = new File("conf", "geomap.properties");
		// file.dir is the absolute parent folder, file.name the bare name and file.path the
		// absolute path; the relative conf path resolves against the working folder.
		m.setDynamicFileVariables(file);
		assertEquals(file.getAbsoluteFile().getParent() + "|geomap.properties|" + file.getAbsolutePath(), m.fill("${file.dir}|${file.name}|${file.path}"));
	}

	@Test
	void configuredVariablesComeFromTheUsersXmlFile() throws Exception {
		final File file = new File(System.getProperty("user.home"), ".brirodor/ReplacementMapper.xml");
		file.getParentFile().mkdirs();
		// Writes a Java XML properties file, DOCTYPE included, where setupMapper and updateMapper
		// read it; finally deletes it so no later run sees it.
		Files.writeString(file.toPath(), "<?xml version=\"1.0\"?><!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
				+ "<properties><entry key=\"tiles\">/data/tiles</entry></properties>");
		try {
			final ReplacementMapper m = ReplacementMapperConfigXmlHelper.setupMapper();
			ReplacementMapperConfigXmlHelper.updateMapper(m);
			assertEquals("/data/tiles/osm", m.fill("${tiles}/osm"));
		} finally {
			file.delete();
		}
	}
}
