import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

//Pruebas de los trabajos del checador: la ventana como la crea main, el sustituto del servicio web y MariaDB
public class ChecadorAsistenciaTest {
    private static HttpServer servidor;
    private static Path lector;
    private ChecadorAsistencia ventana;

    @BeforeClass
    public static void iniciarServicios() throws Exception{
        System.getProperties().putIfAbsent("db.servidor", "localhost");
        System.getProperties().putIfAbsent("db.usuario", "checador");
        System.getProperties().putIfAbsent("db.password", "checador");
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", new ServicioWeb());
        servidor.start();
        System.setProperty("webservice.url", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/webservice/");
        lector = Files.createTempDirectory("lector");
        System.setProperty("lector.carpeta", lector.toString());
    }
    @Before
    public void abrirVentana() throws Exception{
        consulta("DELETE FROM webservice.usuarios WHERE usuario='prueba'").executeUpdate();
        consulta("INSERT INTO webservice.usuarios VALUES ('prueba', SHA1('secreta'), 2)").executeUpdate();
        consulta("DELETE FROM gmsanta.sisusuarios WHERE empid IN (7, 8)").executeUpdate();
        consulta("INSERT INTO gmsanta.sisusuarios (empid, sisudn, empnombre) VALUES (7, 2, 'Ana Lopez'), (8, 2, 'Lopez, Ana')").executeUpdate();
        ventana = new ChecadorAsistencia();
    }
    @After
    public void cerrarVentana(){
        ventana.stop();
        ventana.dispose();
    }

    @Test
    public void arrancaConLasEmpresasDelServicio() throws Exception{
        assertEquals("Registro de Huella y Asistencia de Personal", ventana.getTitle());
        assertEquals(800, ((JLabel) campo("fondo")).getIcon().getIconWidth());
        for(String lista : new String[]{"empresas", "empreasis"}){
            JComboBox<?> empresas = (JComboBox<?>) campo(lista);
            assertEquals(4, empresas.getItemCount());
            assertEquals("GM Santa", empresas.getItemAt(1));
        }
    }
    @Test
    public void iniciaSesionSoloConUsuarioYContrasenaCorrectos() throws Exception{
        for(String[] incompleto : new String[][]{{"", "secreta"}, {"prueba", ""}}){
            int desde = iniciarSesion(incompleto[0], incompleto[1]);
            esperarAviso(desde, "Se requieren los campos Usuario y Contraseña");
            assertFalse(avisos().substring(desde).contains("Esperando"));
        }
        esperarAviso(iniciarSesion("prueba", "otra"), "Usuario o contraseña incorrectos");
        assertNotNull(boton("INICIAR SESIÓN"));
        assertNull(boton("LOGOUT"));
        esperarAviso(iniciarSesion("prueba", "secreta"), "Bienvenido prueba");
        assertEquals("7.-Ana Lopez", ((JComboBox<?>) campo("empleados")).getItemAt(0));
        assertEquals("8.-Lopez, Ana", ((JComboBox<?>) campo("empleados")).getItemAt(1));
        assertNotNull(boton("LOGOUT"));
        assertNull(boton("INICIAR SESIÓN"));
    }
    @Test
    public void guardaLaHuellaSoloConMuestrasQueCoinciden() throws Exception{
        esperarAviso(iniciarSesion("prueba", "secreta"), "Bienvenido prueba");
        pulsar("NUEVA CAPTURA");
        tocar("a1", "a2", "a1", "a2");
        pulsar("ASISTENCIA");//Cambiar de pestaña descarta la plantilla
        pulsar("REGISTRO");
        SwingUtilities.invokeAndWait(() -> {});
        assertFalse(boton("GUARDAR").isEnabled());
        pulsar("NUEVA CAPTURA");
        tocar("a1", "a2", "a1", "a2");
        pulsar("NUEVA CAPTURA");
        tocar("a1", "a2", "a1", "b");
        assertEquals("La Plantilla de la Huella no pudo ser creada, Repita el Proceso", dialogo());
        assertFalse(boton("GUARDAR").isEnabled());
        inscribirHuella();
        ResultSet rs = consulta("SELECT HuellaDigital FROM gmsanta.sisusuarios WHERE empid=7").executeQuery();
        assertTrue(rs.next());
        assertNotNull(rs.getBytes(1));
    }
    @Test
    public void registraAsistenciaSoloDeUnaHuellaGuardada() throws Exception{
        esperarAviso(iniciarSesion("prueba", "secreta"), "Bienvenido prueba");
        pulsar("NUEVA CAPTURA");
        inscribirHuella();
        pulsar("ASISTENCIA");
        SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) campo("empreasis")).setSelectedIndex(1));
        int antes = asistencias();
        pulsar("NUEVA CAPTURA");
        tocar("a2", "a1", "a2", "a1");
        assertEquals("Asistencia registrada de Ana Lopez", dialogo());
        assertEquals(antes + 1, asistencias());
        pulsar("NUEVA CAPTURA");
        tocar("b", "b", "b", "b");
        assertEquals("No existe ningún registro que coincida con la huella", dialogo());
        assertEquals(antes + 1, asistencias());
    }
    @Test
    public void pruebaLaConexionConLaBaseDeLaEmpresa() throws Exception{
        esperarAviso(iniciarSesion("prueba", "secreta"), "Bienvenido prueba");
        pulsar("Prueba Conexión");
        Connection conexion = esperar(() -> (Connection) campo("conn"));
        assertEquals("Conexión Exitosa", dialogo());
        esperar(conexion::isClosed);
        String password = System.getProperty("db.password");
        System.setProperty("db.password", "incorrecta");
        try{
            pulsar("Prueba Conexión");
            assertTrue(dialogo().startsWith("Access denied"));
        }finally{
            System.setProperty("db.password", password);
        }
    }
    @Test
    public void cierraSesionAunqueElServicioOlvideElToken() throws Exception{
        esperarAviso(iniciarSesion("prueba", "secreta"), "Bienvenido prueba");
        int desde = avisos().length();
        pulsar("LOGOUT");
        esperarAviso(desde, "Sesión cerrada");
        assertNotNull(boton("INICIAR SESIÓN"));
        assertNull(boton("LOGOUT"));
        esperarAviso(iniciarSesion("prueba", "secreta"), "Bienvenido prueba");
        servidor.removeContext("/");//El servicio se reinicia y olvida los tokens
        servidor.createContext("/", new ServicioWeb());
        desde = avisos().length();
        pulsar("LOGOUT");
        esperarAviso(desde, "La sesión no existe o ya expiró");
        assertNotNull(boton("INICIAR SESIÓN"));
    }

    //Ayudantes
    private void inscribirHuella() throws Exception{//Cuatro muestras de un dedo tras NUEVA CAPTURA, y GUARDAR
        tocar("a1", "a2", "a1", "a2");
        esperar(() -> ((JLabel) campo("mensajesEspeciales")).getText().equals("Ya se puede guardar"));
        pulsar("GUARDAR");
        assertEquals("Huella Guardada Correctamente", dialogo());
    }
    private int iniciarSesion(String usuario, String password) throws Exception{
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) campo("usuario")).setText(usuario);
            ((JTextField) campo("password")).setText(password);
            ((JComboBox<?>) campo("empresas")).setSelectedIndex(1);
        });
        int desde = avisos().length();
        pulsar("INICIAR SESIÓN");
        return desde;
    }
    private Object campo(String nombre){
        try{
            Field f = ChecadorAsistencia.class.getDeclaredField(nombre);
            f.setAccessible(true);
            return f.get(ventana);
        }catch(ReflectiveOperationException e){
            throw new IllegalStateException(e);
        }
    }
    private String avisos(){
        return ((JTextComponent) campo("mensajes")).getText();
    }
    private void esperarAviso(int desde, String aviso) throws Exception{
        esperar(() -> avisos().substring(desde).contains(aviso));
    }
    private JButton boton(String texto){
        return boton(ventana, texto);
    }
    private static JButton boton(Container c, String texto){//Botón visible con ese texto
        for(Component h : c.getComponents()){
            if(h instanceof JButton && h.isShowing() && texto.equals(((JButton) h).getText()))
                return (JButton) h;
            JButton b = h instanceof Container ? boton((Container) h, texto) : null;
            if(b != null)
                return b;
        }
        return null;
    }
    private void pulsar(String texto) throws Exception{
        JButton b = esperar(() -> boton(texto) != null && boton(texto).isEnabled() ? boton(texto) : null);
        SwingUtilities.invokeLater(b::doClick);
    }
    private static void tocar(String... huellas) throws Exception{//Cada imagen que llega a la carpeta es un toque
        for(String huella : huellas){
            Path temporal = Files.createTempFile("huella", ".png");
            Files.write(temporal, ChecadorAsistenciaTest.class.getResourceAsStream("/huella-" + huella + ".png").readAllBytes());
            Path toque = Files.move(temporal, lector.resolve(temporal.getFileName()));
            esperar(() -> !Files.exists(toque));
        }
    }
    private static String dialogo() throws Exception{//Cierra el siguiente diálogo y devuelve su texto
        JDialog d = esperar(() -> {
            for(Window w : Window.getWindows())
                if(w instanceof JDialog && w.isShowing())
                    return (JDialog) w;
            return null;
        });
        String texto = String.valueOf(((JOptionPane) d.getContentPane().getComponent(0)).getMessage());
        SwingUtilities.invokeAndWait(d::dispose);
        return texto;
    }
    private static <T> T esperar(Callable<T> condicion) throws Exception{
        for(int i = 0; i < 300; i++){
            T valor = condicion.call();
            if(valor != null && !Boolean.FALSE.equals(valor))
                return valor;
            Thread.sleep(100);
        }
        throw new AssertionError("Tiempo de espera agotado");
    }
    private static PreparedStatement consulta(String sql) throws Exception{
        Connection c = DriverManager.getConnection("jdbc:mysql://" + System.getProperty("db.servidor") + ":3306/webservice?useSSL=false", System.getProperty("db.usuario"), System.getProperty("db.password"));
        return c.prepareStatement(sql);
    }
    private static int asistencias() throws Exception{
        ResultSet rs = consulta("SELECT COUNT(*) FROM webservice.asistencias WHERE empid=7").executeQuery();
        rs.next();
        return rs.getInt(1);
    }
}
