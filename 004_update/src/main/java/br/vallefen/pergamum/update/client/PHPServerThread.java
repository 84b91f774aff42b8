package br.vallefen.pergamum.update.client;

import br.vallefen.pergamum.update.controller.ConsultaController;
import br.vallefen.pergamum.update.controller.PacoteController;
import br.vallefen.pergamum.update.model.Cliente;
import br.vallefen.pergamum.update.model.Pacote;
import br.vallefen.pergamum.update.model.PropriedadesConsulta;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class PHPServerThread extends Thread {

	// classes aceitas na leitura dos objetos recebidos pelo socket
	private static final ObjectInputFilter FILTRO_OBJETOS = ObjectInputFilter.Config.createFilter(
			"br.vallefen.pergamum.update.**;java.lang.*;java.util.*;java.time.*;!*");

	// socket para receber conexão
	private ServerSocket serverSocket;
	
	// socket de comunicação
	private Socket clientSocket;

	// porta para escuta do servidor de atualização
	private int port;
	
	private Cliente cliente;

	public PHPServerThread(int port) {
		this.port = port;
	}

	public void run() {
		int comando = 0;
		Cliente cliente = null;
		Pacote pacote = null;
		StringBuilder msg = null;
		List<Pacote> pacotesPhp = null;
		List<PropriedadesConsulta> consultas = null;

		// variável de saída
		ObjectOutputStream oos = null;

		// variável de entrada
		ObjectInputStream ois = null;

		try {
			// cria socket de conexão, aceitando apenas conexões desta máquina
			serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());

			msg = new StringBuilder("Servidor de atualização iniciado na porta: ");
			msg.append(port);
			System.out.println(msg.toString());

			// inicia loop de espera
			while (!serverSocket.isClosed()) {
				// aguarda conexão
				clientSocket = serverSocket.accept();

				try {
					// cria canais de comunicação de entrada e saída
					oos = new ObjectOutputStream(clientSocket.getOutputStream());
					ois = new ObjectInputStream(clientSocket.getInputStream());
					ois.setObjectInputFilter(FILTRO_OBJETOS);

					// lê o primeiro comando para tratamento
					comando = ois.readInt();

					if (comando == 701) {

						// envia as propriedades das consultas do cliente
						cliente = (Cliente) ois.readObject();
						
						consultas = ConsultaController.getInstance().getConsultas(cliente);
						
						// cliente sem instituições: nenhuma consulta a enviar
						if( consultas != null ) {
							for( PropriedadesConsulta consulta : consultas ) {
								oos.writeObject(consulta);
							}
						}

					} else if (comando == 702) {

						// lê cliente vindo do modulo servidor do PHP
						this.cliente = (Cliente) ois.readObject();

						pacotesPhp = new ArrayList<>();

						// retorna resultado da leitura do SISTEMA DE ARQUIVOS
						for( PropriedadesConsulta consulta : this.cliente.getConsultas() ) {

							// busca os pacotes no diretorio PHP
							pacotesPhp.addAll(PacoteController.getInstance().getPacotesPhp(consulta.getRaizApp(), consulta.getCaminhoTemp(), consulta.getEndereco()));
						}
						
						// envia a quantidade de objetos enviados ao php
						oos.writeObject(pacotesPhp.size());
						
						// envia os pacotes php
						for ( int i = 0; i < pacotesPhp.size(); i++ ) {
							oos.writeObject(pacotesPhp.get(i));
						}

					} else if (comando == 703) {

						// lê um Pacote object e salva em um determinado endereço
						pacote = (Pacote) ois.readObject();

						try {
							PacoteController.getInstance().gravaPacotesTemp(pacote);

							oos.writeObject(true);
						} catch (Exception e) {
							oos.writeObject(false);
							
							throw new Exception(e);
						}
					} else if (comando == 704) {

						// lê cliente vindo do modulo servidor do PHP
						this.cliente = (Cliente) ois.readObject();

						// lê objeto que representa o pacote enviado pelo modulo PHP
						pacote = (Pacote) ois.readObject();

						try {
							PacoteController.getInstance().gravaPacotes(this.cliente, pacote);

							oos.writeObject(true);
						} catch (Exception e) {
							oos.writeObject(false);
							
							throw new Exception(e);
						}

					} else if( comando == 705 ) {

						// recebe cliente
						this.cliente = (Cliente) ois.readObject();
						
						// removendo arquivos temporários
						PacoteController.getInstance().removeTemp(this.cliente);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// ao fim de cada comando, com ou sem falha, encerra a conexão com o cliente; se ele
					// já a encerrou, a falha ao fechar não para o servidor
					try {
						if (oos != null)
							oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if (ois != null)
						ois.close();
					
					if (clientSocket != null)
						clientSocket.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				
				if (oos != null)
					oos.close();
				
				if (ois != null)
					ois.close();
				
				if (clientSocket != null)
					clientSocket.close();
				
				if (serverSocket != null)
					serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
