/*
 * Tests an Initializer that reads a meta-data Bundle, creates each listed component after its
 * dependencies, and keeps a static singleton. Every Base subclass adds its simple name to the
 * shared static created list when create runs, so the tests read the order of creation from that
 * list. The singleton and the list are both static, so reset clears them before each test.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.StartupException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitializerTest {
    /**
     * Shared by all Base instances across tests; only reset empties it.
     */
    static final List<String> created = new ArrayList<>();

    /**
     * create records and returns the simple class name, so the value stored in instances can be
     * compared as a plain string.
     */
    public static class Base implements androidx.startup.Initializer<String> {
        @Override public String create(Context context) {
            created.add(getClass().getSimpleName());
            return getClass().getSimpleName();
        }
        @Override public List dependencies() { return Collections.emptyList(); }
    }
    public static class Logging extends Base {}
    public static class Database extends Base {
        @Override public List dependencies() { return Collections.singletonList(Logging.class); }
    }
    /**
     * Ping and Pong depend on each other, forming a two-node cycle.
     */
    public static class Ping extends Base {
        @Override public List dependencies() { return Collections.singletonList(Pong.class); }
    }
    public static class Pong extends Base {
        @Override public List dependencies() { return Collections.singletonList(Ping.class); }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Without this, getInstance would return the previous test's object with its instances map
        // already filled.
        Initializer.instance = null;
        created.clear();
    }

    /** Bundle as the manifest's meta-data gives it: class name -> "androidx.startup". */
    private static Bundle metadata(Class... components) {
        Bundle bundle = new Bundle();
        for (Class c : components) bundle.putString(c.getName(), "androidx.startup");
        // An entry whose value is not the marker and whose class does not exist; the tests pass
        // only if such entries are ignored.
        bundle.putString("no.such.Component", "other value");
        return bundle;
    }

    @Test
    public void createsEachComponentOnceAfterItsDependencies() {
        Initializer initializer = Initializer.getInstance(app);
        // Database is listed first, yet Logging must be created before it as its dependency, and
        // only once although it is reached twice.
        initializer.loadComponents(metadata(Database.class, Logging.class));

        assertEquals(Arrays.asList("Logging", "Database"), created);
        assertSame(initializer, Initializer.getInstance(app));
        assertEquals("Database", initializer.instances.get(Database.class));
    }

    @Test
    public void reportsACycle() {
        try {
            Initializer.getInstance(app).loadComponents(metadata(Ping.class));
            fail();
        } catch (StartupException e) {
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            assertTrue(cause.getMessage(), cause.getMessage().endsWith("Ping. Cycle detected."));
        }
        // The cycle is found before any create call runs.
        assertTrue(created.isEmpty());
    }
}
