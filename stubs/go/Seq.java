// Stand-in for gomobile's go.Seq (the Java half of its Go/Java reference bridge). It loads the
// native library libgojni, here built from gojni.c by the Maven build, and ties each Java proxy's
// lifetime to the reference that the native side keeps for it.
package go;

import java.io.File;
import java.lang.ref.Cleaner;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class Seq {
    static {
        try {
            System.loadLibrary("gojni");
        } catch (UnsatisfiedLinkError e) {
            // A JVM binds a library file to one class loader; a second one (another test
            // sandbox) loads a copy.
            loadCopy(e);
        }
    }

    private static final Cleaner cleaner = Cleaner.create();

    public interface GoObject {
        int incRefnum();
    }

    public interface Proxy extends GoObject {
    }

    public static void touch() {
    }

    /** The native side drops its reference once the proxy is unreachable. */
    public static void trackGoRef(int refnum, GoObject obj) {
        cleaner.register(obj, () -> decGoRef(refnum));
    }

    public static native void incGoRef(int refnum, GoObject obj);

    static native void decGoRef(int refnum);

    private static void loadCopy(UnsatisfiedLinkError cause) {
        for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
            File lib = new File(dir, System.mapLibraryName("gojni"));
            if (!lib.isFile()) continue;
            try {
                File copy = File.createTempFile("gojni", ".so");
                copy.deleteOnExit();
                Files.copy(lib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getPath());
                return;
            } catch (java.io.IOException e) {
                cause.addSuppressed(e);
            }
        }
        throw cause;
    }
}
