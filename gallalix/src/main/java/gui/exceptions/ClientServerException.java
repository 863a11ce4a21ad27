/*
 * Checked exception with an optional message and no added state.
 */
package gui.exceptions;

public class ClientServerException extends Exception {

  public ClientServerException() {
    super();
  }

  public ClientServerException(String s) {
    super(s);
  }

}
