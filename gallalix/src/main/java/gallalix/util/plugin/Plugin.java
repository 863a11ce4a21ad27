/*
 * Base type for plugins that PluginManager instantiates and registers by name. Subclasses must
 * supply a name, a version and a date. The protected helpers let a plugin extract a native library
 * from its own class loader and report errors into the manager's shared error list.
 */
package gallalix.util.plugin;

import gallalix.util.ApplicationUtil;

import java.awt.Image;
import java.io.InputStream;
import java.util.Calendar;

public abstract class Plugin {
    
    /**
     * Opens the named resource through the given loader, hands the stream to
     * ApplicationUtil.loadNLib and returns the resulting file's absolute path. Any Throwable,
     * including one from a missing resource, becomes a PluginException that keeps only the
     * message.
     */
    protected String loadNativeLib(String name, ClassLoader loader) throws PluginException{
        try (InputStream in=loader.getResourceAsStream(name)) {
            return ApplicationUtil.loadNLib(in,name).getAbsolutePath();
        }
        catch(Throwable e) {
            throw new PluginException(e.getMessage());
        }
    }

    /**
     * Recorded only if getName() is non-null at call time.
     */
    protected void setPluginError(String mess) {
        PluginManager.setPluginError(this,mess);
    }
    
    /**
     * The constructor may throw, and PluginManager.loadPlugin turns any instantiation failure into
     * a PluginManagerException.
     */
    public Plugin() throws PluginException {
    }

    public abstract String getName();
    
    public String getProducer() {
        return null;
    }

    public abstract String getVersion();

    public abstract Calendar getDate();

    public Image getIcon() {
        return null;
    }
}
