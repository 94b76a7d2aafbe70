package compat;

/** Stand-in for Tray's TrayUri: the context and the provider's base uri (a Uri). */
public class UriContextHolder {
    public Object context;
    public Object baseUri;
}
