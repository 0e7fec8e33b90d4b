/*
 * Runs a Swing desktop window that enrolls employee fingerprints and records attendance by
 * matching a live fingerprint against the templates stored for each employee. Login, logout, the
 * company list and attendance records go as JSON POST requests to a web service through
 * peticionJSON, which picks its response handling by an option number. Fingerprint templates are
 * written to and read from a MySQL database chosen by company number, through conectar and
 * desconectar. Reader events are handed to the Swing thread and fed into ProcesarCaptura, which
 * accumulates enrollment features until a template is ready. At that point it either enables
 * saving on the registration tab or runs verification on the attendance tab. The session token,
 * the company number, the active tab, the current template and the latest feature sets are
 * instance fields shared by all of these steps.
 */
import com.digitalpersona.onetouch.DPFPDataPurpose;
import com.digitalpersona.onetouch.DPFPFeatureSet;
import com.digitalpersona.onetouch.DPFPGlobal;
import com.digitalpersona.onetouch.DPFPSample;
import com.digitalpersona.onetouch.DPFPTemplate;
import com.digitalpersona.onetouch.capture.DPFPCapture;
import com.digitalpersona.onetouch.processing.DPFPEnrollment;
import com.digitalpersona.onetouch.processing.DPFPFeatureExtraction;
import com.digitalpersona.onetouch.processing.DPFPImageQualityException;
import com.digitalpersona.onetouch.verification.DPFPVerification;
import com.digitalpersona.onetouch.verification.DPFPVerificationResult;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.plaf.metal.MetalIconFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ChecadorAsistencia extends JFrame{
    //Componentes
    private JLabel fondo = new JLabel();
    /**
     * registro (login), inicio (enrollment) and asistencia (attendance) share the same bounds
     * below the tab buttons, so the show methods hide one panel whenever they make another
     * visible.
     */
    private JPanel registro = new JPanel();
    private JPanel asistencia = new JPanel();
    private JPanel inicio = new JPanel();
    private JTextField usuario = new JTextField();
    private JPasswordField password = new JPasswordField();
    /**
     * empresas and empreasis are filled from the same server list in the same order, so combo
     * index i is sent as company number i+1 in requests and passed to conectar.
     */
    private JComboBox empresas = new JComboBox();
    /**
     * Items come from the login response fields emp1..empN, and guardarHuella takes the employee
     * id from the text before the ".-" separator, so each item must start with its numeric id.
     */
    private JComboBox empleados = new JComboBox();
    private JComboBox empreasis = new JComboBox();
    private JButton pestreg = new JButton();
    private JButton pestasis = new JButton();
    private JButton initsesion = new JButton();
    private JButton guardarRegistro = new JButton();
    private JButton verificarhuella = new JButton();
    private JButton cerrarsesion = new JButton();
    private JButton iniciarlectura1 = new JButton();
    private JButton iniciarlectura2 = new JButton();
    private JButton pruebaconexion=new JButton();
    private JLabel titus = new JLabel();
    private JLabel titpass = new JLabel();
    private JLabel titempresas = new JLabel();
    private JLabel titscroll = new JLabel();
    private JLabel huella1 = new JLabel();
    private JLabel huella2 = new JLabel();
    private JLabel mensajesEspeciales=new JLabel();
    private JLabel instruccion1 = new JLabel();
    private JScrollPane scroll = new JScrollPane();
    private JTextArea mensajes = new JTextArea();
    
    private Border border = LineBorder.createGrayLineBorder();
    private Icon iconoRegistro = MetalIconFactory.getTreeComputerIcon();
    private Icon iconoAsistencia = MetalIconFactory.getFileChooserListViewIcon();
    private Icon iconoCerrarSesion = MetalIconFactory.getTreeLeafIcon();
    /**
     * Every JSON request goes to this endpoint, read from the system property webservice.url when
     * it is set.
     */
    private String url=System.getProperty("webservice.url","http://checador.example///webservice/");//Url del servidor
    /**
     * Holds the token from a successful login. An empty string means no session: mostrarRegistro
     * then shows the login panel, and it is cleared again on logout or on error code 99.
     */
    private String Cookie="";//Cookie Recividida por el servidor
    /**
     * Company number returned by login, used only by guardarHuella to choose the database.
     * Attendance and the connection test take the company from empreasis instead, and logout
     * resets it to 1.
     */
    private int sisudn=1;//Indicador de la empresa
    /**
     * ProcesarCaptura reads this to decide which label shows the fingerprint image and which
     * buttons to re-enable once a template is ready.
     */
    private int ventana=1;//Indicador de la pestaña activa (1 registro, 2 asistencia)
    //componentes de librerias
    private DPFPCapture Lector = DPFPGlobal.getCaptureFactory().createCapture();
    /**
     * Accumulates enrollment features across successive captures until its template status becomes
     * ready or failed. Every new capture run and every tab switch clears it.
     */
    private DPFPEnrollment Reclutador = DPFPGlobal.getEnrollmentFactory().createEnrollment();
    private DPFPVerification Verificador = DPFPGlobal.getVerificationFactory().createVerification();
    /**
     * After enrollment this holds the template to save. During verificarHuella it is overwritten
     * with each stored template in turn, so only the tab 1 flow relies on it holding the enrolled
     * template.
     */
    private DPFPTemplate template;
    public static String TEMPLATE_PROPERTY = "template";
    /**
     * Both feature sets are extracted from the most recent sample only. verificarHuella compares
     * featuresverificacion against the database, not the enrolled template.
     */
    public DPFPFeatureSet featuresinscripcion;
    public DPFPFeatureSet featuresverificacion;
    
    /**
     * Shared by conectar and desconectar, so only one database connection is tracked at a time;
     * each database method closes it in its finally block.
     */
    Connection conn = null;//Varaible de tipo conexion
    
    public ChecadorAsistencia(){
          super("Registro de Huella y Asistencia de Personal");
          this.setLayout(null);
          // The frame is shown before any component is added; the repaint at the end of the
          // constructor makes the components added by initComponentes appear.
          this.setVisible(true);
          this.setBounds(300,100,800,600);
          this.setResizable(false);
          // Closing does nothing by default, so the listener below decides what happens: it sends
          // the logout request first and then ends the process.
          this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
          this.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent we){
                // cerrarSesion performs a blocking HTTP request, so the window closes only after
                // the server answers or the request fails.
                cerrarSesion();
                System.exit(0);
            }
          });
          initComponentes();
          repaint();
    }
    
    //Componentes
    private void initComponentes(){
          // The background path is relative to the working directory. If the file is missing, the
          // label just shows no image and no error is raised.
          Image img = new ImageIcon("img/touch1.jpg").getImage();//Imagen de fondo  
          Image icon = img.getScaledInstance(800, 600, Image.SCALE_SMOOTH);//Redimencion del fondo
          fondo.setBounds(0,0,800,600);
          fondo.setIcon(new ImageIcon(icon));
          // The background label acts as the root container; every child is placed with explicit
          // setBounds coordinates.
          fondo.add(registro);
          fondo.add(asistencia);
          fondo.add(inicio);
          fondo.add(pestreg);
          fondo.add(pestasis);
          fondo.add(cerrarsesion);
          fondo.add(titscroll);
          fondo.add(scroll);
          fondo.add(mensajesEspeciales);
            // Status strip at the top that shows how many samples the enrollment still needs, or
            // that saving or attendance is possible.
            mensajesEspeciales.setBounds(202,0,300,30);
            mensajesEspeciales.setOpaque(true);
            mensajesEspeciales.setBackground(Color.WHITE);
            mensajesEspeciales.setBorder(border);
          mensajes.setColumns(20);
          mensajes.setRows(5);
          // Read-only log area. EscribirMensaje appends to it and scrolls it to the bottom.
          mensajes.setEditable(false);//Solo sera de lectura
          titscroll.setBounds(500,420,290,30);
          titscroll.setText("AVISOS");
          titscroll.setHorizontalAlignment(SwingConstants.CENTER);
          titscroll.setForeground(Color.white);
          scroll.setBounds(500,450,290,120);
          scroll.setViewportView(mensajes);
          registro.setLayout(null);
          registro.setBounds(0,30,800,370);
          registro.setVisible(true);
          registro.setOpaque(false);
          asistencia.setLayout(null);
          asistencia.setBounds(0,30,800,370);
          asistencia.setVisible(false);
          asistencia.setOpaque(false);
            asistencia.add(huella2);  
            asistencia.add(iniciarlectura2);
            asistencia.add(verificarhuella);
            asistencia.add(empreasis);
                empreasis.setBounds(550,100,200,30);
            iniciarlectura2.setBounds(550,200,200,30);
            iniciarlectura2.setText("NUEVA CAPTURA");
            iniciarlectura2.setOpaque(true);
            iniciarlectura2.setBackground(Color.WHITE);
            iniciarlectura2.setBorder(border);
            iniciarlectura2.setHorizontalAlignment(SwingConstants.CENTER);
            // Starts a fresh attendance capture: it discards earlier features, starts the reader
            // and shows the sample count, and the button stays disabled until the ready branch of
            // ProcesarCaptura or nuevaLectura enables it again.
            iniciarlectura2.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent evt){
                    Reclutador.clear();
                    start();
                    EstadoHuellas();
                    iniciarlectura2.setEnabled(false);
                    huella2.setIcon(null);
                }
            });
            verificarhuella.setBounds(600,330,150,30);
            verificarhuella.setText("GUARDAR");
            verificarhuella.setOpaque(true);
            verificarhuella.setEnabled(false);
            verificarhuella.setBackground(Color.WHITE);
            verificarhuella.setBorder(border);
            // This button is hidden, so on the attendance tab verification runs automatically from
            // ProcesarCaptura once the template is ready.
            verificarhuella.setVisible(false);
            verificarhuella.setHorizontalAlignment(SwingConstants.CENTER);
            verificarhuella.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent evt){
                    verificarHuella();               
                }
            });
            //Prueba de conexion   
            pruebaconexion.setBounds(0,0,200,30);
            // The test button is placed on the enrollment panel but tests the database of the
            // company selected in empreasis.
            pruebaconexion.setText("Prueba Conexión");
            pruebaconexion.setOpaque(true);
            pruebaconexion.setVisible(true);
            pruebaconexion.setBackground(Color.WHITE);
            pruebaconexion.setBorder(border);
            pruebaconexion.setHorizontalAlignment(SwingConstants.CENTER);
            pruebaconexion.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent evt){
                    prueba_conexion();               
                }
            });
                    
            
            // DibujarHuella scales each captured image to this label's 400x370 size.
            huella2.setBounds(10,30,400,370);
            huella2.setOpaque(true);
            huella2.setBackground(Color.WHITE);
            huella2.setBorder(border);
          
          
          titus.setBounds(200,100,100,30);
          titus.setText("USUARIO");
          titus.setForeground(Color.white);
          titpass.setBounds(200,150,100,30);
          titpass.setText("PASSWORD");
          titpass.setForeground(Color.white);
          titempresas.setBounds(200,200,100,30);
          titempresas.setText("EMPRESA");
          titempresas.setForeground(Color.white);
          usuario.setBounds(300,100,200,30);
          password.setBounds(300,150,200,30);
          empresas.setBounds(300,200,200,30);
          registro.add(titus);
          registro.add(titpass);
          registro.add(titempresas);
          registro.add(usuario);
          registro.add(password);
          registro.add(empresas);
          registro.add(initsesion);
          // Tab buttons: the active tab is painted cyan and the other light gray by
          // mostrarRegistro and mostrarAsistencia.
          pestreg.setBounds(0,0,100,30);
          pestreg.setText("REGISTRO");
          pestreg.setIcon(iconoRegistro);
          pestreg.setBackground(Color.CYAN);
          pestreg.setOpaque(true);
          pestreg.setBorder(border);
          pestreg.setHorizontalAlignment(SwingConstants.CENTER);
          pestreg.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                mostrarRegistro();
            }
          });
          pestasis.setBounds(101,0,100,30);
          pestasis.setText("ASISTENCIA");
          pestasis.setIcon(iconoAsistencia);
          pestasis.setBackground(Color.LIGHT_GRAY);
          pestasis.setOpaque(true);
          pestasis.setBorder(border);
          pestasis.setHorizontalAlignment(SwingConstants.CENTER);
          pestasis.addActionListener(new java.awt.event.ActionListener(){
              public void actionPerformed(java.awt.event.ActionEvent evt){
                  mostrarAsistencia();
              } 
          });
          initsesion.setBounds(260,250,200,30);
          initsesion.setText("INICIAR SESIÓN");
          initsesion.setOpaque(true);
          initsesion.setBackground(Color.WHITE);
          initsesion.setBorder(border);
          initsesion.setHorizontalAlignment(SwingConstants.CENTER);
          // iniciarSesion validates the fields first and sends nothing when either one is empty.
          initsesion.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                iniciarSesion();
            } 
          });
          inicio.setLayout(null);
          inicio.setBounds(0,30,800,370);
          inicio.setVisible(false);
          inicio.setOpaque(false);
          huella1.setBounds(10,30,400,370);
          huella1.setOpaque(true);
          huella1.setBackground(Color.WHITE);
          huella1.setBorder(border);
          instruccion1.setBounds(450,150,300,170);
          instruccion1.setOpaque(true);
          instruccion1.setBackground(Color.WHITE);
          instruccion1.setBorder(border);
          instruccion1.setText("<html>ELIJA AL EMPLEADO QUE DESEA REGITRAR<p> PONGA SU DEDO EN EL LECTOR 4 VECES");
          instruccion1.setHorizontalAlignment(SwingConstants.CENTER);
          empleados.setBounds(550,100,200,30);
          guardarRegistro.setBounds(600,330,150,30);
          guardarRegistro.setText("GUARDAR");
          guardarRegistro.setOpaque(true);
          guardarRegistro.setEnabled(false);
          guardarRegistro.setBackground(Color.WHITE);
          guardarRegistro.setBorder(border);
          guardarRegistro.setHorizontalAlignment(SwingConstants.CENTER);
          // Enabled only in the ready branch of ProcesarCaptura, so guardarHuella runs only after
          // a template exists.
          guardarRegistro.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                guardarHuella();
            }
          });
          iniciarlectura1.setBounds(445,330,150,30);
          iniciarlectura1.setText("NUEVA CAPTURA");
          iniciarlectura1.setOpaque(true);
          iniciarlectura1.setBackground(Color.WHITE);
          iniciarlectura1.setBorder(border);
          iniciarlectura1.setHorizontalAlignment(SwingConstants.CENTER);
          // Same sequence as the attendance capture button, but for the enrollment panel.
          iniciarlectura1.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                Reclutador.clear();
                start();
                EstadoHuellas();
                iniciarlectura1.setEnabled(false);
                huella1.setIcon(null);
            }
          });
          cerrarsesion.setBounds(700,0,100,30);
          cerrarsesion.setText("LOGOUT");
          cerrarsesion.setIcon(iconoCerrarSesion);
          cerrarsesion.setBackground(Color.CYAN);
          cerrarsesion.setOpaque(true);
          cerrarsesion.setBorder(border);
          cerrarsesion.setHorizontalAlignment(SwingConstants.CENTER);
          cerrarsesion.setVisible(false);
          // Shown only after a successful login (the opcion 1 handler) and hidden again after a
          // successful logout.
          cerrarsesion.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                cerrarSesion();
            }
          });
          inicio.add(huella1);
          inicio.add(empleados);
          inicio.add(instruccion1);
          inicio.add(guardarRegistro);
          inicio.add(iniciarlectura1);
          inicio.add(pruebaconexion);
          
          this.add(fondo);
          // The company list is requested once, synchronously, while the window is being built; if
          // that request fails, both company combos stay empty. Iniciar comes after it and only
          // registers listeners, because capture starts from the NUEVA CAPTURA buttons.
          solicitarEmpresas();
          Iniciar();
    }
    //Métodos
    public void solicitarEmpresas(){//Función para sol¡licitar las empresas al servidor
        // Builds the body {"identificador":"1","opcion":"2"}. The same option number 2 tells
        // peticionJSON to fill the company combos from the reply.
        String identificador="1";
        String opcion="2";
        StringEntity fd=null;
        Map<String,String> datos = new HashMap<String, String>();
        String [] attrnom=new String[2];
        attrnom[0]="identificador";
        datos.put(attrnom[0],identificador);
        attrnom[1]="opcion";
        datos.put(attrnom[1],opcion);
        try {
            // If encoding fails, fd stays null and is passed on to peticionJSON unchanged.
            fd = new StringEntity(this.JSONEncode(datos,attrnom));
        } catch (UnsupportedEncodingException ex) {
            this.EscribirMensaje(ex.getMessage());
        }
        this.EscribirMensaje("Esperando...");
        this.peticionJSON(url, 2, fd);
    }
    /**
     * The tab shows the login panel when there is no token and the enrollment panel when there is
     * one. Any capture in progress is reset either way.
     */
    public void mostrarRegistro(){
        if(Cookie.equals("")){
            registro.setVisible(true);
            inicio.setVisible(false);
        }
        else{
            inicio.setVisible(true);
            registro.setVisible(false);
        }
        nuevaLectura();//Funcion que reestablece la variables
        ventana=1;
        this.pestreg.setBackground(Color.CYAN);
        this.pestasis.setBackground(Color.LIGHT_GRAY);
        asistencia.setVisible(false);
    }
    public void mostrarAsistencia(){
        // Hides the login or the enrollment panel depending on the session, then shows the
        // attendance panel.
        if(Cookie==""){
            registro.setVisible(false);
        }
        else{
            inicio.setVisible(false); 
        }
        nuevaLectura();
        ventana=2;
        asistencia.setVisible(true);
        this.pestreg.setBackground(Color.LIGHT_GRAY);
        this.pestasis.setBackground(Color.CYAN);
    }
    /**
     * Stops the reader, discards the partial enrollment and both images, re-enables both capture
     * buttons and clears the template. Every tab switch goes through here, so no capture carries
     * over between tabs.
     */
    public void nuevaLectura(){
        stop();
        Reclutador.clear();
        huella1.setIcon(null);
        iniciarlectura1.setEnabled(true);
        huella2.setIcon(null);
        iniciarlectura2.setEnabled(true);
        // setTemplate fires a property change even when the value is set to null.
        setTemplate(null);
        guardarRegistro.setEnabled(false);
    }
    public void mostrarInicio(){
        registro.setVisible(false);
        inicio.setVisible(true);
    }
    /**
     * Sends the current token, which may be empty when no one is logged in, as on window close
     * before any login.
     */
    public void cerrarSesion(){
        String identificador="1";
        String opcion="3";
        StringEntity fd=null;
        Map<String,String> datos = new HashMap<String, String>();
        String [] attrnom=new String[3];
        attrnom[0]="identificador";
        datos.put(attrnom[0],identificador);
        attrnom[1]="opcion";
        datos.put(attrnom[1],opcion);
        attrnom[2]="token";
        datos.put(attrnom[2],Cookie);
        try {
            fd = new StringEntity(this.JSONEncode(datos,attrnom));
        } catch (UnsupportedEncodingException ex) {
            this.EscribirMensaje(ex.getMessage());
        }
        this.EscribirMensaje("Esperando...");
        this.peticionJSON(url, 3, fd);
    }
    /**
     * Returns true only when both the user name and the password are non-empty; otherwise it logs
     * a message and the caller stops.
     */
    public boolean verificar(){
        if(!usuario.getText().equals(""))
            if(!password.getText().equals(""))
                return true;
        this.EscribirMensaje("Se requieren los campos Usuario y Contraseña");
        return false;
    }
    public void iniciarSesion(){
        if(!verificar())
            return;
        String identificador="1";
        String opcion="1";
        // The company number is the combo index plus one, so the second listed company is sent as
        // "2".
        int emp=empresas.getSelectedIndex()+1;
        String nombre=usuario.getText();
        // Only the 40-character lowercase hex SHA-1 of the password is sent, never the typed text.
        String pass=getSHA1(password.getText());
        StringEntity fd=null;
        Map<String,String> datos = new HashMap<String, String>();
        String [] attrnom=new String[5];
        attrnom[0]="identificador";
        datos.put(attrnom[0],identificador);
        attrnom[1]="opcion";
        datos.put(attrnom[1],opcion);
        attrnom[2]="usuario";
        datos.put(attrnom[2],nombre);
        attrnom[3]="pass";
        datos.put(attrnom[3],pass);
        attrnom[4]="emp";
        datos.put(attrnom[4],""+emp);
        try {
            fd = new StringEntity(this.JSONEncode(datos,attrnom));
        } catch (UnsupportedEncodingException ex) {
            this.EscribirMensaje(ex.getMessage());
        }
        this.EscribirMensaje("Esperando...");
        this.peticionJSON(url, 1, fd);
    }
    /**
     * Sends the matched employee id together with the company selected on the attendance tab; the
     * reply is shown in a dialog by the opcion 4 handler.
     */
    public void registrarAsistencia(int empid){
        String identificador="1";
        String opcion="4";
        String emp=""+empid;
        // This local variable hides the sisudn field, so attendance uses the empreasis selection
        // and never the company from login.
        String sisudn;
        sisudn=""+(this.empreasis.getSelectedIndex()+1);
        StringEntity fd=null;
        Map<String,String> datos = new HashMap<String, String>();
        String [] attrnom=new String[4];
        attrnom[0]="identificador";
        datos.put(attrnom[0],identificador);
        attrnom[1]="opcion";
        datos.put(attrnom[1],opcion);
        attrnom[2]="empid";
        datos.put(attrnom[2],emp);
        attrnom[3]="emp";
        datos.put(attrnom[3],sisudn);
        try {
            fd = new StringEntity(this.JSONEncode(datos,attrnom));
        } catch (UnsupportedEncodingException ex) {
            this.EscribirMensaje(ex.getMessage());
        }
        this.EscribirMensaje("Esperando...");
        this.peticionJSON(url, 4, fd);
    }
    /**
     * Handles the option numbers 1 login, 2 company list, 3 logout and 4 attendance. The request
     * runs on the calling thread and blocks it until the response arrives or fails.
     */
    public void peticionJSON(String url,int opcion,StringEntity data){/*Opcion indicara que acciones se realizara al recibir una respuesta, esto con el fin de darle un uso general*/
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost request = new HttpPost(url);
            request.addHeader("content-type","application/json");
            request.addHeader("Accept","application/json");
            request.setEntity(data);
            // A new client is created for each call and its connection manager is shut down in
            // finally, so no connection is reused between requests.
            HttpResponse response = httpClient.execute( request );
            if(response!=null){
                String in=EntityUtils.toString(response.getEntity());
                Map<String, String> result=JSONDecode(in);
                // The error code 99 check runs before the option branches, for every option. If
                // the reply has no "error" field, parseInt throws and the catch below logs the
                // message.
                if(Integer.parseInt(result.get("error"))==99){
                    Cookie="";
                    mostrarRegistro();
                    this.EscribirMensaje(result.get("mensaje"));
                }
                // A successful login stores the token and company, replaces the employee list,
                // switches to the enrollment panel and clears the login fields.
                if(opcion==1){
                    if(Integer.parseInt(result.get("error"))==0){
                        Cookie=result.get("token");
                        sisudn=Integer.parseInt(result.get("sisudn"));
                        empleados.removeAllItems();
                        // numrow gives the count of employee fields: a numrow of 3 adds emp1, emp2
                        // and emp3 in that order.
                        for(int i=1;i<=Integer.parseInt(result.get("numrow"));i++){
                            empleados.addItem(result.get("emp"+i));
                        }
                        this.mostrarInicio();
                        cerrarsesion.setVisible(true);
                        usuario.setText("");
                        password.setText("");
                        // Resetting the company combo to index 0 assumes at least one company was
                        // loaded; an empty combo makes this throw, and the catch below logs it.
                        empresas.setSelectedIndex(0);
                    }
                    this.EscribirMensaje(result.get("mensaje"));
                }
                // Appends to both combos without clearing them first; only the single call from
                // initComponentes reaches this branch.
                if(opcion==2){
                    if(Integer.parseInt(result.get("error"))==0){
                        for(int i=1;i<=Integer.parseInt(result.get("numemp"));i++){
                            empresas.addItem(result.get("Nombre"+i));
                            empreasis.addItem(result.get("Nombre"+i));
                        }
                    }
                }
                // A successful logout clears the session, returns to the login panel, hides LOGOUT
                // and stops the reader.
                if(opcion==3){
                    if(Integer.parseInt(result.get("error"))==0){
                        Cookie="";
                        sisudn=1;
                        mostrarRegistro();
                        cerrarsesion.setVisible(false);
                        stop();
                    }
                    this.EscribirMensaje(result.get("mensaje"));
                }
                // The server message goes to an information dialog when error is 0 and to an error
                // dialog otherwise.
                if(opcion==4){
                    if(Integer.parseInt(result.get("error"))==0)
                        JOptionPane.showMessageDialog(null,result.get("mensaje"),"Verificacion de Huella",JOptionPane.INFORMATION_MESSAGE);
                    else 
                        JOptionPane.showMessageDialog(null,result.get("mensaje"),"Verificacion de Huella",JOptionPane.ERROR_MESSAGE);
                }
                this.EscribirMensaje("Petición Finalizada...");
            }
            else{
                // Reached only when execute returns no response object; transport failures go to
                // the catch instead.
                this.EscribirMensaje("Esperando...");
            }
        } 
        catch (Exception ex) {
            this.EscribirMensaje(ex.getMessage()+" Error Inesperado");
        } 
        finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    /**
     * Hashes the platform-default bytes of the text and returns 32 lowercase hex characters.
     */
    public String getMD5(String input) {/*Funcion para obtener el hash MD5 de un texto*/
        try {  
            // Create MD5 Hash  
            MessageDigest md = MessageDigest.getInstance("MD5");  
            byte[] messageDigest = md.digest(input.getBytes());  
            // Convert message digest into hex value  
            BigInteger number = new BigInteger(1,messageDigest);  
            // BigInteger drops leading zero digits: a digest starting with byte 0x0a prints as
            // "a...", so the loop below pads it back to "0a...".
            String hashtext = number.toString(16);  
            // Now we need to zero pad it if you actually want the full 32 chars.  
            while (hashtext.length() < 32) {  
                hashtext = "0" + hashtext;  
            }  
            return hashtext;  
        }   
        catch (NoSuchAlgorithmException e) {  
            throw new RuntimeException(e);  
        }  
    } 
    /**
     * DigestUtils returns the digest already as 40 lowercase hex characters.
     */
    public String getSHA1(String input) {/*Funcion para obtener el hash SHA1 de un texto*/ 
        return org.apache.commons.codec.digest.DigestUtils.sha1Hex(input);//Este metodo retorna el hash, sin necesidad de hacer mas conversiones
    }
    /**
     * Parses only a flat JSON object into a string map. It takes the text between the first "{"
     * and the first "}", so nested objects, arrays or a "}" inside a value cut the result short.
     */
    public Map<String,String> JSONDecode(String json){
        Map<String,String> data = new HashMap<String, String>();
        String []cad1=json.split("\\{");
        cad1=cad1[1].split("\\}");
        // The lookahead splits at a comma only when an even number of quotes follows it. In
        // {"a":"1","m":"x, y"} the comma after "1" splits, while the one inside "x, y" has a
        // single quote after it and does not.
        String []cad2=cad1[0].split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");//Solo separan las comas fuera de comillas
        for(int i=0;i<cad2.length;i++){
            // A limit of 2 splits only at the first colon, so a value such as "08:30" stays whole.
            // An entry with no colon leaves attr with one element and throws.
            String []attr=cad2[i].split(":",2);
            // Every double quote is removed from keys and values, escaped ones included, while
            // backslashes are kept. Unquoted numbers pass through unchanged.
            data.put(attr[0].replaceAll("\"",""),attr[1].replaceAll("\"",""));
        }
        return data;
    }
    /**
     * Writes keys in the order given by attrnom, which must name every key of the map and hold at
     * least data.size() entries. The map {identificador=1, opcion=2} with those names gives
     * {"identificador":"1","opcion":"2"}.
     */
    public String JSONEncode(Map<String,String> data, String[] attrnom){
        String json="{";
        for(int i=0;i<data.size();i++){
            // Backslashes are doubled before quotes are escaped, so a\"b becomes a\\\"b and the
            // backslash added for a quote is not doubled again.
            String valor=data.get(attrnom[i]).replace("\\","\\\\").replace("\"","\\\"");//Comillas y diagonales escapadas
            if(json.equals("{")){
                json+="\""+attrnom[i]+"\":\""+valor+"\"";
            }
            else{
                json+=",\""+attrnom[i]+"\":\""+valor+"\"";
            }
        }
        json+="}";
        return json;
    }
    public void EscribirMensaje(String mensaje){
       mensajes.append(mensaje+"\n");
       // Jumps to the bottom of the log so that the newest message stays visible.
       scroll.getVerticalScrollBar().setValue(scroll.getVerticalScrollBar().getMaximum());
    }
    /**
     * The reader calls these listeners on its own thread; each one uses invokeLater so the Swing
     * updates and ProcesarCaptura run on the event dispatch thread.
     */
    protected void Iniciar(){
        Lector.addDataListener(new com.digitalpersona.onetouch.capture.event.DPFPDataAdapter(){
            public void dataAcquired(final com.digitalpersona.onetouch.capture.event.DPFPDataEvent e){
                SwingUtilities.invokeLater(new Runnable(){
                   public void run(){
                       EscribirMensaje("La Huella Digital ha sido Capturada");
                       ProcesarCaptura(e.getSample());
                   }
                });
            }
        });
        Lector.addReaderStatusListener(new com.digitalpersona.onetouch.capture.event.DPFPReaderStatusAdapter(){
            public void readerConnected(final com.digitalpersona.onetouch.capture.event.DPFPReaderStatusEvent e){
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                       EscribirMensaje("El Sensor de Huella Digital esta Activado o Conectado");
                    }
                });
            }
            public void readerDisconnected(final com.digitalpersona.onetouch.capture.event.DPFPReaderStatusEvent e){
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        EscribirMensaje("El Sensor de Huella Digital esta Desactivado o no Conecatado");
                    }
                });
            }
        });
        Lector.addSensorListener(new com.digitalpersona.onetouch.capture.event.DPFPSensorAdapter(){
            public void fingerTouched(final com.digitalpersona.onetouch.capture.event.DPFPSensorEvent e){
                SwingUtilities.invokeLater(new Runnable(){
                   public void run(){
                     EscribirMensaje("El dedo ha sido colocado sobre el Lector de Huella");
                   }
                });
            }
            public void fingerGone(final com.digitalpersona.onetouch.capture.event.DPFPSensorEvent e){
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                       EscribirMensaje("El dedo ha sido quitado del Lector de Huella");
                    }
                });
            }
        });
        Lector.addErrorListener(new com.digitalpersona.onetouch.capture.event.DPFPErrorAdapter(){
            public void errorReader(final com.digitalpersona.onetouch.capture.event.DPFPErrorEvent e){
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        EscribirMensaje("Error: "+e.getError());
                    }
                });
            }
        });
        Lector.addErrorListener(new com.digitalpersona.onetouch.capture.event.DPFPErrorAdapter(){
            public void errorReader(final com.digitalpersona.onetouch.capture.event.DPFPErrorEvent e){
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        EscribirMensaje("Error: "+e.getError());
                    }
                });
            }
        });
    }
    /**
     * Returns null when the library rejects the sample's quality; ProcesarCaptura then ignores
     * that capture and the reader keeps running.
     */
    public DPFPFeatureSet extraerCaracteristicas(DPFPSample sample, DPFPDataPurpose purpose){
        DPFPFeatureExtraction extractor=DPFPGlobal.getFeatureExtractionFactory().createFeatureExtraction();
        try{
            return extractor.createFeatureSet(sample,purpose);
        }catch(DPFPImageQualityException e){
            return null;
        }
    }        
    public Image CrearImagenHuella(DPFPSample sample){
        return DPFPGlobal.getSampleConversionFactory().createImage(sample);
    }
    /**
     * Scales with the default algorithm to the exact size given, without keeping the aspect ratio.
     */
    public ImageIcon DibujarHuella(Image image, int width,int height){
        return new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_DEFAULT));
    }
    public void EstadoHuellas(){
        // getFeaturesNeeded decreases with each accepted sample, so the strip counts down toward a
        // ready template.
        EscribirMensaje("Muestra de Huellas Necesarias para Guardar Template "+ Reclutador.getFeaturesNeeded());
        this.mensajesEspeciales.setText("Huellas Necesarias: "+ Reclutador.getFeaturesNeeded());
    }
    public void start(){
        Lector.startCapture();
        EscribirMensaje("Utilizando el Lector de Huella Dactilar ");
    }
    public void stop(){
        Lector.stopCapture();
        EscribirMensaje("No se está usando el Lector de Huella Dactilar ");
    }
    public DPFPTemplate getTemplate(){
        return template;
    }
    /**
     * Fires a property change with the old and new template so that any listener registered on the
     * frame sees each change, null included.
     */
    public void setTemplate(DPFPTemplate template){
        DPFPTemplate old = this.template;
        this.template = template;
        firePropertyChange(TEMPLATE_PROPERTY, old, template);
    }
    /**
     * Each accepted sample is added to the enrollment and drawn on the active tab's label. When
     * the enrollment reports ready, tab 1 enables saving and tab 2 starts verification at once;
     * when it reports failed, everything is reset and capture starts again after a dialog.
     */
    public void ProcesarCaptura(DPFPSample sample) {//Procesa la muestra capturada por el lector
       featuresinscripcion = extraerCaracteristicas(sample,DPFPDataPurpose.DATA_PURPOSE_ENROLLMENT);//Información para registrar la huella
       // Verification features come from this same sample, so on tab 2 the last of the enrollment
       // samples is the one matched against the database.
       featuresverificacion = extraerCaracteristicas(sample,DPFPDataPurpose.DATA_PURPOSE_VERIFICATION);//Información para verificar la huella
        // Procesar la muestra de la huella y crear un conjunto de características para la inscripcion.
        if(featuresinscripcion != null){
            try {
                Reclutador.addFeatures(featuresinscripcion);// Agregar las caracteristicas a la plantilla a crear
                // Dibujar la caracteristicas de la huella.
                Image image = CrearImagenHuella(sample);//se crea la imagen de la huella para mostrarla
                if(ventana==1)
                    huella1.setIcon(DibujarHuella(image,huella1.getWidth(),huella1.getHeight()));
                if(ventana==2)
                    huella2.setIcon(DibujarHuella(image,huella2.getWidth(),huella2.getHeight()));
            } catch (DPFPImageQualityException ex) {//Excepciones
                System.err.println("Error: "+ex.getMessage());
            }
            finally {
                // Runs even when addFeatures rejects the sample, so the status is refreshed and
                // checked after every extracted sample. Any status other than ready or failed just
                // waits for the next capture.
                EstadoHuellas();
                // Comprobar el estado de la plantilla en el reclutador
                switch(Reclutador.getTemplateStatus()){
                    case TEMPLATE_STATUS_READY:	// Reporta cuando el conjunto de caracteristicas necearias para tener la plantilla completa
                        // The reader is stopped before the template is taken, so no further sample
                        // arrives while saving or verifying.
                        stop();
                        setTemplate(Reclutador.getTemplate());
                        EscribirMensaje("La Plantilla de la Huella ha Sido Creada");
                        if(ventana==1){
                            iniciarlectura1.setEnabled(true);
                            guardarRegistro.setEnabled(true);
                            this.mensajesEspeciales.setText("Ya se puede guardar");
                        }
                        if(ventana==2){
                            iniciarlectura2.setEnabled(true);
                            verificarhuella.setEnabled(true);
                            this.mensajesEspeciales.setText("Ya se puede registrar Asistencia");
                            // Verification runs directly on the Swing thread here, so the window
                            // waits for the database query and the attendance request.
                            verificarHuella();
                        }
                        
                    break;
                    case TEMPLATE_STATUS_FAILED:// informes cuando la creación de la plantilla ha fallado
                        // The partial enrollment and the template are discarded, saving is
                        // disabled, and capture restarts only after the dialog is closed.
                        Reclutador.clear();
                        stop();
                        EstadoHuellas();
                        setTemplate(null);
                        guardarRegistro.setEnabled(false);
                        JOptionPane.showMessageDialog(null,"La Plantilla de la Huella no pudo ser creada, Repita el Proceso","Inscripcion de Huellas Dactilares",JOptionPane.ERROR_MESSAGE);
                        start();
                    break;
                }
            }
        }
    }
    /**
     * Opens a MySQL connection for company numbers 1 to 4, each mapped to its own database; any
     * other number leaves the database name empty. Host, user and password come from system
     * properties when they are set.
     */
    public Connection conectar(int sisudn){//Función para realizar conexión con la base de datos
        String puerto="3306";
        String nomservidor=System.getProperty("db.servidor","203.0.113.10");
        String db="";
        String ruta;
        String user =System.getProperty("db.usuario","DB_USER");
        String pass =System.getProperty("db.password","DB_PASSWORD");
        switch (sisudn) {
            case 1:
                db="gmpanindicuaro";
                break;
            case 2:
                db="gmsanta";
                break;
            case 3:
                db="gmtinga";
                break;
            case 4:
                db="gmvilla";
                break;
        }
        try{
            ruta = "jdbc:mysql://";
            String servidor=nomservidor+":"+puerto+"/";
            Class.forName("com.mysql.jdbc.Driver");
            // The connection is stored in the shared field as well as returned, which lets
            // desconectar close it later.
            conn = DriverManager.getConnection(ruta + servidor+db+"?useUnicode=true" + "&useJDBCCompliantTimezoneShift=true" + "&useLegacyDatetimeCode=false&" + "serverTimezone=UTC",user, pass);
            if(conn == null) throw new SQLException();
        }catch(SQLException e){
            JOptionPane.showMessageDialog(null,e.getMessage());
        }
        catch (ClassNotFoundException e){
            JOptionPane.showMessageDialog(null,"Se produjo el siguiente error: " + e.getMessage());
        }
        catch (NullPointerException e){
            JOptionPane.showMessageDialog(null,"Se produjo el siguiente error: " + e.getMessage());
        }
        finally{
            // Returning from finally makes the method return the field even on the error paths
            // above.
            return conn;
        }
    }
    /**
     * Closes and clears the shared connection. Calling it again is harmless, because a null field
     * is skipped.
     */
    public void desconectar(){//Cerrar Conexión
        try{
            if(conn != null) conn.close();
        }catch(SQLException e){
            System.err.println("Error al cerrar la conexión."+e.getMessage());
        }
        conn = null;
    }
    /**
     * Requires a ready template and a selected employee; the button is enabled only after the
     * ready status, and the login response fills the employee list.
     */
    public void guardarHuella(){//Funcion para guardar los datos de la huella
       ByteArrayInputStream datosHuella = new ByteArrayInputStream(template.serialize());
        Integer tamanoHuella = template.serialize().length;
        String sql;
        try{
            Connection c=conectar(sisudn);
            if(c==null) return;//conectar ya mostró el error
            sql = "UPDATE sisusuarios SET HuellaDigital=? WHERE empid=?";
            PreparedStatement guardarStmt = c.prepareStatement(sql);
            int empid;//Reconvertimos el dato del empid a int
            // split takes a regular expression in which the dot matches any character followed by
            // "-"; for "12.-Ana" the first match is ".-", which gives 12.
            empid=Integer.parseInt(empleados.getSelectedItem().toString().split(".-")[0]);
            guardarStmt.setBinaryStream(1, datosHuella, tamanoHuella);
            guardarStmt.setString(2, empid+"");
            guardarStmt.execute();
            guardarStmt.close();
            JOptionPane.showMessageDialog(null,"Huella Guardada Correctamente");
            this.guardarRegistro.setEnabled(false);
            // This closes the connection on success, and the finally block then finds the field
            // null; on a SQL error only finally closes it.
            desconectar();//Cerrando Conexión
        } catch (SQLException ex) {//Excepciones
            JOptionPane.showMessageDialog(null,"Error al guardar los datos de la huella.");
        } 
        finally {//Cerrando Conexión
            desconectar();
        }
    }
    /**
     * Loads every active employee of the company selected in empreasis and checks the latest
     * sample against each stored template in turn. The first match sends the attendance record; if
     * nothing matches, a dialog is shown.
     */
    public void verificarHuella(){//Identificar la huella
        String sql;
        try{
            int sisudn=(this.empreasis.getSelectedIndex()+1);
            Connection c=conectar(sisudn);
            if(c==null) return;//conectar ya mostró el error
            sql="SELECT empid,HuellaDigital FROM sisusuarios WHERE empstatus=1";
            PreparedStatement identificarStmt = c.prepareStatement(sql);
            ResultSet rs = identificarStmt.executeQuery();
            int empid=0;
            int referencia=0;
            // Rows are compared in the order the database returns them, and the loop stops at the
            // first template that verifies.
            while (rs.next()){// Recorre todo el resultado con while sino se traen todo el resutado   
                // Lee los datos de la plantilla tomada de la base de datos
                byte templateBuffer[] = rs.getBytes("HuellaDigital");
                // empid is read before the null check, but referencia becomes 1 only on a match,
                // so the id sent afterwards always belongs to the matching row.
                empid=rs.getInt("empid");
                if(templateBuffer==null)
                    continue;
                //Crea una nueva plantilla a partir de la guardada en la base de datos
                DPFPTemplate referenceTemplate = DPFPGlobal.getTemplateFactory().createTemplate(templateBuffer);
                // Envia a verificar la huella y su futucaracterística con la de la base de datos
                setTemplate(referenceTemplate);
                // Compares the verification features of the last captured sample with this stored
                // template through getTemplate.
                DPFPVerificationResult result = Verificador.verify(featuresverificacion, getTemplate());//Comparar caracteristicas con template
                // compara las caracteriticas de la nueva muestra de haules con la plantillal
                //result.isVerified() del resultado del verificador(verdadero o false) si hao o no mach la huella caturada
                if (result.isVerified()){
                    referencia=1;
                    break;
                }
            }
            if(referencia==0){//Si no es conincide
                 JOptionPane.showMessageDialog(null,"No existe ningún registro que coincida con la huella","Verificacion de Huella",JOptionPane.ERROR_MESSAGE);
                 // After a match the template is left holding the matched stored template; only
                 // the no-match path clears it.
                 setTemplate(null);
            }
            else{//Si coicide
                registrarAsistencia(empid);
            }    
        } catch (SQLException e) {//Excepciones
            System.err.println("Error al identificar huella dactilar."+e.getMessage());
        } finally {//Cerrando Conexión
            desconectar();
        }
    }
  
    /**
     * Connects to the database of the company selected in empreasis and runs a one-row query. A
     * SQL error is printed only to standard error, with no dialog.
     */
    public void prueba_conexion(){//Prueba la conexión con la base de datos
        String sql;
        try{
            int sisudn=(this.empreasis.getSelectedIndex()+1);
            Connection c=conectar(sisudn);
            if(c==null) return;//conectar ya mostró el error
            sql="SELECT sisudn FROM sisusuarios WHERE empstatus=1 LIMIT 1";
            PreparedStatement identificarStmt = c.prepareStatement(sql);
            ResultSet rs = identificarStmt.executeQuery();
            int referencia=0;
            while (rs.next()){// Recorre todo el resultado con while sino se traen todo el resutado   
                referencia=1;
            }
            // Success is reported as soon as the query executes, whether or not it returned a row.
            JOptionPane.showMessageDialog(null,"Conexión Exitosa","Verificacion de Conexión",JOptionPane.INFORMATION_MESSAGE);
        } catch (SQLException e) {//Excepciones
            System.err.println("Error al conectar con servidor."+e.getMessage());
        } finally {//Cerrando Conexión
            desconectar();
        }
    }
    
    //Metodo principal
    public static void main(String[] args) {
        // The frame is built on the main thread, and building it also sends the blocking company
        // request.
        new ChecadorAsistencia();
    }
}
