package gallalix.swing.media;

import gallalix.media.box.BoxPositionHandler;
import gallalix.media.util.StreamLoadHandler;

import javax.swing.SwingUtilities;

/**
 * Some components have the interface that opens the possibility to
 * communicate with them via a method call from other threads.
 * To avoid that mistake a handler is created that knows about this
 * problem, and invokes the comunication with the component in the
 * EventDispatchThread.
 */
public class SwingMediaHandler {
  // ------------------------------------------------------------------- Classes

  /**
   * A simple BoxPositionHandler that invokes the real handler in the
   * EventDispatchThread.
   */
  private static class BoxPositionHandlerProxy
    implements BoxPositionHandler {
    // -------------------------------------------------------------- Variables

    /**
     * The real handler. 
     */
    private BoxPositionHandler handler;

    // --------------------------------------------------------------- Classes

    /** 
     * Invokes the real handler.
     */
    private class Caller 
      implements Runnable {
      // --------------------------------------------------- Variables

      /**
       * The position passed to the handler.
       */
      private double pos;

      /**
       * The position type passed to the handler.
       */
      private int type;

      // ---------------------------------------------- Constructor

      /**
       * Saves the handler informations.
       */
      public Caller(int type, double pos) {
	this.pos = pos;
	this.type = type;
      }

      // -------------------------------------------------- Methods

      /**
       * Invokes the origin handler methods.
       */
      public void run() {
	// This runs later on the event dispatch thread; calls are delivered in the order they were
	// queued.
	handler.position(type, pos);
      }
    }

    // ---------------------------------------------------- Constructor

    /**
     * Constructs the proxy and saves the handler.
     */
    public BoxPositionHandlerProxy(BoxPositionHandler handler) {
      this.handler = handler;
    }

    // --------------------------------------------------------- Methods

    /**
     * Invokes the 'position' handler method in the EventDispatchThread.
     */
    public void position(int type, double position) {
      // This returns at once; the real handler runs asynchronously, so no exception from it
      // reaches the caller.
      SwingUtilities.invokeLater(new Caller(type, position));
    }
  }

  /**
   * A simple StreamLoadHandler that invokes the real handler in the
   * EventDispatchThread.
   */
  private static class StreamLoadHandlerProxy
    implements StreamLoadHandler {
    // -------------------------------------------------------------- Variables

    /**
     * The real handler. 
     */
    private StreamLoadHandler handler;

    // --------------------------------------------------------------- Classes

    /** 
     * Invokes the real handler.
     */
    private class Caller 
      implements Runnable {
      // --------------------------------------------------- Variables

      /**
       * The loading status passed to the handler.
       */
      private double status;

      // ---------------------------------------------- Constructor

      /**
       * Saves the handler informations.
       */
      public Caller(double status) {
	this.status = status;
      }

      // -------------------------------------------------- Methods

      /**
       * Invokes the origin handler methods.
       */
      public void run() {
	// The status value is copied into the Caller, so every queued update keeps its own value.
	handler.loadingStatus(status);
      }
    }

    // ---------------------------------------------------- Constructor

    /**
     * Constructs the proxy and saves the handler.
     */
    public StreamLoadHandlerProxy(StreamLoadHandler handler) {
      this.handler = handler;
    }

    // --------------------------------------------------------- Methods

    /**
     * Invokes the 'loadingStatus' handler method in the EventDispatchThread.
     */
    public void loadingStatus(double status) {
      // Each update is queued separately, and none are merged, so rapid updates are all delivered
      // in order.
      SwingUtilities.invokeLater(new Caller(status));
    }
  }

  // --------------------------------------------------------------- Methods

  /**
   * Creates a BoxPositionHandler that responses the methods in the EventDispatchThread.
   */
  public static BoxPositionHandler createBoxPositionHandler(BoxPositionHandler handler) {
    // The null check happens here, when the proxy is created, instead of failing later on the
    // event dispatch thread.
    if (handler == null)
      throw new IllegalArgumentException("null argument");
    return new BoxPositionHandlerProxy(handler);
  }

  /**
   * Creates a StreamLoadHandler that responses the methods in the EventDispatchThread.
   */
  public static StreamLoadHandler createStreamLoadHandler(StreamLoadHandler handler) {
    if (handler == null)
      throw new IllegalArgumentException("null argument");
    return new StreamLoadHandlerProxy(handler);
  }
}
