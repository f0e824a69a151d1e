/*
 * A linear scan for a value in an int array. An empty array gives false.
 */
package util;

public final class IntArrays {

    public static boolean contains(int[] array, int value) {
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }
}
