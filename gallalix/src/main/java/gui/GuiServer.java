package gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * GuiServer manages a ServerSocket and listens for a request.
 *
 */

public class GuiServer extends Thread {
	// the parent class
	Gui parent;
	// the Port the server is listening to
	int port;
	// the current Socket
	Socket client;
	// the ServerSocket with the listening Port
	ServerSocket server;
	// the last received message
	String message;
	// the path of the current audio file
	String song;

	String timestamp;

	/**
	 * creates a GuiServer ( doesn't open the ServerSocket yet!)
	 *
	 * @param parent
	 *            the parent Gui
	 * @param port
	 *            the port to listen to
	 */
	public GuiServer(Gui parent, int port) {
		this.parent = parent;
		this.port = port;
		this.message = new String("");
		this.song = null;
		this.timestamp = null;
	}

	/**
	 * initializes a GuiServer. opens the ServerSocket
	 *
	 * @return true if everything was OK
	 */
	public boolean init() {
		try {
			// Opens the listening socket on the given port. Returns false when it cannot be
			// opened, for example when the port is taken; server then stays null.
			server = new ServerSocket(port);

			return(true);
		} catch (IOException e) {
			return(false);
		}
	}

	/**
	 * stops the GuiServer. closes the server
	 *
	 * @return true if everything was OK
	 */
	public boolean kill() {
		try {
			// Requires a successful init(), because server is null before it. Closing makes the
			// blocked accept() in run() throw, and run() then returns because the server is
			// closed.
			server.close();

			return(true);
		} catch (IOException e) {
			return(false);
		}
	}

	/**
	 * overrides this method from Thread. executed if you call start()
	 */
	public void run() {

			// check if we got a message
			while (true) {
				try {
					client = server.accept();
					InputStream is = client.getInputStream();
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader in = new BufferedReader(isr);
					// A connection is read line by line until end of stream or a line of five
					// characters or fewer. The text commands handled below are all longer than
					// that.
					while ((message = in.readLine()) != null && message.length() > 5) {

						// A request line such as "GET /file=a%20b.wavtime=1500 HTTP/1.1" carries a
						// song path and a time for spool().
						if (message.substring(0, 5).equals("GET /")) {

							int endeString = 5;
							// Stops at the first space after the path, so the example gives
							// fileTime "file=a%20b.wavtime=1500".
							while (endeString < message.length() - 1 && message.charAt(endeString) != ' ') {
								endeString = endeString + 1;
							}
							System.out.println(message.substring(5, endeString));

							String fileTime = message.substring(5, endeString);
							// Only a path starting with "file=" is handled. The first "time="
							// splits it, giving song "a%20b.wav" and info "1500".
							for (endeString = 0; endeString < fileTime.length() - 1; endeString = endeString + 1) {

								if (fileTime.startsWith("file=")) {
									if (fileTime.startsWith("time=", endeString)) {

										String info = fileTime.substring(endeString + 5);
										song = fileTime.substring(5, endeString);
										// decode "%20" back to spaces
										for (int j = 0; j < song.length(); j++) {
											if (song.startsWith("%20", j)) {
												song = (song.substring(0, j) + " " + song.substring(j + 3));
											}
										}
										System.out.println(song + " " + info);

										// parse the decimal digits of the time value
										int time = 0;
										System.out.println(info.length());
										int k = info.length() - 1;
										for (int l = 0; k >= 0; l = l + 1) {
											// Digits are read from the right with '0' as 48, e.g.
											// "1500" gives 0 + 0*10 + 5*100 + 1*1000 = 1500. An
											// empty value gives 0, and non-digits are not refused.
											time = (int) (time + ((int) info.charAt(k) - 48) * Math.pow(10, l));
											k = k - 1;

										}

										if (this.parent.getIo().openMusicFile(new File(this.song))) {
											sleep(250);

											// A time of 0 opens the file but neither spools nor
											// starts playback.
											if (time > 0) {
												// Spins without sleeping until the player leaves
												// NO_AUDIO_FILE_LOADED.
												while (parent.getGuiPlayer().getState().equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED)) {
												}
												this.parent.getGuiPlayer().spool(time);
												sleep(250);

												if (!this.parent.getGuiPlayer().getState().equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED)) {
													this.parent.getGuiPlayer().play();
												}
											}
										} else {
											System.out.println("error");
										}

										break;

									}
								}
							}
							// One GET line ends reading of this connection, whether or not it held
							// a file and a time.
							break;
						}
						else {
							System.out.println(message);
							// The reply goes back over this same connection through send().
							if (message.equals("F4-Client")) {
								System.out.println("Clientanfrage erhalten");
								if (parent.getInvisible()) send("F4-Server");
								else send("F4-Server invisible");
							} else if (message.length() >= 7) {
								// E.g. "Time->1500" splits into option "Time->" and info "1500". A
								// line of exactly six characters is ignored.
								String option = message.substring(0, 6);
								String info = message.substring(6, message.length());
								if (option.equals("Stop->")) {
									parent.setVisible(true);
									parent.repaint();
									parent.validate();
									parent.doLayout();
									parent.toFront();
								}
								// song is a field, so a path sent with Song-> stays in use for
								// Time-> lines on later connections.
								if (option.equals("Song->"))     song = info;
								// This test ignores the option, so any six-character prefix
								// followed by "kill" exits; "Stop->kill" exits after showing the
								// window.
								if (info.equals("kill")) System.exit(0);
								if (option.equals("Time->")) {
									int time = new Integer(info);
									// a time before any song has no file to open
									if (this.song != null && this.parent.getIo().openMusicFile(new File(this.song))) {
										sleep(250);
										if (time > 0) {
											this.parent.getGuiPlayer().spool(time);
											sleep(250);

											if (!this.parent.getGuiPlayer().getState().equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED)) {
												this.parent.getGuiPlayer().play();
											}
										}
									} else {
										System.out.println("error");
									}
								}
							}
						}
					}
					sleep(20);
				} catch (IOException e) {
					e.printStackTrace();
					// one client's broken connection ends only that connection; a closed server
					// ends the loop
					if (server.isClosed())
						return;
				} catch (NumberFormatException e) {
					// a time that is not a number is refused, and the server goes on
					e.printStackTrace();
				} catch (InterruptedException e) {
					// An interrupt during a sleep ends the server thread.
					e.printStackTrace();
					return;
				} finally {
					// each connection is closed once its messages are handled
					try {
						if (client != null)
							client.close();
					} catch (IOException e) {
					}
				}
			}
		}

	public boolean send(String s) {
		try {
			// The writer is flushed but not closed, because closing it would close the socket's
			// output stream and with it the socket. Any failure, including having no client yet,
			// returns false.
			PrintWriter out = new PrintWriter(this.client.getOutputStream());
			out.println(s);
			out.flush();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
