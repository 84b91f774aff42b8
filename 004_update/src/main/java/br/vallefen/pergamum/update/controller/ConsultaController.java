package br.vallefen.pergamum.update.controller;

import br.vallefen.pergamum.update.enums.SistemaOperacionalEnum;
import br.vallefen.pergamum.update.model.Cliente;
import br.vallefen.pergamum.update.model.Instituicao;
import br.vallefen.pergamum.update.model.PropriedadesConsulta;
import br.vallefen.pergamum.update.model.PropriedadesPHP;
import br.vallefen.pergamum.update.model.PropriedadesSistemaOperacial;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConsultaController {

	/** implementação do singleton */
	private static ConsultaController instance = new ConsultaController();

	/**
	 * construtor
	 */
	private ConsultaController() {

	}

	public static ConsultaController getInstance() {
		return instance;
	}

	/**
	 * consulta as propriedades do PHP de cada instituição do cliente
	 * 
	 * @param cliente
	 * @return lista de consultas, ou null se o cliente não tiver instituições
	 * @throws IOException 
	 */
	public List<PropriedadesConsulta> getConsultas( Cliente cliente ) throws IOException {
		List<PropriedadesConsulta> consultas = null;
		URL url = null;
		String ip = null;
		int porta = 0;
		BufferedReader in = null;
		String inputLine = null;
		String jsonString = new String();
		JsonElement json = null;
		Path path = null;
		PropriedadesConsulta consulta = null;
		
		// inicializa array de consultas dentro do objeto cliente
		cliente.setConsultas(new ArrayList<>());
		
		for( Instituicao instituicao : cliente.getInstituicoes() ) {

			try {
				url = new URL(instituicao.getUrlConsulta());
				
				ip = url.getHost();
				porta = url.getPort();
				
				url = new URL(instituicao.getUrlConsulta().concat("/sga/sga_info.php"));
				
				in = new BufferedReader(new InputStreamReader(url.openStream()));
				
				jsonString = "";
				
				while ((inputLine = in.readLine()) != null) {
					jsonString = jsonString.concat(inputLine);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException("Conexão com o Consulta PHP falhou");
			} finally {
				if (in != null) {
					in.close();
				}
			}

			if (jsonString == null || jsonString.trim().isEmpty()) {
				throw new IOException("Impossível ler os dados do PHP");
			}

			json = new JsonParser().parse(jsonString);

			path = Paths.get(json.getAsJsonObject().get("path").getAsString());
			
			// remove os dois últimos paths para deixar o raiz da aplicação
			path = path.getParent().getParent();

			// inicializa objeto de consulta
			consulta = new PropriedadesConsulta();
			consulta.setEndereco(ip);
			consulta.setRaizApp(path.toString().trim());
			consulta.setCaminhoTemp(System.getProperty("user.dir").concat(System.getProperty("file.separator")).concat("consulta"));
			consulta.setPodeGravar(Files.isWritable(Paths.get(cliente.getPergamumWeb().getCaminhoTemp().trim())));
			consulta.setVersao(cliente.getVersao());
			consulta.setSubVersao(cliente.getSubversao());
			consulta.setUrl(url.toString());
			consulta.setPorta( porta == -1 ? url.getDefaultPort() : porta);

			// vincula a consulta à instituição
			consulta.setInstituicao(instituicao);
			instituicao.setConsulta(consulta);
			
			// inicializa as propriedades do PHP
			consulta.setPhp( new PropriedadesPHP());

			// coleta a versão do PHP do consulta
			consulta.getPhp().setVersao(json.getAsJsonObject().get("php").getAsString());

			// sistema operacional
			consulta.setSistemaOperacial( new PropriedadesSistemaOperacial() );
			consulta.getSistemaOperacial().setSistemaOperacional(
					System.getProperty("os.name").toUpperCase().contains("WIN") ? SistemaOperacionalEnum.WINDOWS
							: SistemaOperacionalEnum.LINUX);
			consulta.getSistemaOperacial().setVersao(System.getProperty("os.version"));
			consulta.getSistemaOperacial().setArquitetura(System.getProperty("os.arch"));
			consulta.getSistemaOperacial().setSeparadorArquivo(System.getProperty("file.separator"));

			// container informado pelo PHP
			consulta.setContainer(json.getAsJsonObject().get("container").getAsString());

			String[] modulos = json.getAsJsonObject().get("modulos").getAsString().replace("[", "").replace("]", "")
					.replace("\"", "").split(",");

			// adiciona modulos a lista de consultas
			consulta.getPhp().setModulos(Arrays.asList(modulos));
			
			if( consultas == null ) {
				consultas = new ArrayList<>();
			}
			
			// adiciona consulta disponível
			consultas.add(consulta);
		}
		
		return consultas;
	}
}
