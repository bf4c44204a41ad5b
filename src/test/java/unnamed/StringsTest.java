/*
 * Checks the UI string tables: a German lookup, localized language names, unknown keys returned
 * unchanged, and placeholder filling by Strings.format.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class StringsTest {

	@After
	public void backToEnglish() {
		// The chosen language is static, so resetting to the first listed one keeps each test's
		// choice from reaching later tests.
		Strings.setLanguage(Strings.languages()[0]);
	}

	@Test
	public void germanTableIsReadAndAnUnknownKeyComesBackAsItself() {
		Strings.setLanguage(new Language("de"));
		assertEquals("Beenden", Strings.get("shdd.exit"));
		assertEquals("Englisch", new Language("en").localizedName());
		assertEquals("no.such.key", Strings.get("no.such.key"));
	}

	@Test
	public void englishHasNoLanguageNamesSoTheEnglishNameIsShown() {
		Strings.setLanguage(new Language("en"));
		assertEquals("German", new Language("de").localizedName());
	}

	@Test
	public void formatFillsEveryPlaceholderAndLeavesInsertedTextAlone() {
		assertEquals("a b a", Strings.format("{0} b {0}", new String[] { "a" }));
		// Inserted text is not scanned again, so its own {0} stays.
		assertEquals("x{0}", Strings.format("{0}", new String[] { "x{0}" }));
	}
}
