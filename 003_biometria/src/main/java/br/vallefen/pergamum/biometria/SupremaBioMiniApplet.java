package br.vallefen.pergamum.biometria;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.suprema.ufe33.UFMatcherClass;
import com.suprema.ufe33.UFScannerClass;

import java.applet.Applet;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.commons.codec.binary.Base64;

/**
 * SupremaBioMiniApplet.java
 * Applet para leitura biométrica utilizando os leitores Suprema.
 */
public class SupremaBioMiniApplet extends Applet {

    // Tamanho máximo do template.
    static final int MAX_TEMPLATE_SIZE = 384;

    // Declara variável para o scanner.
    static UFScannerClass libScanner = null;
    // Declara variável para o matcher.
    static UFMatcherClass libMatcher = null;

    // Declara o handle do leitor.
    Pointer hScanner = null;
    // Declara o handle do comparador.
    Pointer hMatcher = null;

    // Código de erro.
    static int codErro = 0;
    // Mensagem de erro.
    String mensagemErro = null;
    // Indica se o módulo de leitura foi ativado.
    boolean isModuloLeitorAtivado = false;
    // Indica se o comparador foi criado.
    boolean isComparadorCriado = false;
    // Qualidade mínima que a biometria deve ter.
    int qualidadeMinimaTemplate = 50;

    // Mensagem a ser exibida no topo.
    String msgTopo = ".::Leitura Biométrica Suprema::.\n\n";
    // Mensagem inicial a ser exibida.
    String msgInicial = "Clique no botão para iniciar a leitura biométrica.\n";

    /**
     * Método chamado assim que o applet é carregado.
     * Carrega a interface gráfica e as DLLs na thread de eventos.
     */
    @Override
    public void init() {
        try {
            // invokeAndWait blocks until the text area exists and the libraries are loaded, so
            // methods called after init can use txtStatus. Exceptions are only printed, which
            // leaves the library fields null if loading fails.
            java.awt.EventQueue.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    initComponents();
                    carregarDlls();
                    txtStatus.setText(msgTopo + msgInicial);
                }
            });
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finaliza o módulo de leitura que tenha ficado ativo quando o applet é descarregado.
     */
    @Override
    public void destroy() {
        this.desativarModuloLeitor();
    }
    
    /**
     * Controla a leitura biométrica, obtendo o template da digital.
     * 
     * @return String contendo o template biométrico codificado em base64.
     */
    public String getTemplate() {
        txtStatus.setText(msgTopo);
        this.ativarModuloLeitor();
        if(codErro != 0) {
            txtStatus.setText(msgTopo + this.getMensagemErro(codErro) + "\n\n" + msgInicial);
            return null;
        }
        this.recuperarLeitor();
        if(codErro != 0) {
            txtStatus.setText(msgTopo + this.getMensagemErro(codErro) + "\n\n" + msgInicial);
            return null;
        }
        this.configurarLeitor();
        if(codErro != 0) {
            txtStatus.setText(msgTopo + this.getMensagemErro(codErro) + "\n\n" + msgInicial);
            return null;
        }
        byte[] bTemplate = new byte[MAX_TEMPLATE_SIZE];
        int nTemplateSize = 0;
        int nTemplateQuality = 0;
        
        txtStatus.setText(msgTopo + "Posicione seu dedo no leitor biométrico.\n");
        // The buffer is cleared first so that the extraction works on the image captured just
        // below.
        libScanner.UFS_ClearCaptureImageBuffer(hScanner);
        codErro = libScanner.UFS_CaptureSingleImage(hScanner);
        if(codErro != 0) {
            txtStatus.setText(msgTopo + this.getMensagemErro(codErro) + "\n\n" + msgInicial);
            return null;
        }
        else {
            IntByReference refTemplateSize = new IntByReference();
            IntByReference refTemplateQuality = new IntByReference();
            codErro = libScanner.UFS_Extract(hScanner, bTemplate, refTemplateSize, refTemplateQuality);
            if(codErro != 0) {
                txtStatus.setText(msgTopo + this.getMensagemErro(codErro) + "\n\n" + msgInicial);
                return null;
            }
            nTemplateSize = refTemplateSize.getValue();
            nTemplateQuality = refTemplateQuality.getValue();
            // A template below the configured quality is rejected with the local code 1001, even
            // though the library reported success.
            if(nTemplateQuality < qualidadeMinimaTemplate) {
                txtStatus.setText(msgTopo + "Qualidade dos dados coletados muito baixa: " + nTemplateQuality + ".\n" + "O mínimo está configurado como " + qualidadeMinimaTemplate + ".\n" + "Faça nova leitura.\n");
                codErro = 1001;
                return null;
            }
            txtStatus.setText(msgTopo + "Leitura biométrica realizada com sucesso.\n" + "Qualidade dos dados coletados: " + nTemplateQuality + "\n");
        }
        // The module is shut down after every successful read, so the next call to getTemplate
        // runs UFS_Init again.
        this.desativarModuloLeitor();
        if(codErro != 0) {
            txtStatus.setText(msgTopo + this.getMensagemErro(codErro) + "\n\n" + msgInicial);
            return null;
        }
        // The whole 384-byte buffer is encoded, not just the extracted bytes, so the real length
        // travels after the "@dados@" separator. For example, 384 bytes give 128 three-byte
        // groups, which is 512 URL-safe characters with no padding, followed by "@dados@" and the
        // size.
        String templateBase64 = Base64.encodeBase64URLSafeString(bTemplate);
        templateBase64 = templateBase64 + "@dados@" + Integer.toString(nTemplateSize);
        return templateBase64;
    }

    /**
     * Responsável por comparar duas biometrias para saber se são iguais.
     * 
     * @param template1  Template 1 a ser comparado.
     * @param template2  Template 2 a ser comparado.
     * @return  True se a biometria for válida, false caso contrário.
     */
    public boolean getIsBiometriaValida(String template1, String template2) {
        boolean isBiometriaValida = false;
        this.criarComparador();
        if(codErro != 0) {
            txtStatus.setText(msgTopo + this.getMensagemErro(codErro) + "\n\n" + msgInicial);
            return false;
        }
        this.configurarComparador();
        if(codErro != 0) {
            txtStatus.setText(msgTopo + this.getMensagemErro(codErro) + "\n\n" + msgInicial);
            return false;
        }
        byte[] bTemplate1 = null, bTemplate2 = null;
        int nTemplate1Size = 0, nTemplate2Size = 0;
        String[] templateAux = null;

        // Template 1.
        templateAux = template1.split("@dados@");
        // Commons Codec decodes both the standard and the URL-safe alphabet, so the URL-safe text
        // from getTemplate round-trips here.
        bTemplate1 = Base64.decodeBase64(templateAux[0]);
        nTemplate1Size = Integer.parseInt(templateAux[1]);
        // Template 2.
        templateAux = template2.split("@dados@");
        bTemplate2 = Base64.decodeBase64(templateAux[0]);
        nTemplate2Size = Integer.parseInt(templateAux[1]);

        // This keeps each declared size within its decoded array, so the matcher is never told to
        // read past the bytes it receives.
        if(nTemplate1Size < 0 || nTemplate1Size > bTemplate1.length
                || nTemplate2Size < 0 || nTemplate2Size > bTemplate2.length) {
            txtStatus.setText(msgTopo + "Biometria Inválida!\n");
            return false;
        }
        
        IntByReference refVerifySucceed = new IntByReference();
        
        // The matcher reports a match by setting refVerifySucceed to 1; any other value is treated
        // as no match.
        codErro = libMatcher.UFM_Verify(hMatcher, bTemplate1, nTemplate1Size, bTemplate2, nTemplate2Size, refVerifySucceed);
        if(codErro != 0) {
            txtStatus.setText(msgTopo + this.getMensagemErro(codErro) + "\n\n" + msgInicial);
            return false;
        }
        else {
            if(refVerifySucceed.getValue() == 1) {
                isBiometriaValida = true;
            }
            else {
                isBiometriaValida = false;
            }
        }
        // The matcher is deleted after each comparison, so every call to this method creates a new
        // one and configures it again.
        this.deletarComparador();
        if(codErro != 0) {
            txtStatus.setText(msgTopo + this.getMensagemErro(codErro) + "\n\n" + msgInicial);
            return false;
        }
        if(isBiometriaValida) {
            txtStatus.setText(msgTopo + "Biometria Válida!\n");
        }
        else {
            txtStatus.setText(msgTopo + "Biometria Inválida!\n");
        }
        return isBiometriaValida;
    }

    /**
     * Retorna o código de erro e o reseta para 0.
     * 
     * @return  Código de erro.
     */
    public int getCodErro() {
        // codErro is static, so every instance shares it; reading it here also clears it for the
        // next call.
        int codErroRetorno = codErro;
        codErro = 0;
        return codErroRetorno;
    }

    /**
     * Retorna a mensagem de erro.
     * 
     * @param codErroMsg Código de erro.
     * @return  Mensagem de erro.
     */
    public String getMensagemErro(int codErroMsg) {
        mensagemErro = null;
        switch(codErroMsg) {
            // Codes 1000 and 1001 are set by this class itself and are answered without calling
            // the native library.
            case 1000:
                return "Nenhum leitor encontrado.";
            case 1001:
                return "Qualidade dos dados coletados muito baixa.";
            default:
                AccessController.doPrivileged(new PrivilegedAction<Object>() {
                    @Override
                    public Object run() {
                        // Native.toString stops at the first NUL byte, so the buffer only needs
                        // room for the message plus its terminator.
                        byte[] refErr = new byte[512];
                        // The lookup's own result is kept apart, so the static codErro still
                        // holds the error being worded.
                        int codErroBusca = libScanner.UFS_GetErrorString(codErroMsg, refErr);
                        if(codErroBusca == 0) {
                            mensagemErro = Native.toString(refErr);
                        }
                        else {
                            mensagemErro = "Erro indefinido!";
                        }
                        return null;
                    }
                });
                return mensagemErro;
        }
    }

    /**
     * Carrega as DLLs do Suprema.
     * 
     */
    public void carregarDlls() {
        // Both libraries are stored in static fields, so every instance in the same JVM shares
        // them.
        libScanner = Native.loadLibrary("UFScanner", UFScannerClass.class);
        libMatcher = Native.loadLibrary("UFMatcher", UFMatcherClass.class);
    }

    /**
     * Ativa o módulo de leitura.
     * 
     */
    public void ativarModuloLeitor() {
        // The flag is set only after UFS_Init succeeds, so a failed initialization is retried on
        // the next call.
        if(!isModuloLeitorAtivado) {
            codErro = libScanner.UFS_Init();
            if(codErro != 0) {
                return ;
            }
            isModuloLeitorAtivado = true;
        }
    }
    
    /**
     * Recupera o leitor biométrico conectado.
     * 
     */
    public void recuperarLeitor() {
        int nNumber = 0;
        IntByReference refNumber = new IntByReference();
        codErro = libScanner.UFS_GetScannerNumber(refNumber);
        if(codErro != 0) {
            return ;
        }
        nNumber = refNumber.getValue();
        // A scanner count of zero is reported with the local code 1000, and no handle is
        // requested.
        if(nNumber == 0) {
            codErro = 1000; // Nenhum leitor encontrado.
            return ;
        }
        PointerByReference refScanner = new PointerByReference();
        // Recupera a referência ao primeiro leitor encontrado.
        codErro = libScanner.UFS_GetScannerHandle(0, refScanner);
        if(codErro != 0) {
            return ;
        }
        hScanner = refScanner.getValue();
    }

    /**
     * Configura o leitor biométrico, parâmetros como:
     * - Tempo de espera.
     * - Sensibilidade.
     * - Tamanho do template.
     * 
     */
    public void configurarLeitor() {
        IntByReference pValue = new IntByReference();
        // Configura o tempo de espera para leitura.
        pValue.setValue(10000);
        codErro = libScanner.UFS_SetParameter(hScanner, 201, pValue);
        if(codErro != 0) {
            return ;
        }
        // Configura a sensibilidade da leitura.
        pValue.setValue(4);
        codErro = libScanner.UFS_SetParameter(hScanner, 203, pValue);
        if(codErro != 0) {
            return ;
        }
        // Configura o tamanho do template.
        pValue.setValue(MAX_TEMPLATE_SIZE);
        // This must match MAX_TEMPLATE_SIZE, because getTemplate extracts into a buffer of exactly
        // that size.
        codErro = libScanner.UFS_SetParameter(hScanner, 302, pValue);
        if(codErro != 0) {
            return ;
        }
    }
    
    /**
     * Finaliza  utilização do leitor biométrico e libera a memória.
     * 
     */
    public void desativarModuloLeitor() {
        // The flag is cleared only when UFS_Uninit succeeds, so a failed shutdown leaves the
        // module marked as active.
        if(isModuloLeitorAtivado) {
            codErro = libScanner.UFS_Uninit();
            if(codErro != 0) {
                return ;
            }
            isModuloLeitorAtivado = false;
        }
    }

    /**
     * Cria um novo matcher, que é utilizado para comparar biometrias.
     * 
     */
    public void criarComparador() {
        // The handle is stored only on success; if creation fails, hMatcher keeps its previous
        // value.
        if(!isComparadorCriado) {
            PointerByReference refMatcher = new PointerByReference();
            codErro = libMatcher.UFM_Create(refMatcher);
            if(codErro != 0) {
                return ;
            }
            hMatcher = refMatcher.getValue();
            isComparadorCriado = true;
        }
    }

    /**
     * Configura os parâmetros 302 e 301 do comparador biométrico.
     * 
     */
    public void configurarComparador() {
        // The parameters are applied on every comparison, even when the matcher already exists.
        IntByReference pValue = new IntByReference();
        pValue.setValue(4);
        codErro = libMatcher.UFM_SetParameter(hMatcher, 302, pValue);
        if(codErro != 0) {
            return ;
        }
        pValue.setValue(1);
        codErro = libMatcher.UFM_SetParameter(hMatcher, 301, pValue);
        if(codErro != 0) {
            return ;
        }
    }
    
    /**
     * Deleta o comparador biométrico e libera a memória.
     * 
     */
    public void deletarComparador() {
        if(isComparadorCriado) {
            codErro = libMatcher.UFM_Delete(hMatcher);
            if(codErro != 0) {
                return ;
            }
            isComparadorCriado = false;
        }
    }

    /**
     * Inicializa o componentes gráficos.
     * 
     */
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtStatus = new javax.swing.JTextArea();
        jLabel1 = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setPreferredSize(new java.awt.Dimension(500, 226));

        txtStatus.setColumns(20);
        txtStatus.setRows(5);
        jScrollPane1.setViewportView(txtStatus);

        jLabel1.setText("Status");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 439, Short.MAX_VALUE)
                    .addComponent(jLabel1))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
                .addContainerGap())
        );

        add(jPanel1, java.awt.BorderLayout.CENTER);
    }

    // Declaração das variáveis utilizadas nesta interface gráfica.
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea txtStatus;
}
