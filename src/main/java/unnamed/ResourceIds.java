/*
 * Holds fixed int arrays of attribute ids, one array per styleable name, grouped in the nested
 * AttrStyleables class. Nothing here is computed at run time, so the class only supplies constants
 * to code that reads these attributes.
 */
package unnamed;

/**
 * Attribute id arrays of the app's styleable resources.
 */
public final class ResourceIds {

    /**
     * Each array is public static final, which fixes the reference but not the elements, so every
     * reader shares one array and must not write into it.
     */
    public static final class AttrStyleables {
        public static final int[] styleableA = new int[] {
            2130771999, 2130772000, 2130772001, 2130772002, 2130772003
        };
        public static final int[] DashLineView = new int[] {
            2130772037
        };
        public static final int[] ExpressionView = new int[] {
            2130771995, 2130771996, 2130771997, 2130771998
        };
        public static final int[] FlowExpandableListView = new int[] {
            2130772017
        };
        public static final int[] LetterSideView = new int[] {
            2130772038
        };
        public static final int[] styleableF = new int[] {
            2130771979
        };
        /**
         * Ids within each array ascend; this one holds 19 consecutive values from 2130772018 to
         * 2130772036.
         */
        public static final int[] styleableG = new int[] {
            2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023,
            2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031,
            2130772032, 2130772033, 2130772034, 2130772035, 2130772036
        };
        /**
         * This array has ten entries, so valid indexes into it run from 0 to 9.
         */
        public static final int[] ScoreDetailBarView = new int[] {
            2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009,
            2130772010, 2130772011, 2130772012, 2130772013
        };
        public static final int[] ScoreView = new int[] {
            2130772014, 2130772015, 2130772016
        };
        public static final int[] SelfFitImgView = new int[] {
            2130771980
        };
        public static final int[] SlideButtonView = new int[] {
            2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973,
            2130771974, 2130771975, 2130771976, 2130771977
        };
        public static final int[] styleableL = new int[] {
            2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986,
            2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994
        };
        public static final int[] styleableM = new int[] {
            2130771978
        };
    }

    /**
     * Declares no fields or methods.
     */
    public static final class EmptyHolder {
    }
   
}
