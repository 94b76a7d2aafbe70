package app.cache;

// SKELETON: compiles only; its issue gives it its behaviour.
public class DelayedRunnable implements Runnable {
    public final int code;
    public final Object owner;

    public DelayedRunnable(int code, Object owner) {
        this.code = code;
        this.owner = owner;
    }

    @Override
    public void run() {
    }
}
