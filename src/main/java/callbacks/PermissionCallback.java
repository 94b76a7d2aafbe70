package callbacks;

// SKELETON: compiles only; issue 5 gives it its behaviour.
public class PermissionCallback {
    public Object host;
}
