/*
 * Accepts only file names longer than four characters whose last three characters are exactly
 * lowercase "jar".
 */
package gallalix.util.plugin;

import java.io.File;
import java.io.FilenameFilter;

class JARFilter implements FilenameFilter {

    public boolean accept(File dir, String name) {
        if(name.length()>4)
           return name.substring(name.length()-3,name.length()).equals("jar");
        return false;
    }
    
}
