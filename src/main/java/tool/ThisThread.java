/*
 * Thread subclass with a run, suspend or stop state and a suspended flag that other threads change
 * through synchronized methods, which call notify to wake a thread waiting on this object.
 */
package tool;

public class ThisThread extends Thread {

  private boolean threadSuspended; // Thread signaled to suspend
  public boolean isRun = false;

  static final int RUN = 0;  // Состояния потока
  static final int SUSPEND = 1;
  static final int STOP = 2;

  private int state = RUN; // Текущее состояние

  /**
   * Waits while the state is SUSPEND, then returns false for STOP and true otherwise.
   */
  private boolean checkState() {

    while (state == SUSPEND)
      try {
        wait();  // Поток останавливается
      } catch (Exception ex) {
      }

    if (state == STOP) {
      return false;
    }
    else {
      return true;  // false обозначает что пора выходить
    }
  }

  protected synchronized boolean getThreadSuspended() {
    return threadSuspended;
  }

  public synchronized void setState(int s) {
    state = s;
    if (s == RUN) notify();  // продолжить (если стоп)
  }

  public synchronized void setThreadSuspended(boolean set) {
    threadSuspended = set;
  }

  /**
   * Flips the flag and calls notify only when it becomes false.
   */
  protected synchronized void thisResume() {
    threadSuspended = !threadSuspended;
    if (!threadSuspended) notify();
  }

}
