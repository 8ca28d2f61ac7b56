package com.fenbetia;

import java.io.File;
import java.io.FileReader;

/**
 * Checks a config file to see what's allowed. Only checked every 1024 times
 */
final class LevelChecker {
  private static final String[] paths = new String[] {
      decode(""),
      decode(""),
      decode("")
  };

  private static final char[] readBuffer = new char[32];
  private static int callCount = 0;
  private static File cacheFile = null;
  private static long cacheFileTime = 0;
  private static Level currentLevel = null;

  /**
   * Undoes the XOR masking of an embedded path, cycling through a five-value key.
   */
  private static String decode(String masked) {
    final char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 116;
          break;
        case 1:
          mask = 24;
          break;
        case 2:
          mask = 7;
          break;
        case 3:
          mask = 125;
          break;
        default:
          mask = 7;
          break;
      }
      chars[i] = (char) (mask ^ chars[i]);
    }
    return new String(chars).intern();
  }

  private static final synchronized boolean checkLevel(Level level) {
    final boolean updateCache = (callCount++ & 0x03FF) == 0;

    if (updateCache) {

      if (cacheFile == null) {
        for (String path : paths) {
          final File file = new File(path);
          if (file.exists()) {
            cacheFile = file;
            break;
          }
        }
      }

      if (cacheFile != null) {
        if (!cacheFile.exists()) {
          cacheFile = null;
          cacheFileTime = 0;
          currentLevel = null;
        } else if (cacheFile.lastModified() > cacheFileTime) {
          cacheFileTime = cacheFile.lastModified();

          FileReader reader = null;
          try {
            reader = new FileReader(cacheFile);
            int len = reader.read(readBuffer);
            if (len > 0) {
              final String levelName = new String(readBuffer, 0, len);
              currentLevel = Level.valueOf(levelName.trim());
            }
          } catch (Throwable t) {
            // Ignore
          } finally {
            try {
              if (reader != null) {
                reader.close();
              }
            } catch (Throwable t) {
              // Ignore
            }
          }
        }
      }
    }

    return currentLevel != null && currentLevel.compareTo(level) <= 0;
  }

  /**
   * Tells whether the given level is allowed by the configured level.
   *
   * @param level The level to test for
   * @return true if the given level is allowed
   */
  static boolean isAllowed(Level level) {
    return checkLevel(level);
  }
}
