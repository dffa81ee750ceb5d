// Stand-in for the support library's android.support.v4.app.Fragment, which arouter-compiler 1.5.2
// looks up by name while processing @Route (Jetifier would rename it to androidx in a Gradle build).
// Only the annotation processor sees it; no app code uses it.
package android.support.v4.app;

public class Fragment {
}
