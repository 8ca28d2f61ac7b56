package com.fenbetia.wps;

/**
 * Tag of a version: a name, a level and a detail string.
 * <p>
 *  A simple tag keeps its detail as a single free format string; other tags keep a detail that may consist of
 *  space separated tokens.
 */
final class VersionTag {

    private static final String[] messages = {
            "",
            "",
            "",
            "",
    };

    private final String name;
    private final String detail;
    private final boolean simple;
    private final int level;

    private VersionTag(final String name, final int level, final String detail, final boolean simple) {
        this.name = name;
        this.detail = detail;
        this.simple = simple;
        this.level = level;
    }

    /**
     * Create a tag with a free format detail string.
     * @param name a tag's versioning string.
     * @param level a tag's level.
     * @param detail a tag's detail.
     * @return a new VersionTag object.
     */
    static VersionTag createSimple(final String name, final int level, final String detail) {
        return new VersionTag(name, level, detail, true);
    }

    /**
     * Create a tag whose detail is trailed by an extra string.
     * @param name a tag's versioning string.
     * @param level a tag's level.
     * @param detail a tag's detail.
     * @param extra an extra string.
     * @return a new VersionTag object.
     */
    static VersionTag createCompound(final String name, final int level, final String detail, final String extra) {
        return new VersionTag(name, level, detail.trim() + " " + extra, false);
    }

    /**
     * Create a non-simple tag with the given detail.
     * @param name a tag's versioning string.
     * @param level a tag's level.
     * @param detail a tag's detail.
     * @return a new VersionTag object.
     */
    static VersionTag createDetailed(final String name, final int level, final String detail) {
        return new VersionTag(name, level, detail, false);
    }

    /**
     * Accessor method to fetch a name field.
     * @return a content of the name field.
     */
    String getName() {
        return name;
    }

    /**
     * Method to test whether the versioning string of either tag is a prefix of the other one.
     * @param that a source tag of comparison.
     * @return true if the shorter versioning string is a prefix of the longer one
     */
    boolean nameOverlaps(final VersionTag that) {
        return name.length() <= that.name.length() ? that.name.startsWith(name) : name.startsWith(that.name);
    }

    /**
     * Accessor method to fetch a level field.
     * @return a content of the level field.
     */
    int getLevel() {
        return level;
    }

    /**
     * Method to check whether one other tag has a longer name of which this tag's name is a prefix e.g. "9.1" is a
     * strict prefix to "9.1.2" but not to "9.1".
     * @param that a source tag of comparison.
     * @return true if this tag's versioning string is the strict prefix in regards to the other one
     */
    boolean isStrictPrefixOf(final VersionTag that) {
        return name.length() >= that.name.length() ? false : that.name.startsWith(name);
    }

    /**
     * Method to verify whether this tag has a detail field properly defined.
     * @return true if the detail field does not start with the expected prefix.
     */
    boolean hasDetail() {
        if (simple) {
            throw new UnsupportedOperationException(messages[0]);
        } else {
            return !detail.startsWith("");
        }
    }

    /**
     * Accessor method to access a first token of the detail field
     * @return the content of the first word token of a detail field.
     */
    String getPrimaryToken() {
        if (simple) {
            throw new UnsupportedOperationException(messages[0]);
        }

        if (!hasDetail()) {
            throw new UnsupportedOperationException(messages[3]);
        }
        return detail.split(" ")[0];
    }

    /**
     * Accessor method to access a second token of the detail field
     * @return the content of the second word token of a detail field, or the whole detail if there is none.
     */
    String getSecondaryToken() {
        if (simple) {
            throw new UnsupportedOperationException(messages[1]);
        }
        return !hasDetail() ? detail : detail.split(" ")[1];
    }

    /**
     * Accessor method to fetch the detail of a simple tag.
     * @return a string containing a simple detail field.
     */
    String getSimpleDetail() {
        if (!simple) {
            throw new UnsupportedOperationException(messages[2]);
        }
        return detail;
    }

    @Override
    public boolean equals(Object another) {
        if (another == null) {
            return false;
        }

        try {
            VersionTag tag = (VersionTag)another;
            return simple == tag.simple && name.equals(tag.name) && level == tag.level && detail.equals(tag.detail);
        } catch(ClassCastException ex) {
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = simple ? 0 : 1;
        hash = hash + 629;
        hash = hash * 37 + name.hashCode();
        hash = hash * 37 + level;
        hash = hash * 37 + detail.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return name + "" + level;
    }

}
