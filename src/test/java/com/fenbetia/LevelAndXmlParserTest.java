package com.fenbetia;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.Test;

/** LevelChecker reads the allowed level from its config file. */
public class LevelAndXmlParserTest {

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
            writer.write("DEBUG\n");
            writer.close();
            setLevelState("cacheFile", file);
            setLevelState("cacheFileTime", 0L);
            setLevelState("callCount", 0);
            assertTrue(LevelChecker.isAllowed(Level.DEBUG));
        } finally {
            setLevelState("cacheFile", null);
            setLevelState("cacheFileTime", 0L);
            setLevelState("currentLevel", null);
            file.delete();
        }
    }
}
