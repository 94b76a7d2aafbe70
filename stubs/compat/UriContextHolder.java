// Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves; see README.md.
package compat;

/** Tray's TrayUri: the context and the provider's base uri (a Uri). */
public class UriContextHolder {
    public Object context;
    public Object baseUri;
}
