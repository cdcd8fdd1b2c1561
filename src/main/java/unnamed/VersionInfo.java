package unnamed;

/**
 *
 *	A static repository of useful/important version info elements.  Used
 *      from various other classes.
 *
**/
public class VersionInfo {
    
  // product name
  public static String product;
  
  public static String look;
  public static String pack;
  
  public static String extensions = "", baseline;
  public static String version = "2.0";
  public static int serverPort=4667, proxyPort=4668, lightPort=4669;

  static {
    look = "seldavan";
    pack = "seldavan";
    product = "SeldaVan";
    baseline = "The standard for Java Visual Chat";
  }

}
