// Sustituto del servicio web del checador: un servidor HTTP pequeño que contesta las opciones 1 a 4
// con sus propias tablas (stubs/webservice.sql) y la tabla sisusuarios de cada empresa
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServicioWeb implements HttpHandler {
    private static final String[] BASES = {"gmpanindicuaro", "gmsanta", "gmtinga", "gmvilla"};//Bases de conectar() por sisudn
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();//Sesiones abiertas

    public static void main(String[] args) throws IOException{
        int puerto = Integer.getInteger("webservice.puerto", 8080);
        HttpServer servidor = HttpServer.create(new InetSocketAddress(puerto), 0);
        servidor.createContext("/", new ServicioWeb());
        servidor.start();
        System.out.println("Servicio web escuchando en el puerto " + puerto);
    }
    public void handle(HttpExchange t) throws IOException{
        Map<String,String> peticion = new HashMap<String,String>();//Objeto JSON plano de cadenas
        Matcher m = Pattern.compile("\"([^\"]*)\"\\s*:\\s*\"([^\"]*)\"").matcher(new String(t.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
        while(m.find())
            peticion.put(m.group(1), m.group(2));
        Map<String,String> respuesta = new LinkedHashMap<String,String>();
        String ruta = "jdbc:mysql://" + System.getProperty("db.servidor", "localhost") + ":3306/webservice?useSSL=false&useUnicode=true&characterEncoding=UTF-8";
        try(Connection c = DriverManager.getConnection(ruta, System.getProperty("db.usuario", "checador"), System.getProperty("db.password", "checador"))){
            responder(c, peticion, respuesta);
        }catch(SQLException | RuntimeException e){
            respuesta.clear();
            respuesta.put("error", "1");
            respuesta.put("mensaje", "Error del servicio " + e.getMessage());
        }
        String json = "";
        for(Map.Entry<String,String> e : respuesta.entrySet())//JSONDecode del cliente corta en { } y comillas
            json += (json.isEmpty() ? "{" : ",") + "\"" + e.getKey() + "\":\"" + e.getValue().replaceAll("[{}\"]", "") + "\"";
        byte[] salida = (json + "}").getBytes(StandardCharsets.UTF_8);
        t.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        t.sendResponseHeaders(200, salida.length);
        t.getResponseBody().write(salida);
        t.close();
    }
    private void responder(Connection c, Map<String,String> p, Map<String,String> r) throws SQLException{
        r.put("error", "1");
        switch(String.valueOf(p.get("opcion"))){
            case "1"://Inicio de sesión
                PreparedStatement usuario = c.prepareStatement("SELECT sisudn FROM usuarios WHERE usuario=? AND pass=? AND sisudn=?");
                usuario.setString(1, p.get("usuario"));
                usuario.setString(2, p.get("pass"));
                usuario.setString(3, p.get("emp"));
                if(!usuario.executeQuery().next()){
                    r.put("mensaje", "Usuario o contraseña incorrectos");
                    break;
                }
                String token = UUID.randomUUID().toString();
                ResultSet rs = c.prepareStatement("SELECT empid, empnombre FROM " + base(p) + ".sisusuarios WHERE empstatus=1 ORDER BY empid").executeQuery();
                int numrow = 0;
                while(rs.next())
                    r.put("emp" + (++numrow), rs.getInt(1) + ".-" + rs.getString(2));
                tokens.add(token);
                r.put("error", "0");
                r.put("token", token);
                r.put("sisudn", p.get("emp"));
                r.put("numrow", "" + numrow);
                r.put("mensaje", "Bienvenido " + p.get("usuario"));
                break;
            case "2"://Empresas
                ResultSet empresas = c.prepareStatement("SELECT Nombre FROM empresas ORDER BY sisudn").executeQuery();
                int numemp = 0;
                while(empresas.next())
                    r.put("Nombre" + (++numemp), empresas.getString(1));
                r.put("error", "0");
                r.put("numemp", "" + numemp);
                break;
            case "3"://Cierre de sesión
                if(tokens.remove(String.valueOf(p.get("token")))){
                    r.put("error", "0");
                    r.put("mensaje", "Sesión cerrada");
                }
                else{
                    r.put("error", "99");
                    r.put("mensaje", "La sesión no existe o ya expiró");
                }
                break;
            case "4"://Asistencia
                PreparedStatement empleado = c.prepareStatement("SELECT empnombre FROM " + base(p) + ".sisusuarios WHERE empstatus=1 AND empid=?");
                empleado.setString(1, p.get("empid"));
                ResultSet nombre = empleado.executeQuery();
                if(!nombre.next()){
                    r.put("mensaje", "El empleado no existe o no está activo");
                    break;
                }
                PreparedStatement registro = c.prepareStatement("INSERT INTO asistencias (sisudn, empid) VALUES (?, ?)");
                registro.setString(1, p.get("emp"));
                registro.setString(2, p.get("empid"));
                registro.executeUpdate();
                r.put("error", "0");
                r.put("mensaje", "Asistencia registrada de " + nombre.getString(1));
                break;
            default:
                r.put("mensaje", "Opción no válida");
        }
    }
    private String base(Map<String,String> p){//Base de datos de la empresa emp
        return BASES[Integer.parseInt(p.get("emp")) - 1];
    }
}
