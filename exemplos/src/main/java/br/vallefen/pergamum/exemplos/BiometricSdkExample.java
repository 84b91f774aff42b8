package br.vallefen.pergamum.exemplos;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import cyvofen.biometric.BiometricException;
import cyvofen.biometric.BiometricImage;
import cyvofen.biometric.BiometricSDK;
import cyvofen.biometric.BiometricTemplate;
import cyvofen.biometric.ImageFormat;
import cyvofen.biometric.JBiometricPanel;
import cyvofen.biometric.samples.util.BiometricImageIO;

/**
 * Uses the cyvofen.biometric library: SDK version and licence, template formats, an image shown
 * with a template's minutiae over it, image conversion, saving and loading, and an extraction.
 * <p>
 * Arguments: an image file, an ISO template file, and where to save the image as BMP (by default
 * a temporary file). With no arguments, the image and where to save it are asked with dialogs.
 */
public class BiometricSdkExample {

	public static void main(String[] args) throws Exception {
		System.out.println("SDK: " + BiometricSDK.getVersion());
		System.out.println("Licence: " + (BiometricSDK.getLicense() == null ? "not licensed" : BiometricSDK.getLicense().getText()));
		try {
			BiometricSDK.installLicense("YOUR-SDK-LICENSE-KEY");
		} catch (BiometricException e) {
			System.out.println("Online activation refused: " + e);
		}

		BiometricImage image;
		BiometricTemplate template = null;
		File destino;
		if (args.length >= 2) {
			image = BiometricImageIO.read(new File(args[0]));
			byte[] dados = Files.readAllBytes(new File(args[1]).toPath());
			String formato = new BiometricTemplate(dados).guessFormat();
			System.out.println("Template format: " + formato);
			template = new BiometricTemplate(dados, formato);
			BiometricTemplate base64 = template.convert(BiometricTemplate.FORMAT_PREFIX_BASE64 + BiometricTemplate.FORMAT_ISO);
			System.out.println("As " + base64.getFormat() + ": " + new String(base64.getData()));
			destino = args.length > 2 ? new File(args[2]) : File.createTempFile("imagem", ".bmp");
		} else {
			image = new BiometricImageIO().openUI(null);
			BiometricImageIO dialogo = new BiometricImageIO(new File("imagem.bmp"));
			if (image == null || dialogo.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
				return;
			destino = dialogo.getSelectedFile();
		}
		System.out.println("Image: " + image);

		JBiometricPanel panel = new JBiometricPanel();
		panel.setImage(image);
		if (template != null)
			panel.setTemplate(template);
		JFrame janela = new JFrame("BiometricSdkExample");
		janela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		janela.add(panel);
		janela.pack();
		janela.setVisible(true);

		BiometricImage bmp = BiometricImage.convertImage(image, ImageFormat.BMP);
		BiometricImage.saveBiometricImage(bmp, destino.getPath());
		System.out.println("Saved as BMP: " + destino + ", loaded back: " + BiometricImage.loadImageFromFile(destino.getPath(), 500));

		try {
			new BiometricTemplate(image);
		} catch (BiometricException e) {
			System.out.println("Extraction refused: " + e);
		}
	}
}
