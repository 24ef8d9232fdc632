// Stands in for support-v4 Fragment: the framework's own Fragment.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
