package br.vallefen.pergamum.update.controller;

import br.vallefen.pergamum.update.enums.PacoteEnum;
import br.vallefen.pergamum.update.model.Cliente;
import br.vallefen.pergamum.update.model.Pacote;
import br.vallefen.pergamum.update.model.PropriedadesConsulta;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PacoteController {

	/** implementação do singleton */
	private static PacoteController instance = new PacoteController();

	/**
	 * construtor
	 */
	private PacoteController() {
	}

	public static PacoteController getInstance() {
		return instance;
	}

	/**
	 * move o pacote da pasta temporária para o destino, fazendo backup do arquivo existente
	 * 
	 * @param cliente
	 * @param pacote
	 * @throws IOException
	 */
	public void gravaPacotes(Cliente cliente, Pacote pacote) throws IOException {
		File diretorio = null;

		this.backupPacotePhp(cliente, pacote);

		// cria diretório de destino
		diretorio = new File(pacote.getCaminhoAbsoluto()).getParentFile();

		// cria diretório
		diretorio.mkdirs();

		// move o arquivo para o diretório de destino
		Files.move(Paths.get(pacote.getCaminhoTemporario()), Paths.get(pacote.getCaminhoAbsoluto()),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * grava arquivos na pasta temporária
	 * 
	 * @param pacote
	 */
	public void gravaPacotesTemp(Pacote pacote) throws IOException {
		FileOutputStream fos = null;

		// cria diretório de destino
		File diretorio = new File(pacote.getCaminhoTemporario()).getParentFile();

		// cria diretório
		diretorio.mkdirs();

		try {

			// abre o arquivo em modo de gravação (Stream)
			fos = new FileOutputStream(new File(pacote.getCaminhoTemporario()));

			// salva o conteudo do arquivo em disco
			fos.write(pacote.getDados());
		} finally {
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * lista os pacotes Java a partir da raiz informada
	 */
	public List<Pacote> getPacotesJava(String raiz, String temp, String ip) throws IOException {
		return this.getPacotes(PacoteEnum.JAVA, Paths.get(raiz), Paths.get(raiz), Paths.get(temp),
				InetAddress.getByName(ip));
	}

	/**
	 * lista os pacotes PHP a partir da raiz informada
	 * 
	 * @param raiz
	 * @param temp
	 * @param ip
	 * @return
	 * @throws IOException
	 */
	public List<Pacote> getPacotesPhp(String raiz, String temp, String ip) throws IOException {
		return this.getPacotes(PacoteEnum.PHP, Paths.get(raiz), Paths.get(raiz), Paths.get(temp),
				InetAddress.getByName(ip));
	}

	private static List<Pacote> getPacotes(PacoteEnum tipoPacote, Path raiz, Path relativo, Path temp, InetAddress ip)
			throws IOException {
		List<Pacote> pacotes = new ArrayList<Pacote>();
		Pacote pacote = null;

		try (DirectoryStream<Path> ds = Files.newDirectoryStream(relativo)) {
			for (Path f : ds) {
				if (f.toFile().isDirectory()) {
					pacotes.addAll(PacoteController.getPacotes(tipoPacote, raiz, f, temp, ip));
				} else {
					pacote = new Pacote();

					// adiciona indicador para tipo de pacote
					pacote.setTipoPacote(tipoPacote);

					// nome do pacote
					pacote.setNome(f.toFile().getName());

					// tamanho do arquivo
					pacote.setTamanho(f.toFile().length());

					// adiciona data da última alteração
					pacote.setDataUltimaAtualizacao(f.toFile().lastModified());

					// adiciona o ip do servidor
					pacote.setIpDestino(ip.getHostAddress());

					// caminho do arquivo relativo à raiz da aplicação
					pacote.setCaminhoRelativo(raiz.relativize(f).toString());

					// adiciona o caminho absoluto
					pacote.setCaminhoAbsoluto(f.toAbsolutePath().toString());

					// adiciona caminho temporario
					pacote.setCaminhoTemporario(temp.resolve(pacote.getCaminhoRelativo()).toString());

					// adiciona pacote a lista de retorno
					pacotes.add(pacote);
				}
			}
		}

		return pacotes;
	}

	/**
	 * remove os diretórios temporários das consultas do cliente
	 * 
	 * @throws IOException
	 */
	public void removeTemp(Cliente cliente) throws IOException {
		File phpTemp = null;

		for (PropriedadesConsulta consulta : cliente.getConsultas()) {
			phpTemp = new File(consulta.getCaminhoTemp());

			if (phpTemp != null && phpTemp.isDirectory()) {

				// remove diretório temporário
				FileUtils.deleteDirectory(phpTemp);
			}
		}
	}

	/**
	 * copia o arquivo existente para o diretório de backup da aplicação
	 * 
	 * @param cliente
	 * @param pacote
	 * @throws IOException
	 */
	private void backupPacotePhp(Cliente cliente, Pacote pacote) throws IOException {
		File origem = null;
		Path pathBkp = null;
		File diretorio = null;
		Path raizApp = null;

		// recupera arquivo de origem
		origem = new File(pacote.getCaminhoAbsoluto());

		if (origem.exists()) {
			for (PropriedadesConsulta consulta : cliente.getConsultas()) {

				if (Paths.get(pacote.getCaminhoAbsoluto()).startsWith(consulta.getRaizApp())) {

					raizApp = Paths.get(consulta.getRaizApp());
					
					// recupera endereço para backup
					pathBkp = raizApp.getParent().resolve("sga_bkp").resolve(raizApp.getFileName().toString().concat(".")
							.concat(String.valueOf(cliente.getDataAtual().getTime())))
							.resolve(pacote.getCaminhoRelativo());

					// cria diretório de destino
					diretorio = pathBkp.getParent().toFile();

					// cria diretório
					diretorio.mkdirs();

					// cria cópia dos arquivos
					Files.copy(Paths.get(pacote.getCaminhoAbsoluto()), pathBkp,
							StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}

	}
}
