package com.ro.mapping.base.type;

/**
 * Base of the type tables: a type code holds its main type in the high byte and its sub-index in
 * the low byte.
 */
public class TypeSupport {

    protected static int ST(int mainType, int subIndex) {
        // For example, ST(2, 3) = 0x0203 = 515. A subIndex of 256 or more spills into the main
        // type.
        return mainType << 8 | subIndex;
    }
}
