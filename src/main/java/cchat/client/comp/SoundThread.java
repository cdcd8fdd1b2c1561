package cchat.client.comp;

import cchat.client.Loader;

import java.net.URL;

/**
 * The SoundThread lets us play a sound in a new thread.
 *<pre>
 *  Method Summary:
 *      <a href="#run()">run</a>
 *</pre>
 */
public class SoundThread extends Thread {
    private Loader applet;
    private URL url;
    
    /**Initialize the SoundThread with null values.
     */
    public SoundThread() {
        applet = null;
        url = null;
    }

    /**Initialize the SoundThread with two values.
     * @param applet a Loader to call doPlay on, use us as an access to Applet 
     *          methods 
     * @param url a URL pointer to the sound clip we want to play
     */
    public SoundThread(Loader applet, URL url) {
        this.applet = applet;
        this.url = url;
        // Starting here means constructing a thread with both values plays the clip at once. The
        // no-argument constructor never starts a thread.
        start();
    }
    
    /**This important method merely calls the doPlay method of the supplied
     * Loader object.
     */      
    public void run() {
        // Does nothing when either value is null, so a thread built empty can be started
        // harmlessly.
        if (applet != null && url != null) {
            applet.doPlay(url);
        }
    }
}
