/*
 * Holds one shared, fixed int array, ATTRS; any code that reads it by index depends on the order
 * of its entries.
 */
package app.res;

public abstract class AttrIds {
    public static final int[] ATTRS = new int[]{
            16843071,
            16843072,
            2130968720,
            2130968721,
            2130968722,
            2130968724,
            2130968725,
            2130968726,
            2130968865,
            2130968866,
            2130968868,
            2130968869,
            2130968871,
    };
}
