/*
 * Checks how Resource merges settings. Settings come from the bundled settings, a settings file
 * named by "-SettingFile" and "-Key=value" or "-Key:value" options, and the options win. A further
 * case checks how Settings keeps comments and key order when it loads twice and then saves.
 * Another checks how labels lose their mnemonic mark and how missing keys become readable text.
 */
package taltafen.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

public class ResourceTest {

    @Test
    public void bundledSettingsAreReadAndOptionsOverrideThem() {
        // Options accept "=" or ":" as separator, and a bare flag such as -ShowNotFound reads as
        // true. The argument "word" has no dash and yields no setting. Building the Resource also
        // leaves the default locale as English.
        Resource resource = new Resource(new String[] { "-TranslateTo=4", "-SearchSeparator: ", "-ShowNotFound", "word" });
        assertEquals("vocabulary.txt", resource.getString("StartingFile"));
        assertEquals(Locale.ENGLISH, Locale.getDefault());
        assertEquals(0, resource.getInt("SearchFrom"));
        assertEquals(4, resource.getInt("TranslateTo"));
        assertEquals(" ", resource.getString("SearchSeparator"));
        assertTrue(resource.isTrue("ShowNotFound"));
        assertFalse(resource.isTrue("AdvancedSearch"));
        assertEquals("", resource.getString("word"));
    }

    @Test
    public void aSettingFileArgumentReplacesTheBundledSettings() throws Exception {
        // TranslateTo comes back empty, so a settings file replaces the bundled values instead of
        // being merged with them. The -SearchFrom option still overrides it.
        File file = File.createTempFile("settings", ".ini");
        Files.write(file.toPath(), "# mine\nSettingFile=Mine\nStartingFile=mine.txt\n".getBytes());
        Resource resource = new Resource(new String[] { "-SettingFile:" + file.getPath(), "-SearchFrom=2" });
        assertEquals("mine.txt", resource.getString("StartingFile"));
        assertEquals("", resource.getString("TranslateTo"));
        assertEquals(2, resource.getInt("SearchFrom"));
    }

    @Test
    public void settingsSetAfterASecondLoadAreSavedWithoutDetails() throws Exception {
        // The expected output keeps only the comment from the last load. Key b, which came from
        // that load, is written first, and a, which only an earlier load held, is appended after
        // it.
        Settings settings = new Settings();
        settings.load(new ByteArrayInputStream("a=1\n".getBytes()));
        settings.load(new ByteArrayInputStream("# second\nb=2\n".getBytes()));
        settings.setSetting("a", "3");
        settings.setSetting("b", "4");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        settings.save(out, null);
        assertEquals("# second\nb=4\na=3\n", out.toString());
    }

    @Test
    public void labelsDropTheirMnemonicMarkAndMissingKeysAreSpelledOut() {
        // The key "search.Search" keeps its mnemonic 'S'. A missing key is spelled out from its
        // own text, with underscores becoming spaces and the camel-case part after the dot split
        // into words, and its mnemonic is a space.
        Resource resource = new Resource();
        assertEquals("Search", resource.getLabel("search.Search"));
        assertEquals('S', resource.getMnemonic("search.Search"));
        assertEquals("Sorry, this version has expired.", resource.getLabel("Sorry,_this_version_has_expired."));
        assertEquals("open File", resource.getLabel("Menu.openFile"));
        assertEquals(' ', resource.getMnemonic("Menu.openFile"));
    }
}
