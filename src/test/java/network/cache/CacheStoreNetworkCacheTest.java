/*
 * Checks that CacheStore.saveToCache copies a stream byte for byte into a temp file under
 * lottie_network_cache in the app cache dir, with the file name derived from the URL and the file
 * type.
 */
package network.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import cache.CacheDirProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreNetworkCacheTest {

    @Test
    public void saveToCacheWritesTheStreamIntoTheTempFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CacheDirProvider provider = new CacheDirProvider();
        // CacheDirProvider gets its context through this field, so it is set before the store is
        // built.
        provider.context = app;
        CacheStore store = new CacheStore(0, provider);
        byte[] data = new byte[3000];
        // The (byte) cast wraps every 256 values, so the 3000 bytes cycle through every byte value
        // rather than repeating one.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;

        File file = store.saveToCache("https://example.com/anim-1.json", new ByteArrayInputStream(data), FileType.JSON);

        assertEquals(new File(new File(app.getCacheDir(), "lottie_network_cache"),
                "lottie_cache_httpsexamplecomanim1json.temp.json"), file);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }
}
