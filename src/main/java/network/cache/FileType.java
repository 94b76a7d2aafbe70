package network.cache;

/**
 * Cache file extensions, each used via `toString` as the suffix in cache file names.
 */
public enum FileType {
    JSON(".json"),
    ZIP(".zip");
    
    public final String extension;

    private FileType(String extension) {
        this.extension = extension;
    }

    @Override
    public final String toString() {
        return this.extension;
    }
}
