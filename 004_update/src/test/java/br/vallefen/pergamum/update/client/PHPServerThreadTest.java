/*
 * Tests the update server from outside, as a client would. Before any test, it copies the stub
 * Consulta pages to a temporary folder, serves them with php -S, and starts a PHPServerThread on a
 * free port. Each test opens a socket, writes an int command and serialized objects, reads a fixed
 * number of replies, and checks that the server closes the connection. Commands 701 to 705 are
 * covered, as are a Consulta that does not answer, a client that drops the connection, and
 * connections from other addresses. The paths, ports and PHP process are shared static state, set
 * in start and released in stop.
 */
package br.vallefen.pergamum.update.client;

import static org.junit.Assert.*;

import br.vallefen.pergamum.update.model.Cliente;
import br.vallefen.pergamum.update.model.Instituicao;
import br.vallefen.pergamum.update.model.Pacote;
import br.vallefen.pergamum.update.model.PropriedadesConsulta;
import br.vallefen.pergamum.update.model.PropriedadesPergamumWeb;

import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Drives the update server through its socket, with the Consulta stand-in page served by php -S. */
public class PHPServerThreadTest {

	static Path tmp, raiz;
	static Process php;
	static int serverPort;
	static String urlConsulta;

	/**
	 * Port 0 lets the OS pick a free port. The socket is closed before the port is used, so
	 * another process could take it in between.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Polls up to 100 times with 100 ms pauses, about ten seconds, then fails the test.
	 */
	static void waitFor(int port) throws Exception {
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		fail("port " + port + " never opened");
	}

	@BeforeClass
	public static void start() throws Exception {
		// toRealPath resolves links in the temporary folder's path, so raiz.toString() can be
		// compared with the root that the server reports.
		tmp = Files.createTempDirectory("update").toRealPath();
		raiz = tmp.resolve("consulta");
		FileUtils.copyDirectory(Paths.get("..", "..", "stubs", "php", "consulta").toFile(), raiz.toFile());
		int phpPort = freePort();
		// The PHP server's output and errors go to php.log inside tmp, so deleting tmp in stop
		// also removes the log.
		php = new ProcessBuilder("php", "-S", "127.0.0.1:" + phpPort, "-t", raiz.toString())
				.redirectErrorStream(true).redirectOutput(tmp.resolve("php.log").toFile()).start();
		urlConsulta = "http://127.0.0.1:" + phpPort;
		serverPort = freePort();
		PHPServerThread server = new PHPServerThread(serverPort);
		// As a daemon, the server thread does not keep the JVM alive after the tests.
		server.setDaemon(true);
		server.start();
		waitFor(phpPort);
		waitFor(serverPort);
	}

	@AfterClass
	public static void stop() throws Exception {
		// PHP is stopped before tmp is deleted, because it serves files from that folder.
		php.destroy();
		FileUtils.deleteDirectory(tmp.toFile());
	}

	/** Sends a command and its objects, then reads the given number of answers. */
	static List<Object> send(int comando, int respostas, Object... objetos) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", serverPort)) {
			// A 10-second read timeout makes a server that hangs fail the test instead of blocking
			// it.
			socket.setSoTimeout(10000);
			ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
			oos.writeInt(comando);
			for (Object o : objetos)
				oos.writeObject(o);
			oos.flush();
			// The ObjectInputStream constructor reads the server's stream header. If the server
			// closes without replying, it throws EOFException here, and the unanswered-Consulta
			// test expects that.
			ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
			List<Object> lidos = new ArrayList<>();
			for (int i = 0; i < respostas; i++)
				lidos.add(ois.readObject());
			// the server ends the connection once the command is done
			assertEquals(-1, socket.getInputStream().read());
			return lidos;
		}
	}

	/**
	 * Each URL becomes one institution. PergamumWeb's temporary path is set to tmp, the folder
	 * where test 704 then looks for the backup.
	 */
	static Cliente cliente(String... urls) {
		Cliente cliente = new Cliente();
		cliente.setDataAtual(new Date());
		cliente.setInstituicoes(new ArrayList<>());
		for (String url : urls)
			cliente.getInstituicoes().add(new Instituicao(1, "Biblioteca", "BIB", null, url));
		cliente.setPergamumWeb(new PropriedadesPergamumWeb());
		cliente.getPergamumWeb().setCaminhoTemp(tmp.toString());
		return cliente;
	}

	/** 701, as the PHP module sends it: the client's Consulta properties. */
	static Cliente consultas() throws Exception {
		// Both institutions use the same URL, so 701 is read for two replies, one
		// PropriedadesConsulta for each.
		Cliente cliente = cliente(urlConsulta, urlConsulta);
		List<PropriedadesConsulta> consultas = new ArrayList<>();
		for (Object o : send(701, 2, cliente))
			consultas.add((PropriedadesConsulta) o);
		cliente.setConsultas(consultas);
		return cliente;
	}

	@Test
	public void comando701LeAsPropriedadesDeCadaConsulta() throws Exception {
		for (PropriedadesConsulta consulta : consultas().getConsultas()) {
			assertEquals(raiz.toString(), consulta.getRaizApp());
			assertEquals("127.0.0.1", consulta.getEndereco());
			assertEquals(Integer.parseInt(urlConsulta.replaceAll(".*:", "")), consulta.getPorta());
			assertTrue(consulta.isPodeGravar());
			assertTrue(consulta.getPhp().getVersao().matches("\\d+\\.\\d+.*"));
			assertTrue(consulta.getPhp().getModulos().contains("standard"));
			assertTrue(consulta.getContainer().contains("PHP"));
			assertEquals(System.getProperty("os.arch"), consulta.getSistemaOperacial().getArquitetura());
			assertNotNull(consulta.getSistemaOperacial().getSistemaOperacional());
		}
	}

	@Test
	public void comando702ListaOsPacotesPhp() throws Exception {
		Cliente cliente = consultas();
		List<Object> lidos = send(702, 3, cliente);
		// The first reply is the number 2. Of the two objects read after it, only the first Pacote
		// is checked.
		assertEquals(2, lidos.get(0));
		Pacote pacote = (Pacote) lidos.get(1);
		assertEquals("sga_info.php", pacote.getNome());
		assertEquals(Paths.get("sga", "sga_info.php").toString(), pacote.getCaminhoRelativo());
		assertEquals(raiz.resolve("sga/sga_info.php").toString(), pacote.getCaminhoAbsoluto());
		assertEquals(Paths.get(cliente.getConsultas().get(0).getCaminhoTemp(), "sga", "sga_info.php").toString(),
				pacote.getCaminhoTemporario());
	}

	@Test
	public void comando703GravaOPacoteNaPastaTemporaria() throws Exception {
		Pacote pacote = new Pacote();
		pacote.setNome("novo.php");
		// The temp703/sga folders do not exist yet, so the test also checks that the server
		// creates the missing parent folders.
		pacote.setCaminhoTemporario(tmp.resolve("temp703/sga/novo.php").toString());
		pacote.setDados("<?php echo 1;".getBytes());
		assertEquals(Arrays.asList(true), send(703, 1, pacote));
		assertEquals("<?php echo 1;", new String(Files.readAllBytes(Paths.get(pacote.getCaminhoTemporario()))));
	}

	@Test
	public void comando704FazBackupEInstalaOPacote() throws Exception {
		Cliente cliente = consultas();
		Path destino = raiz.resolve("sga/pagina.php");
		Files.write(destino, "antigo".getBytes());
		Path temp = tmp.resolve("temp704/pagina.php");
		Files.createDirectories(temp.getParent());
		Files.write(temp, "novo".getBytes());
		Pacote pacote = new Pacote();
		pacote.setNome("pagina.php");
		pacote.setCaminhoRelativo("sga/pagina.php");
		pacote.setCaminhoAbsoluto(destino.toString());
		pacote.setCaminhoTemporario(temp.toString());

		assertEquals(Arrays.asList(true), send(704, 1, cliente, pacote));
		assertEquals("novo", new String(Files.readAllBytes(destino)));
		// The temporary file must be gone, so the package is moved into place rather than copied.
		assertFalse(Files.exists(temp));
		// The backup folder name is built from the root's folder name, consulta, and the client's
		// dataAtual in milliseconds.
		Path backup = tmp.resolve("sga_bkp/consulta." + cliente.getDataAtual().getTime() + "/sga/pagina.php");
		assertEquals("antigo", new String(Files.readAllBytes(backup)));
		// Deletes the installed page so it does not stay in the served folder and show up in other
		// tests, such as the package list of 702.
		Files.delete(destino);
	}

	@Test
	public void comando705RemoveAsPastasTemporarias() throws Exception {
		Cliente cliente = consultas();
		Path temp = Paths.get(cliente.getConsultas().get(0).getCaminhoTemp(), "sga");
		Files.createDirectories(temp);
		// 705 sends no reply, and the folder may be removed after the connection ends. The loop
		// below therefore polls up to 50 times, 100 ms apart.
		send(705, 0, cliente);
		for (int i = 0; i < 50 && Files.exists(temp.getParent()); i++)
			Thread.sleep(100);
		assertFalse(Files.exists(temp.getParent()));
	}

	@Test
	public void consultaQueNaoRespondeEncerraAConexaoSemResposta() throws Exception {
		try {
			// The second URL points to a free port where nothing listens. The server must then end
			// the connection before sending even one reply.
			send(701, 1, cliente(urlConsulta, "http://127.0.0.1:" + freePort()));
			fail("a reply came back");
		} catch (EOFException | java.net.SocketException e) {
			// the server closed the connection
		}
		// A later request still gets its reply, so the failure did not stop the server.
		assertEquals(1, send(701, 1, cliente(urlConsulta)).size());
	}

	@Test
	public void clienteQueEncerraAConexaoNaoParaOServidor() throws Exception {
		// Fetches the real sga_info.php output so the fake Consulta below can send it back as its
		// answer.
		byte[] info = new URL(urlConsulta + "/sga/sga_info.php").openStream().readAllBytes();
		// A fake Consulta: the server connects here for the client's only institution, and the
		// test controls when it answers.
		try (ServerSocket consulta = new ServerSocket(0)) {
			consulta.setSoTimeout(10000);
			Socket socket = new Socket("127.0.0.1", serverPort);
			ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
			oos.writeInt(701);
			oos.writeObject(cliente("http://127.0.0.1:" + consulta.getLocalPort()));
			oos.flush();
			try (Socket pedido = consulta.accept()) {
				// while the server waits on the Consulta, the client drops the connection
				socket.setSoLinger(true, 0);
				socket.close();
				// A minimal HTTP/1.0 response followed by the body. Closing pedido marks the end
				// of the body.
				pedido.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
				pedido.getOutputStream().write(info);
			}
		}
		assertEquals(1, send(701, 1, cliente(urlConsulta)).size());
	}

	@Test
	public void soAceitaConexoesDestaMaquina() throws Exception {
		// Tries every non-loopback IPv4 address of this machine. Each connection must be refused,
		// and any other exception fails the test.
		for (NetworkInterface rede : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress endereco : Collections.list(rede.getInetAddresses()))
				if (endereco instanceof Inet4Address && !endereco.isLoopbackAddress())
					try (Socket socket = new Socket(endereco, serverPort)) {
						fail("connected through " + endereco);
					} catch (ConnectException e) {
						// refused
					}
	}
}
