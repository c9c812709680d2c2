// Stand-in for the zhou.tools.fileselector library (not on Maven Central): only the members the app calls.
package zhou.tools.fileselector.utils;

public class FileUtils {

    /** The last segment of a path or URL (text after the last '/'). */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
