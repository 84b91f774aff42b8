/*
 * Maps the JVM's os.name and os.arch to platform keys, then loads the native libraries that a
 * class's NativeClass annotation declares for the matching platforms. Two properties resources
 * fill the key-to-regex maps once, during class initialisation. setDirectory and setLoad change
 * static state that loadLibraries reads, so they must be called before it.
 */
package cyvofen.tupiloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class NativeLoader
{	
	/**
	 * Empty means load by library name through System.loadLibrary. Non-empty means load the
	 * absolute file directory + "/" + mapped name. Null skips every load.
	 */
	private static String directory = "";
	private static boolean load = true;
	
	public static void setDirectory(String dir){
		directory = dir;
	}
	
	public static void setLoad(boolean value){
		load = value;
	}
	
	public static void getDir(){
		System.out.print(directory);
	}
	
  /**
   * Keys are platform names and values are sets of lowercase-matching regexes. TreeMap iterates
   * keys in sorted order, so the first key with a matching regex wins.
   */
  static Map<String, Set<String>> os = new TreeMap<>();
  static Map<String, Set<String>> arch = new TreeMap<>();
  
  static
  {
    readList(os, NativeLoader.class.getResourceAsStream("OS_list"));
    readList(arch, NativeLoader.class.getResourceAsStream("ARCH_list"));
  }
  
  private static void readList(Map<String, Set<String>> map, InputStream in)
  {
    // If the resource is missing, in is null and p.load throws. The exception is swallowed, so the
    // map simply stays empty.
    try (in)
    {
      Properties p = new Properties();
      p.load(in);
      for (Map.Entry<Object, Object> entry : p.entrySet())
      {
        String key = entry.getKey().toString();
        // A value of "linux.*; ;.*nix" becomes {".*nix", "linux.*"}: blank pieces are dropped, and
        // a repeated key merges into its existing set.
        String[] values = entry.getValue().toString().split(";");
        Set<String> list = map.get(key);
        if (list == null)
        {
          list = new TreeSet<>();
          map.put(key, list);
        }
        for (String s : values)
        {
          s = s.trim();
          if (s.length() > 0) {
            list.add(s);
          }
        }
      }
    }
    catch (Exception ignored) {}
  }
  
  private static String find(String value, Map<String, Set<String>> map)
  {
    // String.matches must match the whole lowercased value, so "Linux" matches "linux.*" but not
    // "linux". An invalid regex throws, and the method then returns null.
    value = value.toLowerCase();
    try
    {
      for (Map.Entry<String, Set<String>> entry : map.entrySet()) {
        for (String s : entry.getValue()) {
          if (value.matches(s)) {
            return entry.getKey();
          }
        }
      }
    }
    catch (Exception ignored) {}
    return null;
  }
  
  public static String getCurrentArch()
  {
    return find(System.getProperty("os.arch"), arch);
  }
  
  public static String getCurrentOS()
  {
    return find(System.getProperty("os.name"), os);
  }
  
  public static File loadLibraries(Class<?> clazz)
  {
	  if(!load) return null;
	  
    // Discards log output unless debugging is enabled
    PrintStream log = new PrintStream(new OutputStream()
    {
      public void write(int b)
        throws IOException
      {
      }
    });
    // Only the log stream is muted. The println of l.lib() below always reaches System.out.
    if (Boolean.parseBoolean(System.getenv("DEBUG_NATIVE_LIBRARY_LOADING"))) {
      log = System.out;
    }
    String arch = getCurrentArch();
    String os = getCurrentOS();
    // With no match, the key is "", which still matches the default ".*" but not a specific
    // pattern.
    if (arch == null) {
      arch = "";
    }
    if (os == null) {
      os = "";
    }
    NativeClass c = clazz.getAnnotation(NativeClass.class);
    // Every matching Plataform is processed, not just the first. Its regexes are applied to the
    // resolved keys, not to the raw system properties.
    for (NativeClass.Plataform p : c.value()) {
      if ((arch.matches(p.arch())) && 
        (os.matches(p.os())))
      {
        log.println("Carregando Arquitetura " + p.os() + "/" + p.arch());
        for (final NativeClass.Library l : p.libraries())
        {
          log.println("\tCarregando Biblioteca " + l.name());
          System.out.println("\tCarregando Biblioteca " + l.lib());
          // Libraries with loadLibrary false or an empty lib are skipped.
          if (l.loadLibrary() && (directory != null) && (l.lib().length() > 0)) {
            try
            {
              AccessController.doPrivileged(new PrivilegedAction<Void>()
              {
                public Void run()
                {
                  try
                  {
                	  if(!"".equals(directory)){
                		  try{
                			  // mapLibraryName adds the platform prefix and suffix, for example
                			  // "foo" to "libfoo.so" on Linux.
                			  System.load(directory + "/" + System.mapLibraryName(l.lib()));
                		  }catch(UnsatisfiedLinkError e){
                			  System.out.println(e.getMessage());                	  
                		  }                	  
            		  }else{
            			  // An UnsatisfiedLinkError here is an Error, not an Exception, so neither
            			  // catch handles it and it propagates to the caller.
            			  System.loadLibrary(l.lib());
            		  }
                  }
                  catch (Exception e)
                  {
                    System.out.println("Unable to load " + l.lib());
                  }
                  return null;
                }
              });
            }
            catch (Exception e)
            {
              System.out.println("Unable to load " + l.lib());
            }
          }
        }
      }
    }
    return new File(directory);
  }
}
