/*
 * Reads and writes UTF-8 text files under the parent directory of the running code's source
 * location. APP_DIR is fixed once in the static block; loadFile resolves a name against it,
 * rejects names whose canonical path leaves it and hands the stream to loadFromStream, while
 * writeFile writes under the same prefix.
 */
package net.talbenix.glui.system.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.security.ProtectionDomain;

/**
 * A utility that simplifies loading/writing files.
 *
 */
public class FileUtils {
    public static final String APP_DIR;
    
    // gets game dir.
    static {
        ProtectionDomain pd = new FileUtils().getClass().getProtectionDomain();
        CodeSource cs = pd.getCodeSource();
        URL location = cs.getLocation();
        String tmp;
        try {
            URI uri = location.toURI();
            Path path = Paths.get(uri);
            // The trailing separator lets callers append a bare file name; a location that cannot
            // become a URI falls back to the current directory.
            tmp = path.getParent().toString() + File.separatorChar;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            tmp = "." + File.separatorChar;
        }
        APP_DIR = tmp;
    }

    public static String loadFromStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));) {
            String line;
            // Each line gets '\n' appended, so CRLF input comes back as LF and non-empty text
            // always ends in a newline; an I/O error returns whatever was read so far.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }
    
    public static String loadFile(String name) throws FileNotFoundException {
        File file = new File(APP_DIR + name);
        try {
            // A name such as "../x" resolves outside APP_DIR and is rejected; errors resolving the
            // canonical path also surface as FileNotFoundException.
            if (!file.getCanonicalPath().startsWith(APP_DIR)) {
                throw new FileNotFoundException("\"" + name + "\" is not a child of the game dir.");
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getLocalizedMessage());
        }
        return loadFromStream(new FileInputStream(file));
    }
    
    public static void writeFile(String name, String str) {
        
        File file = new File(APP_DIR + name);
        // Overwrites any existing file; every failure is printed and swallowed, so callers cannot
        // detect it.
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));) {
            bw.write(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
