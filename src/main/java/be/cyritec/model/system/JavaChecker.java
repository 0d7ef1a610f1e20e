/*
 * Refuses to run on a Java platform older than the build's release by throwing an error.
 */
package be.cyritec.model.system;

public final class JavaChecker {

    /** The release the build compiles for, maven.compiler.target in pom.xml. */
    public static final int REQUIRED_RELEASE = 17;

    public static void checkJREVersion() {
        String running = System.getProperty("java.specification.version");
        // Strips a leading "1." so that old-style "1.8" becomes 8, which is below 17 and throws,
        // while "17" stays 17.
        if (Integer.parseInt(running.replaceFirst("^1\\.", "")) < REQUIRED_RELEASE) {
            throw new UnsupportedClassVersionError("This program requires Java " + REQUIRED_RELEASE + " or later, but runs on Java " + running + ".");
        }
    }
}
