/*
 * Runs the MIDlet lifecycle: the first startApp shows EncryptedSplashCanvas, which later calls
 * initLoader and then resumeAfterSplash, while later startApp calls only resume the game canvas.
 * startLoader resets the shared static product and redirect fields, builds a GameCanvas and starts
 * run on a new thread. That thread shows two logo screens, runs the game loop, drops its
 * references, may open redirectUrl through the platform, and then ends the MIDlet. Each lifecycle
 * method first compares one of its static guard fields with an entry of
 * EncryptedSplashCanvas.guardValues and does nothing on a mismatch.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CTmidlet extends MIDlet implements Runnable {
    private static CTmidlet instance;
    
    public static int runGuard = 0xE4A;
    public static int spareGuard = 0x3FBC;
    public static int destroyGuard = 0x66AE;
    public static int pauseGuard = 0xAAB;
    public static int stateGuard = 0x4B37;
    public static int exitGuard = 0xA03C;
    static String[] productIds;
    static int[] productTypes;
    static String redirectUrl;

    static String[] buyUris;
    static String[] catUris;

    private static GameCanvas controller;
    public static int startCount = 0;
    private static boolean showSplash = true;
    
    // Default constructor
    public CTmidlet() {
    }
  
    // Called by the system to start the application
    public void startApp() {
        // startCount separates the first start, which shows the splash, from later starts after a
        // pause, which only resume.
        if(startCount == 0){
            EncryptedSplashCanvas splash = new EncryptedSplashCanvas(this); 
            splash.start();
            startCount ++;
        }
        else
            resumeLoader();
    }
      
    // Called by the system to pause the application
    public void pauseApp() {
        // hideNotify goes through GameCanvas.instance, which startLoader has checked is set before
        // any controller can be used.
        if(pauseGuard != EncryptedSplashCanvas.guardValues[11]) return; 
        if(controller==null) return;
        GameCanvas.instance.hideNotify();
    }
    
    // Called by the system to destroy the application
     public void destroyApp(boolean unconditional) {
        if(destroyGuard!=EncryptedSplashCanvas.guardValues[10]) return;
        if(controller==null) return;
        // destroyApp does not call notifyDestroyed itself; it only sets ready on the game canvas,
        // and run ends the MIDlet once the game loop returns.
        GameCanvas.instance.ready=true;
    }
 
     public void run(){
        if(runGuard != EncryptedSplashCanvas.guardValues[8]) return;
        if (showSplash) {
            // Two logo screens, indices 0 and 1, are each held for 2000 ms, so the splash adds
            // about 4 s before the game loop starts.
            for (int i = 0; i < 2; i++) { 
                LogoSplashCanvas splash = new LogoSplashCanvas(i);					 
                Display.getDisplay(this).setCurrent(splash);
                System.gc();
                try { Thread.sleep(2000); } catch (InterruptedException ie) { ie.printStackTrace(); }
            }
        }        
        System.gc();
        // runGameLoop blocks this thread until the game ends; the references are then nulled and
        // gc requested before any redirect is opened.
        controller.runGameLoop();
        controller = null;	 
        System.gc();    
        instance = null;
        System.gc();       
        // open the redirect URL, if one was set
        if (redirectUrl != null) {
            redirectUrl = redirectUrl.trim();
            if (!redirectUrl.toLowerCase().startsWith("http://"))
                redirectUrl = "http://" + redirectUrl;
                try {
                    Thread.sleep(500);                     
                    // A refused or failing platform request is swallowed, so notifyDestroyed is
                    // still reached.
                    platformRequest(redirectUrl);                
                    Thread.sleep(500);                 
                } catch (Exception ex) {                
            }
        }
        notifyDestroyed();
        //quit from application
    }  
    
    /**
     * Returns -1 when no locale can be read; otherwise the index of the first entry equal,
     * ignoring case, to the locale's prefix of the same length, or locales.length when none
     * matches.
     */
    final int detectLocale() {
       if(stateGuard!=EncryptedSplashCanvas.guardValues[12]) return 0;
       String[] locales = { "", "", "", "", "", "" };
       int localeIndex = -1;       
       String locale = null;
       try {
           String forcedLocale = instance.getAppProperty("Force-Locale");
           if (forcedLocale != null && forcedLocale.trim().length() > 0)
               locale = "";
           if (locale == null || locale.trim().length() == 0)
               locale = System.getProperty("microedition.locale"); // normal loc select
       } catch (Exception e) {  } // ignore
       if (locale != null && locale.trim().length() > 0)
           for (localeIndex = 0; localeIndex < locales.length; localeIndex++) {
               if (locales[localeIndex].trim().toUpperCase().equals(locale.trim().substring(0,locales[localeIndex].length()).toUpperCase()))
                   break;
           }
       return localeIndex;
   }
   /**
    * Maps the trimmed, lowercased MG_Impl property to a mode: static gives 1, wapstatic 3, and a
    * missing value 0. Without loaded product ids the result is 0, so loadProductList must run
    * first.
    */
   final int getImplMode() {
      if(stateGuard!=EncryptedSplashCanvas.guardValues[12]) return 0;
       int mode = 0;
       String impl = null;
       if ((impl = getAppProperty("MG_Impl")) != null && impl.length() > 0) {
           impl = impl.trim().toLowerCase();
           if (impl.compareTo("") == 0) mode = 2;
           if (impl.compareTo("static") == 0) mode = 1;
           if (impl.compareTo("wapstatic") == 0) mode = 3;


           if (CTmidlet.productIds == null || CTmidlet.productIds.length == 0) mode = 0;
       }
       return mode;
   }
   /**
    * Splits MG_PRODUCTS on commas and keeps the ids that pass the indexOf test, counting them and
    * collecting each with a trailing comma. Example: A,B with both kept gives the string A,B, with
    * prodCnt 2, which is split back into A and B.
    */
   final void loadProductList() {
      if(pauseGuard!=EncryptedSplashCanvas.guardValues[11]) return;

        
        String accepted = "";
        String productList = getAppProperty("MG_PRODUCTS");

        String[] products = null;
        if (productList != null && !productList.equals("")) {
            int prodCnt = 0;
            while (productList != null) {
                // only ids contained in the accepted list are kept
                if (productList.indexOf(',') != -1) {
                    String product = productList.substring(0, productList.indexOf(','));
                    if ("".indexOf(product) != -1) {
                        prodCnt++;
                        accepted += product + ",";
                    }
                    productList = productList.substring(productList.indexOf(',') + 1);
                } else {
                    if ("".indexOf(productList) != -1) {
                        prodCnt++;
                        accepted += productList + ",";
                    }
                    productList = null;
                }
            }
            // The trailing comma added after every kept id means each split in this loop finds a
            // terminator, including for the last id.
            products = new String[prodCnt];
            for (int i = 0; i < products.length; i++) {
                products[i] = accepted.substring(0, accepted.indexOf(','));
                accepted = accepted.substring(accepted.indexOf(',') + 1);
            }
        }
        // productIds stays null when MG_PRODUCTS is missing or empty; the parallel arrays then
        // keep the null that startLoader set.
        CTmidlet.productIds = products;
        if (CTmidlet.productIds != null && CTmidlet.productIds.length > 0) {
            CTmidlet.productTypes = new int[CTmidlet.productIds.length];
            CTmidlet.buyUris = new String[CTmidlet.productIds.length];
            CTmidlet.catUris = new String[CTmidlet.productIds.length];


            for (int i = 0; i < CTmidlet.productIds.length; i++) {
                 // These are null when the MG_BUYURI_ or MG_CATURI_ property for the id is
                 // missing.
                 CTmidlet.buyUris[i] = getAppProperty("MG_BUYURI_" + CTmidlet.productIds[i]);
                 CTmidlet.catUris[i] = getAppProperty("MG_CATURI_" + CTmidlet.productIds[i]);
                if(CTmidlet.productIds[i].equals(""))
                    CTmidlet.productTypes[i]=0;
                if(CTmidlet.productIds[i].equals(""))
                    CTmidlet.productTypes[i]=1;
                if(CTmidlet.productIds[i].equals(""))
                    CTmidlet.productTypes[i]=2;
                // An id equal to LOG gets type 3; ids matching no comparison keep the array
                // default of 0.
                if(CTmidlet.productIds[i].equals("LOG"))
                    CTmidlet.productTypes[i]=3;

            }
        }
    }
    /**
     * Runs at most once while instance is set. It returns without starting a thread if the
     * GameCanvas constructor leaves GameCanvas.instance null.
     */
    public void startLoader() {
        if(runGuard != EncryptedSplashCanvas.guardValues[8]) return;
        if(instance!=null) return;
        // instance must be set before the GameCanvas is built, because the constructor receives
        // it.
        this.instance= this;
        CTmidlet.redirectUrl = null;
        CTmidlet.productIds = null;
        CTmidlet.productTypes = null;
        CTmidlet.buyUris = null;
        CTmidlet.catUris = null;

        controller = new GameCanvas(instance);
        if(controller==null || GameCanvas.instance == null) return;
        Thread mainThread = new Thread(instance);
        mainThread.start();
    }
    /**
     * While the splash is still showing, controller is null, so a resume does nothing.
     */
    public void resumeLoader() {
      if(stateGuard!=EncryptedSplashCanvas.guardValues[12]) return;

        if(controller==null) return;
        GameCanvas.instance.showNotify();
    }
    public void initLoader() {
      if(stateGuard != EncryptedSplashCanvas.guardValues[12]) return;
      startLoader();
    }
  public void resumeAfterSplash(){
         if(runGuard!=EncryptedSplashCanvas.guardValues[8]) return;

         resumeLoader();
  }
}
