/*
 * Runtime annotation placed on a type to list, per OS/architecture pair, the native libraries to
 * load. Each Plataform's os and arch are regexes, and each Library names one library and says
 * whether to load it.
 */
package cyvofen.tupiloader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NativeClass
{
  Plataform[] value() default {};
  
  public @interface Plataform
  {
    /**
     * The default ".*" matches any platform key, so an entry that leaves os and arch unset applies
     * everywhere.
     */
    String arch() default ".*";
    
    String os() default ".*";
    
    NativeClass.Library[] libraries() default {};
  }
  
  public @interface Library
  {
    public String name() default "Unknown library";
    
    public String lib() default   "";//System.loadLibrary lib name
    
    String resource() default "";
    
    boolean loadLibrary() default true;
    
    boolean copyToTemp() default false;
  }
}
