/*
 * Interface for a named chat participant with a title, speech and lock state.
 */
package cchat.client.comp;

public interface Chatter {
  public void setTitle(String txt);
  public String getName();
  public void say(String txt, int dur);
  public void unlock();
  public void lock();
  public boolean isLocked();
}
