/*
 * Checks two small pieces: LevelChecker, whose private static file, time, counter and level fields
 * are set by reflection so the test controls which config file is read; and XmlParser.getTexts,
 * for an element with no text.
 */
package com.fenbetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** LevelChecker reads the allowed level from its config file; XmlParser.getTexts lists the texts of matching elements. */
public class LevelAndXmlParserTest {

    /**
     * Passing null as the target works because the fields are static.
     */
    private static void setLevelState(String name, Object value) throws Exception {
        final Field field = LevelChecker.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void levelNameEndingInNewlineIsRead() throws Exception {
        final File file = File.createTempFile("level", ".cfg");
        try {
            final FileWriter writer = new FileWriter(file);
            // The trailing newline must not stop "DEBUG" from matching Level.DEBUG.
            writer.write("DEBUG\n");
            writer.close();
            setLevelState("cacheFile", file);
            // Zeroing the time and the counter clears state left by earlier calls.
            setLevelState("cacheFileTime", 0L);
            setLevelState("callCount", 0);
            assertTrue(LevelChecker.isAllowed(Level.DEBUG));
        } finally {
            // Reset afterwards so no other test sees this temporary file or the level read from
            // it.
            setLevelState("cacheFile", null);
            setLevelState("cacheFileTime", 0L);
            setLevelState("currentLevel", null);
            file.delete();
        }
    }

    @Test
    public void emptyElementGivesNullText() throws Exception {
        final XmlParser parser = new XmlParser();
        final byte[] xml = "<r><m>a</m><m/><m>b</m></r>".getBytes(StandardCharsets.UTF_8);
        // The empty <m/> yields null rather than "", and keeps its place between "a" and "b".
        assertArrayEquals(new String[] {"a", null, "b"},
                XmlParser.getTexts(parser.parse(new ByteArrayInputStream(xml)), "m"));
    }
}
