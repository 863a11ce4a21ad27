/*
 * Supplies the media plugin list by collecting the plugins registered with PluginManager under the
 * MediaPlugin name, appending a built-in DefaultMediaPlugin at the end, and caching the array.
 * getPlugins rebuilds the cache only when PluginManager's counter differs from the stored one, and
 * the priority query filters that cached array.
 */
package gallalix.media;

import gallalix.media.loader.MediaPlugin;
import gallalix.media.loader.MediaPluginLoader;
import gallalix.util.plugin.Plugin;
import gallalix.util.plugin.PluginManager;
import gallalix.util.plugin.PluginManagerException;

import java.io.File;
import java.io.IOException;
import java.net.URL;

class DefaultMediaPluginLoader extends MediaPluginLoader
{
/**
 * Counter value seen when the cache was last built; a mismatch in getPlugins triggers a reload.
 */
private int counter=PluginManager.getCounter();
private MediaPlugin[] plugins;
private DefaultMediaPlugin dplugin;

private synchronized void load()
{
try
{
	Plugin[] temp=PluginManager.getPlugins("gallalix.media.loader.MediaPlugin");
	if(temp!=null)
	{
		plugins=new MediaPlugin[temp.length+1];
		for(int i=0;i<temp.length;i++)plugins[i]=(MediaPlugin)temp[i];
		// the built-in plugin always comes last
		plugins[temp.length]=dplugin;
	}
	else
	{
		plugins=new MediaPlugin[1];
		plugins[0]=dplugin;
	}
}
catch(Exception e){}
}

public DefaultMediaPluginLoader()
{
try{dplugin=new DefaultMediaPlugin();}
catch(Exception e){}

load();
}


public void loadPlugin(URL lurl)
throws IOException
{
try
{
	PluginManager.loadDir(new File(lurl.getPath()));
}
catch(PluginManagerException e)
{throw new IOException(e.getMessage());}
}

public synchronized MediaPlugin[] getPlugins()
{
if(PluginManager.getCounter()!=counter)
{
	counter=PluginManager.getCounter();
	load();
}
return plugins;
}

/**
 * Counts the matches first to size the result exactly, then copies them in list order, so the
 * built-in plugin stays last within its priority.
 */
public MediaPlugin[] getPlugins(int priority,int type)
{
int c=0;
MediaPlugin[] temp=getPlugins();
for(int i=0;i<temp.length;i++)if(temp[i].getPriority(type)==priority)c++;
MediaPlugin[] temp1=new MediaPlugin[c];
c=0;
for(int i=0;i<temp.length;i++)if(temp[i].getPriority(type)==priority)
	{temp1[c]=temp[i];c++;}

return temp1;
}


}
