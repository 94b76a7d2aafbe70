/*
 * loadComponents keeps each Bundle key whose value equals the androidx_startup string, loads it as
 * a class, and passes every collected class to initComponent. initComponent builds a component's
 * dependencies first, depth first, and stores each create() result in instances, so a class
 * reached from several paths is created only once. exclusions holds the classes still being built
 * along the current chain, and meeting one of them again is treated as a cycle. componentClasses
 * and instances live in the singleton and persist across loadComponents calls.
 */
package app.startup;

import com.tordetia.Invoicecreator.R;

import androidx.startup.StartupException;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Singleton that builds each androidx.startup.Initializer class named in a Bundle and caches one created
 * object per class.
 */
public final class Initializer {
    /**
     * Volatile, so the unlocked check in getInstance never sees a partly built object.
     */
    public static volatile Initializer instance;
    public static final Object lock = new Object();

    public final Context context;
    public final HashSet componentClasses;
    public final HashMap instances;

    public Initializer(Context application) {
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold on to a shorter-lived context.
        this.context = application.getApplicationContext();
        componentClasses = new HashSet();
        instances = new HashMap();
    }

    public static Initializer getInstance(Context context) {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Only the first caller's context is used; contexts passed later are ignored.
                    instance = new Initializer(context);
                }
            }
        }

        return instance;
    }

    public final void loadComponents(Bundle bundle) {
        String providerName = context.getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                // One set is shared by every component in this load; each class is removed again
                // once it has been created.
                final HashSet exclusions = new HashSet();
                for (String key : bundle.keySet()) {
                    if (providerName.equals(bundle.getString(key, null))) {
                        Class component = Class.forName(key);
                        // Classes that do not implement androidx.startup.Initializer are skipped silently, but
                        // an unknown class name ends the load with StartupException.
                        if (androidx.startup.Initializer.class.isAssignableFrom(component)) {
                            componentClasses.add(component);
                        }
                    }
                }
                // Also walks classes collected by earlier loads; those already created simply
                // return their cached object.
                for (Class componentClass : (HashSet<Class>) componentClasses) {
                    initComponent(componentClass, exclusions);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    public final Object initComponent(Class componentClass, HashSet exclusions) {
        try {
            if (androidx.tracing.Trace.isEnabled()) {
                // Named after the class, so dependency builds show up as nested sections.
                Trace.beginSection(componentClass.getSimpleName());
            }
            // If A depends on B and B on A, building A adds A, building B adds B, B then asks for
            // A, A is found here, and the exception is thrown.
            if (exclusions.contains(componentClass)) {
                // From a nested call this reaches the caller wrapped in StartupException by
                // the outer catch.
                throw new IllegalStateException(
                        "Cannot initialize " + componentClass.getName() + ". Cycle detected."
                );
            }

            if (!instances.containsKey(componentClass)) {
                exclusions.add(componentClass);
                Object current;
                try {
                    // Needs a no-argument constructor; failures here, in dependencies() or in
                    // create() are wrapped in StartupException.
                    Constructor ctor = componentClass.getDeclaredConstructor(new Class[0]);
                    androidx.startup.Initializer component = (androidx.startup.Initializer) ctor.newInstance(new Object[0]);
                    List dependencies = component.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            // Dependencies that have already been created are skipped, not
                            // rebuilt.
                            if (!instances.containsKey(dependency)) {
                                initComponent(dependency, exclusions);
                            }
                        }
                    }
                    // create runs only after every dependency is present in instances.
                    current = component.create(context);
                    // Removed only on success; when an exception is thrown the class stays in
                    // exclusions.
                    exclusions.remove(componentClass);
                    instances.put(componentClass, current);
                } catch (Throwable e) {
                    throw new StartupException(e);
                }
                return current;
            } else {
                // Returns the cached object without constructing the class again.
                return instances.get(componentClass);
            }
        } finally {
            Trace.endSection();
        }
    }
}
