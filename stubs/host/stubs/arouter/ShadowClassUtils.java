// Stands in for ARouter's dex scan (ClassUtils.getFileNameByPackageName) under Robolectric: the generated route classes
// of a package are listed from the class path (class folders and jars) instead of the APK's dex files.
package stubs.arouter;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;

@Implements(ClassUtils.class)
public class ShadowClassUtils {

    /**
     * Only classes directly in the package are listed; ARouter's own scan keeps every class whose
     * name starts with the package name, so it includes subpackages.
     */
    @Implementation
    protected static Set<String> getFileNameByPackageName(Context context, String packageName) throws Exception {
        Set<String> names = new HashSet<>();
        String dir = packageName.replace('.', '/');
        Enumeration<URL> urls = ShadowClassUtils.class.getClassLoader().getResources(dir);
        while (urls.hasMoreElements()) {
            URL u = urls.nextElement();
            if ("file".equals(u.getProtocol())) {
                String[] files = new File(u.toURI()).list();
                if (files != null) for (String f : files) if (f.endsWith(".class")) names.add(packageName + "." + f.substring(0, f.length() - 6));
            } else if ("jar".equals(u.getProtocol())) {
                Enumeration<JarEntry> e = ((JarURLConnection) u.openConnection()).getJarFile().entries();
                while (e.hasMoreElements()) {
                    String n = e.nextElement().getName();
                    if (n.startsWith(dir + "/") && n.endsWith(".class") && n.indexOf('/', dir.length() + 1) < 0)
                        names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                }
            }
        }
        return names;
    }
}
