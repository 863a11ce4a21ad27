/*
 * PluginException subtype thrown by PluginManager when registration or directory loading fails.
 */
package gallalix.util.plugin;

public class PluginManagerException extends PluginException {
    
    public PluginManagerException() {
        
    }
    
    public PluginManagerException(String mess) {
        super(mess);
    }
    
}
