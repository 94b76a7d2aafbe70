/*
 * Plain holder of a tax's id, name, rate and enabled flag.
 */
package models;

/** One taxes row as the tax list shows it. */
public class TaxModel {
    public int id;
    public String name;
    public double percentage;
    public boolean enabled;
}
