/*
 * Applet that reads a fingerprint from an attached reader, turns it into a Base64 template, and
 * checks whether two such templates match above a similarity threshold. init builds the Swing
 * status area on the event thread, then points the native-library loader at an
 * architecture-specific directory and installs the license. Each operation starts the SDK through
 * ativarSdk and stops it through desativarSdk, and the isSdkOn flag keeps those calls paired.
 * Reader presence comes only from PLUG and UNPLUG events handled in onCaptureEvent, so getTemplate
 * first calls recuperarLeitor to give those events a window before it checks isLeitorConectado.
 */
package br.vallefen.pergamum.biometria;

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

import cyvofen.biometric.BiometricImage;
import cyvofen.biometric.BiometricSDK;
import cyvofen.biometric.BiometricScanner;
import cyvofen.biometric.BiometricTemplate;
import cyvofen.biometric.CaptureEventListener;
import cyvofen.biometric.samples.applet.Base64;
import cyvofen.biometric.samples.util.LicenseHelper;

public class DigiScanFS80Applet extends Applet implements CaptureEventListener {

    private String chaveSdk = "YOUR-SDK-LICENSE-KEY";
    // Tolerancia da validacao biometrica. Quanto maior mais restrito.
    protected static int similaridadeMinimaValidacao = 40;
    /**
     * onCaptureEvent writes isLeitorConectado and getTemplate reads it. isSdkOn lets the SDK start
     * and stop calls be repeated without side effects.
     */
    private boolean isLeitorConectado = false, isSdkOn = false;
    final CyvofenSynchronousCapture cyvofenSynchronousCapture = new CyvofenSynchronousCapture();
    String msgTopo = ".::Leitura Biométrica DigiScan::.\n\n";
    String msgInicial = "Clique no botão para iniciar a leitura biométrica.\n";

    @Override
    public void init() {
        try {
            // invokeAndWait blocks init until the UI is built and the library is configured. Any
            // exception thrown there is only printed, which can leave txtStatus unset.
            EventQueue.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    initComponents();
                    carregarBiblioteca();
                    // This must run after initComponents, because txtStatus is created there.
                    txtStatus.setText(msgTopo + msgInicial);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // This stops the SDK only if an operation left it running. Otherwise the flag makes it a
        // no-op.
        desativarSdk();
    }

    public void carregarBiblioteca() {
        String arch = "x86";
        // A JVM reporting "64" selects the x64 directory. Any other reported value keeps x86.
        if (System.getProperty("sun.arch.data.model").equals("64")) {
            arch = "x64";
        }

        // Define o diretório onde a aplicação buscará pelas DLL's do SDK
        LicenseHelper.setLibrariesDirectory("C:\\veridis\\" + arch);

        // Instala a licença do SDK
        BiometricSDK.InstallLicense(this.chaveSdk);
    }

    // Retorna o valor do Template, em Base64, da digital lida pelo Leitor
    public String getTemplate() {
        txtStatus.setText(msgTopo);
        // This probes the reader by starting the SDK, waiting, and stopping it again, so the SDK
        // is off when the check below runs.
        recuperarLeitor();
        // Verifica a conexão do leitor biométrico
        if (!isLeitorConectado) {
            txtStatus.setText(msgTopo + "Nenhum leitor encontrado.\n\n" + msgInicial);
            return null;
        }

        BiometricImage biometricImage = null;
        txtStatus.setText(msgTopo + "Posicione seu dedo no leitor biométrico.\n");
        try {
            // The synchronous capture helper gets a timeout of 10000. A null result falls through
            // to the failure branch at the end.
            biometricImage = cyvofenSynchronousCapture.capture(10000);
        } catch (Exception e) {
            txtStatus.setText(msgTopo + "Erro ao capturar biometria.\n\n" + msgInicial);
            e.printStackTrace();
            return null;
        }

        // Verifica se capturou a digital
        if (biometricImage != null) {
            // The SDK is started for template extraction, and every exit path below stops it
            // again.
            ativarSdk();
            BiometricTemplate biometricTemplate;
            try {
                biometricTemplate = new BiometricTemplate(biometricImage);
            } catch (RuntimeException e) {
                desativarSdk();
                throw e;
            }

            if (biometricTemplate.getData() == null) {
                txtStatus.setText(msgTopo + "Erro ao extrair template.\n\n" + msgInicial);
                desativarSdk();
                return null;
            } else {
                // The data is encoded while the SDK is still active, and the SDK is stopped only
                // afterwards.
                String templateBase64 = Base64.encodeBytes(biometricTemplate.getData());
                desativarSdk();
                txtStatus.setText(msgTopo + "Leitura biométrica realizada com sucesso.\n");
                return templateBase64;
            }
        } else {
            txtStatus.setText(msgTopo + "Erro ao capturar biometria.\n\n" + msgInicial);
            return null;
        }
    }

    // Retorna se um template é válido em relação ao outro, passados como parâmetro
    public boolean getIsBiometriaValida(String sTemplate1, String sTemplate2) {
        int similaridade;
        this.ativarSdk();
        try {
            // Any exception from decoding, building or matching lands in the catch below, which
            // reports an error and returns false.
            BiometricTemplate biometricTemplate1 = new BiometricTemplate(Base64.decode(sTemplate1));
            BiometricTemplate biometricTemplate2 = new BiometricTemplate(Base64.decode(sTemplate2));

            if (biometricTemplate1.getData() == null || biometricTemplate2.getData() == null) {
                txtStatus.setText(msgTopo + "Erro na validação biometrica.\n\n" + msgInicial);
                desativarSdk();
                return false;
            } else {
                // Verifica se os templates são iguais
                similaridade = biometricTemplate1.match(biometricTemplate2);
                // For example, with the default threshold of 40, a match score of 55 is reported
                // as valid.
                if (similaridade > similaridadeMinimaValidacao) {
                    txtStatus.setText(msgTopo + "Biometria Válida!\n");
                    desativarSdk();
                    return true;
                } else {
                    txtStatus.setText(msgTopo + "Biometria Inválida!\n");
                    desativarSdk();
                    return false;
                }
            }
        } catch (Exception e) {
            txtStatus.setText(msgTopo + "Erro na validação biometrica.\n\n" + msgInicial);
            desativarSdk();
            return false;
        }
    }

    // Sempre retorna 0.
    public int getCodErro() {
        return 0;
    }

    // Ativa SDK
    public void ativarSdk() {
        // The flag is set even when StartSDK was skipped, so nested calls stay idempotent.
        if (!isSdkOn) {
            BiometricSDK.StartSDK(this);
        }
        isSdkOn = true;
    }

    // Desativa SDK
    public void desativarSdk() {
        if (isSdkOn) {
            BiometricSDK.StopSDK(this);
        }
        isSdkOn = false;
    }

    // Método para reload dos leitores biométricos conectados
    public void recuperarLeitor() {
        ativarSdk();
        // Aguarda os eventos de conexão do leitor enquanto o SDK está ativo.
        try {
            // This half-second pause is the only window for PLUG events. If the sleep is
            // interrupted, the status shows an error, but the SDK is still stopped afterwards.
            Thread.sleep(500);
        } catch (Exception ex) {
            txtStatus.setText(msgTopo + "Erro no método recuperarLeitor.\n\n" + msgInicial);
            ex.printStackTrace();
        }
        desativarSdk();
    }

    // Evento informando quando o leitor é conectado ou desconectado
    @Override
    public void onCaptureEvent(CaptureEventListener.CaptureEventType eventType, BiometricScanner reader, BiometricImage image) {

        // Only PLUG and UNPLUG change the flag, so the most recent of them decides what
        // getTemplate sees. Every other event type is ignored.
        switch (eventType) {
            case PLUG:
                isLeitorConectado = true;
                break;
            case UNPLUG:
                isLeitorConectado = false;
                break;
            default:
                break;
        }
    }

    private JLabel jLabel1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTextArea txtStatus;

    /**
     * This builds a white panel with a "Status" label above a scrollable text area and puts it in
     * the centre of the applet's BorderLayout.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        txtStatus = new JTextArea();
        jLabel1 = new JLabel();

        this.setLayout(new BorderLayout());

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setPreferredSize(new Dimension(500, 226));

        txtStatus.setColumns(20);
        txtStatus.setRows(5);
        jScrollPane1.setViewportView(txtStatus);

        jLabel1.setText("Status");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The scroll pane starts at 439 wide and may grow up to Short.MAX_VALUE, with container
        // gaps on both sides.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 439, Short.MAX_VALUE)
                .addComponent(jLabel1))
                .addContainerGap())
        );
        // Vertically, the label sits above the scroll pane with a related gap between them, and
        // the pane starts at 263 tall and may grow.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
                .addContainerGap())
        );

        this.add(jPanel1, BorderLayout.CENTER);
    }
}
