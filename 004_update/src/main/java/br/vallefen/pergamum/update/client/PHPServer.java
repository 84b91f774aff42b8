/*
 * Launches the update server on loopback port 8495 in its own thread.
 */
package br.vallefen.pergamum.update.client;

public class PHPServer {

	public static void main(String[] args) {
		Thread phpServerThread = new PHPServerThread(8495);
		phpServerThread.start();
	}
}
