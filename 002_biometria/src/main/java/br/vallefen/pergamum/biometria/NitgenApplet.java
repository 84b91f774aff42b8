/*
 * Drives a fingerprint reader through the NBioBSPJNI SDK inside an applet and reports each step in
 * a status text area. init builds the UI on the event thread, creates the SDK object and opens the
 * first enumerated device. getTemplate, getBiometria and getIsBiometriaValida each reopen the
 * device if it is not active, then enroll, capture or verify; on failure they return null or
 * false. Errors pass through the static codErro, which isVerificarErroSDK refreshes after SDK
 * calls and getMensagemErro turns into text. destroy closes the device and releases the SDK
 * object.
 */
package br.vallefen.pergamum.biometria;

import com.nitgen.SDK.BSP.NBioBSPJNI;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class NitgenApplet extends Applet {

	/**
	 * Static, so shared by every instance of this class; null until carregarBiblioteca runs and
	 * again after destroy.
	 */
	private static NBioBSPJNI bsp;

	/**
	 * Holds 0 for no error, an SDK error code, or 261, which ativarLeitor sets when no device is
	 * enumerated.
	 */
	static int codErro = 0;

	/**
	 * Set only after OpenDevice succeeds and cleared only after a successful close; the reading
	 * methods check it to decide whether to call ativarLeitor again.
	 */
	static boolean isLeitorAtivado = false;

	String msgTopo = ".::Leitura Biométrica Nitgen::.\n\n";

	String msgInicial = "Clique no botão para iniciar a leitura biométrica.\n";
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private JTextArea txtStatus;

	public void init() {
		try {
			// invokeAndWait blocks init until the UI exists on the event dispatch thread, so
			// txtStatus is ready before any reading method writes to it.
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					initComponents();
					// Must precede ativarLeitor, which dereferences bsp.
					carregarBiblioteca();
					ativarLeitor();
					if (codErro != 0)
						txtStatus.setText(msgTopo + 
                                                getMensagemErro(codErro) +
                                                "\n\n" + msgInicial);
					else
						txtStatus.setText(msgTopo +msgInicial);
				}
			});
		} catch (Exception ex) {
			// Failures are only printed; the applet keeps whatever state was built.
			ex.printStackTrace();
		}
	}
	
	public void destroy() {
		// Runs while bsp is still live, since it reads the opened device ID from it.
		desativarLeitor();
		if (codErro != 0) {
			txtStatus.setText(msgTopo + getMensagemErro(codErro) + "\n\n"	+ msgInicial);
		}
		if (bsp != null) {
			bsp.CloseDevice();
			bsp.dispose();
			bsp = null;
		}
	}

	public String getTemplate() {
		txtStatus.setText(msgTopo);
		if (!isLeitorAtivado) {
			ativarLeitor();
			if (codErro != 0) {
				txtStatus.setText(msgTopo + getMensagemErro(codErro) + "\n\n" + msgInicial);
				return null;
			}
		}
		// Enroll fills this handle; it is disposed on every exit path below.
		NBioBSPJNI.FIR_HANDLE hSavedFIR = bsp.new FIR_HANDLE();
		bsp.Enroll(hSavedFIR, null);
		if (isVerificarErroSDK()) {
			txtStatus.setText(msgTopo + getMensagemErro(codErro) + "\n\n"	+ msgInicial);
			hSavedFIR.dispose();
			return null;
		}
		NBioBSPJNI.FIR_TEXTENCODE textSavedFIR = bsp.new FIR_TEXTENCODE();
		// The resulting TextFIR string is what this method returns and the form
		// getIsBiometriaValida accepts as template.
		bsp.GetTextFIRFromHandle(hSavedFIR, textSavedFIR);
		if (isVerificarErroSDK()) {
			txtStatus.setText(msgTopo + getMensagemErro(codErro) + "\n\n"	+ msgInicial);
			hSavedFIR.dispose();
			return null;
		}
		hSavedFIR.dispose();
		txtStatus.setText(msgTopo + "Leitura biométrica realizada com sucesso.\n");
		return textSavedFIR.TextFIR;
	}

	public String getBiometria() {
		txtStatus.setText(msgTopo);
		if (!isLeitorAtivado) {
			ativarLeitor();
			if (codErro != 0) {
				txtStatus.setText(msgTopo + getMensagemErro(codErro)	+ "\n\n" + msgInicial);
				return null;
			}
		}
		NBioBSPJNI.FIR_HANDLE hSavedFIR = bsp.new FIR_HANDLE();
		// Each later SDK call runs only if no error occurred before it, so isVerificarErroSDK
		// reports the error from the step that failed.
		bsp.Capture(hSavedFIR);
		NBioBSPJNI.FIR_TEXTENCODE textSavedFIR = null;
		if (!bsp.IsErrorOccured()) {
			textSavedFIR = bsp.new FIR_TEXTENCODE();
			bsp.GetTextFIRFromHandle(hSavedFIR, textSavedFIR);
		}
		if (!bsp.IsErrorOccured()) {
			NBioBSPJNI.FIR fullSavedFIR = bsp.new FIR();
			bsp.GetFIRFromHandle(hSavedFIR, fullSavedFIR);
		}
		if (isVerificarErroSDK()) {
			
			txtStatus.setText(msgTopo + getMensagemErro(codErro)+ "\n\n" + msgInicial);
			hSavedFIR.dispose();
			return null;
		}
		hSavedFIR.dispose();
		return textSavedFIR.TextFIR;
	}

	public boolean getIsBiometriaValida(String template) {
		txtStatus.setText(msgTopo);
		if (!isLeitorAtivado) {
			ativarLeitor();
			if (codErro != 0) {
				txtStatus.setText(msgTopo + getMensagemErro(codErro) + "\n\n" + msgInicial);
				return false;
			}
		}
		// A null or blank template is rejected before any SDK object is created.
		if ((template == null) || (template.trim().equals(""))) {
			txtStatus.setText(msgTopo + "Biometria Inválida!\n");
			return false;
		}
		NBioBSPJNI.FIR_TEXTENCODE textSavedFIR = bsp.new FIR_TEXTENCODE();
		NBioBSPJNI.INPUT_FIR inputFIR = bsp.new INPUT_FIR();
		NBioBSPJNI.FIR_PAYLOAD payload = bsp.new FIR_PAYLOAD();
		Boolean bResult = new Boolean(false);
		textSavedFIR.TextFIR = template;
		inputFIR.SetTextFIR(textSavedFIR);
		bsp.Verify(inputFIR, bResult, payload);
		if (isVerificarErroSDK()) {
			txtStatus.setText(msgTopo + getMensagemErro(codErro) + "\n\n" + msgInicial);
			return false;
		}
		if (bResult) {
			txtStatus.setText(msgTopo + "Biometria Válida!\n");
		} else {
			txtStatus.setText(msgTopo + "Biometria Inválida!\n");
		}
		return bResult;
	}

	/**
	 * Copies the SDK error state into codErro and resets it to 0 on success, so an old error does
	 * not survive a successful call.
	 */
	public boolean isVerificarErroSDK() {
		if (bsp.IsErrorOccured()) {
			codErro = bsp.GetErrorCode();
			return true;
		}
		codErro = 0;
		return false;
	}

	/**
	 * Reads and clears codErro, so a second call with no new error returns 0.
	 */
	public int getCodErro() {
		int codErroRetorno = codErro;
		codErro = 0;
		return codErroRetorno;
	}

	/**
	 * Codes 515 and 516 share one message; any other code, including 0, gets the generic text,
	 * e.g. 999 gives "Falha na captura da digital! Erro número 999."
	 */
	public String getMensagemErro(int codErroMsg) {
		switch (codErroMsg) {
		case 261:
			return "Atenção: dispositivo biométrico não conectado!";
		case 515:
			return "Atenção: erro na captura da digital. Tempo esgotado!";
		case 516:
			return "Atenção: erro na captura da digital. Tempo esgotado!";
		case 513:
			return "Operação cancelada pelo usuário!";
		}
		return "Falha na captura da digital! Erro número " + codErroMsg + ".";
	}

	public void carregarBiblioteca() {
		bsp = new NBioBSPJNI();
	}

	/**
	 * Only the first enumerated device is opened; with none found codErro becomes 261 and
	 * isLeitorAtivado stays false.
	 */
	public void ativarLeitor() {
		NBioBSPJNI.DEVICE_ENUM_INFO deviceEnumInfo = bsp.new DEVICE_ENUM_INFO();
		bsp.EnumerateDevice(deviceEnumInfo);
		if (isVerificarErroSDK()) {
			return;
		}
		int n = deviceEnumInfo.DeviceCount;
		if (n == 0) {
			codErro = 261;
		} else {
			bsp.OpenDevice(deviceEnumInfo.DeviceInfo[0].NameID,
					deviceEnumInfo.DeviceInfo[0].Instance);
			if (!isVerificarErroSDK())
				isLeitorAtivado = true;
		}
	}

	public void desativarLeitor() {
		// An ID of 0 means no open device, so nothing is closed and the flag is left unchanged.
		short openedDevice = bsp.GetOpenedDeviceID();
		if (openedDevice != 0) {
			bsp.CloseDevice(openedDevice);
			if (!isVerificarErroSDK())
				isLeitorAtivado = false;
		}
	}

	/**
	 * Places a white panel with a "Status" label above a scrolling text area in the centre of the
	 * applet.
	 */
	private void initComponents() {
		this.jPanel1 = new JPanel();
		this.jScrollPane1 = new JScrollPane();
		this.txtStatus = new JTextArea();
		this.jLabel1 = new JLabel();

		setLayout(new BorderLayout());

		this.jPanel1.setBackground(new Color(255, 255, 255));
		this.jPanel1.setPreferredSize(new Dimension(500, 226));

		this.txtStatus.setColumns(20);
		this.txtStatus.setRows(5);
		this.jScrollPane1.setViewportView(this.txtStatus);

		this.jLabel1.setText("Status");

		GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
		this.jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout
				.setHorizontalGroup(jPanel1Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel1Layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												jPanel1Layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addComponent(
																this.jScrollPane1,
																GroupLayout.DEFAULT_SIZE,
																439,
																Short.MAX_VALUE)
														.addComponent(
																this.jLabel1))
										.addContainerGap()));

		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel1Layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(this.jLabel1)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(this.jScrollPane1, GroupLayout.DEFAULT_SIZE,
												263, Short.MAX_VALUE).addContainerGap()));

		add(this.jPanel1, BorderLayout.CENTER);
	}
}
