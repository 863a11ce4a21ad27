/*
 * Keeps one process-wide registry of plugin instances, their classes and a name-to-class map, all
 * static. loadPlugin creates an instance through the no-argument constructor and registers it only
 * when its name is new. loadDir feeds jar files from a directory into it. The query methods copy
 * the lists under their locks and return null instead of an empty array. Plugins append
 * name/message pairs to a separate error list that callers read and clear.
 */
package gallalix.util.plugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.LinkedList;

public final class PluginManager {
    
    /**
     * Counts successful registrations only. It is written inside the class-level lock and is
     * volatile so getCounter sees the latest value.
     */
    private static volatile int counter=0;
    // alternating entries: plugin name, then its error message
    private static LinkedList errorlist=new LinkedList();
    /**
     * plugins and pluginscl grow together in load order, so index i in one matches index i in the
     * other.
     */
    private static LinkedList plugins=new LinkedList();
    private static LinkedList pluginscl=new LinkedList();
    private static HashMap pluginname=new HashMap();
    
    private PluginManager() {
        
    }
    
    static void setPluginError(Plugin plugin, String mess) {
        synchronized(errorlist) {
            if(plugin.getName()!=null) {
                errorlist.add(plugin.getName());
                errorlist.add(mess);
            }
        }
    }
    
    public static int getCounter() {
        return counter;
    }
    
    /**
     * Locks the class first, then pluginname, plugins and pluginscl in that order. A second class
     * that reports an already-registered name is dropped silently, leaving the counter unchanged.
     */
    public static synchronized void loadPlugin(Class cl) throws PluginManagerException {
        synchronized(pluginname) {
            synchronized(plugins) {
                synchronized(pluginscl) {
                        Plugin p=null;
                        try {
                            p=(Plugin)cl.newInstance();
                        }
                        catch(Exception e) {
                            throw new PluginManagerException("can't create class instance: "+e.getMessage());
                        }
                        if(p.getName()==null)
                            throw new PluginManagerException("bad plugin- can't read plugin name");
                        // contains re-acquires the pluginname monitor already held here, which is
                        // allowed because Java monitors are reentrant.
                        if(!contains(p.getName())) {
                            pluginname.put(p.getName(),cl);
                            plugins.add(p);
                            pluginscl.add(cl);
                            counter++;
                        }
                }
            }
        }
    }
    
    public static void loadPlugin(String name) throws ClassNotFoundException, PluginManagerException {
        Class cl=Class.forName(name);
        loadPlugin(cl);
    }
    
    public static void clearErrorList() {
        synchronized(errorlist) {
            errorlist.clear();
        }
    }
    
    /**
     * Entries alternate between name and message, so a non-null result always has an even length.
     */
    public static String[] getErrorMessages() {
        synchronized(errorlist) {
            String[] temp=new String[0];
            temp=(String[])errorlist.toArray(temp);
            if(temp.length==0)
                return null;
            return temp;
        }
    }
    
    public static boolean contains(Class cl) {
        synchronized(pluginscl) {
            return pluginscl.contains(cl);
        }
    }
    
    public static boolean contains(String name) {
        synchronized(pluginname) {
            return pluginname.containsKey(name);
        }
    }
    
    public static Plugin[] getPlugins() {
        synchronized(plugins) {
            Plugin[] plug=new Plugin[0];
            plug=(Plugin[])plugins.toArray(plug);
            if(plug.length==0) return null;
            return plug;
        }
    }
    
    public static Class[] getPluginClasses() {
        synchronized(pluginscl) {
            Class[] cl=new Class[0];
            cl=(Class[])pluginscl.toArray(cl);
            if(cl.length==0) return null;
            return cl;
        }
    }
    
    /**
     * Filters a snapshot from getPlugins, so the lock is not held while filtering. The result is
     * null both when nothing is registered and when nothing matches the given type.
     */
    public static Plugin[] getPlugins(Class cl) {
        Plugin[] plug=PluginManager.getPlugins();
        if(plug!=null) {
            LinkedList list=new LinkedList();
            for(int c=0;c<plug.length;c++)
                if(cl.isAssignableFrom(plug[c].getClass()))
                    list.add(plug[c]);
            plug=new Plugin[0];
            plug=(Plugin[])list.toArray(plug);
            if(plug.length==0) return null;
            return plug;
        }
        return null;
    }
    
    public static Class[] getPluginClasses(Class cl) {
        Class[] cls=PluginManager.getPluginClasses();
        if(cls!=null) {
            LinkedList list=new LinkedList();
            for(int c=0;c<cls.length;c++)
                if(cl.isAssignableFrom(cls[c]))
                    list.add(cls[c]);
            cls=new Class[0];
            cls=(Class[])list.toArray(cls);
            if(cls.length==0) return null;
            return cls;
        }
        return null;
    }
    
    public static Plugin[] getPlugins(String name) throws ClassNotFoundException {
        Class cl=Class.forName(name);
        return getPlugins(cl);
    }
    
    public static Class[] getPluginClasses(String name) throws ClassNotFoundException {
        Class cl=Class.forName(name);
        return getPluginClasses(cl);
    }
    
    /**
     * Linear search in load order. Names are unique because loadPlugin rejects duplicates, so at
     * most one plugin can match.
     */
    public static Plugin getPluginbyName(String name) {
        Plugin[] plug=PluginManager.getPlugins();
        if(plug!=null) {
            for(int c=0;c<plug.length;c++)
                if(plug[c].getName().equals(name))
                    return plug[c];
            return null;
        }
        return null;
    }
    
    public static Class getPluginClassbyName(String name) {
        synchronized(pluginname) {
            return (Class)pluginname.get(name);
        }
    }
    
    /**
     * listFiles returns null when dir is not a readable directory, and then nothing is loaded and
     * no error is raised.
     */
    public static void loadDir(File dir) throws PluginManagerException {
        try {
            File[] files=dir.listFiles(new JARFilter());
            if(files!=null) {
                URL[] urls=new URL[files.length];
                for(int c=0;c<files.length;c++)
                    urls[c]=files[c].toURL();
                // A single loader spans every jar, so a class in one jar can resolve classes from
                // the others.
                URLClassLoader loader=new URLClassLoader(urls);
                // each jar is expected to hold a plugin class named like the jar file without its extension
                for(int c=0;c<files.length;c++)
                	try {
                		String name=files[c].getName();
                		// Removes ".jar", so "a.b.Main.jar" becomes the class name "a.b.Main". Any
                		// failure to load or register one jar is swallowed, and the loop continues
                		// with the next.
                		name=name.substring(0,name.length()-4);
                		loadPlugin(loader.loadClass(name));
                	} catch(Exception e) {}
            }
        }
        catch(MalformedURLException e) {
            // toURL runs for every file before any class is loaded, so this failure leaves nothing
            // from the directory registered.
            throw new PluginManagerException("wrong path");
        }
    }
}
