// Stand-in for android.support.v4.app.Fragment (support library is not served):
// an empty placeholder that Glide 3.7.0 needs to compile and run.
package android.support.v4.app;

public class Fragment {
}
