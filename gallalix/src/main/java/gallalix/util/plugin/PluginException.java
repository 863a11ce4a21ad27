/*
 * Exception type for plugin failures, with or without a message, built on UTILException.
 */
package gallalix.util.plugin;

import gallalix.util.UTILException;

public class PluginException extends UTILException {
    
    public PluginException() {
        
    }
    
    public PluginException(String mess) {
        super(mess);
    }
}
