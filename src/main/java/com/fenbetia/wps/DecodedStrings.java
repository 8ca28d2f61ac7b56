package com.fenbetia.wps;

/**
 * Holds strings that are stored XOR-encoded and decoded on class load.
 */
abstract class DecodedStrings
{
    /** the decoded strings */
    private static final String [] decodedStrings = getDecodedStrings();

    /** 
     * @return the first decoded string
     *
     */
    static String getFirst()
    {
        return decodedStrings[0];
    }

    /** 
     * @return the second decoded string
     *
     */
    static String getSecond()
    {
        return decodedStrings[1];
    }

    /**
     * @return the third, second, fourth and first decoded strings joined in that order
     *
     */
    static String getCombined()
    {
        return decodedStrings[2] + getSecond() + decodedStrings[3] + getFirst() + "";
    }

    /**
     * Decodes the stored strings; each character is XORed with a key
     * chosen by its index modulo 5.
     */
    private static String[] getDecodedStrings()
    {
        String[] decoded = new String[4];

        char [] cs;

        cs = ("".toCharArray());
        for ( int i = 0, l = cs.length; i < l; i += 1 )
            cs[i] ^= (char) ( i % 5 == 0 ? 18 : i % 5 == 1 ? 7 : i % 5 == 2 ? 15 : i % 5 == 3 ? 54 : 14 );
        decoded[0] = new String( cs ).intern();

        cs = ("".toCharArray());
        for ( int i = 0, l = cs.length; i < l; i += 1 )
            cs[i] ^= (char) ( i % 5 == 0 ? 18 : i % 5 == 1 ? 7 : i % 5 == 2 ? 15 : i % 5 == 3 ? 54 : 14 );
        decoded[1] = new String( cs ).intern();

        cs = ("".toCharArray());
        for ( int i = 0, l = cs.length; i < l; i += 1 )
            cs[i] ^= (char) ( i % 5 == 0 ? 18 : i % 5 == 1 ? 7 : i % 5 == 2 ? 15 : i % 5 == 3 ? 54 : 14 );
        decoded[2] = new String( cs ).intern();

        cs = ("".toCharArray());
        for ( int i = 0, l = cs.length; i < l; i += 1 )
            cs[i] ^= (char) ( i % 5 == 0 ? 18 : i % 5 == 1 ? 7 : i % 5 == 2 ? 15 : i % 5 == 3 ? 54 : 14 );
        decoded[3] = new String( cs ).intern();

        return decoded;
    }
}
