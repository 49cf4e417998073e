/*
 * Stand-in del servidor web de la emisora, que aquí no existe. Sirve los archivos de datos/
 * (logo, lista de grabaciones en JSON, página web) y recibe el formulario de contacto en
 * POST /contacto: guarda cada mensaje en un archivo y responde "OK", o un texto de error si falta
 * name, email o message.
 *
 * Uso: java stubs/estacion/ServidorEstacion.java [puerto] [carpeta de datos] [archivo de mensajes]
 * (por defecto 8089, stubs/estacion/datos y target/mensajes-contacto.txt).
 */
package estacion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class ServidorEstacion {
    private final HttpServer servidor;
    private final Path datos;
    private final Path mensajes;

    public ServidorEstacion(int puerto, Path datos, Path mensajes) throws IOException {
        this.datos = datos.toAbsolutePath().normalize();
        this.mensajes = mensajes;
        servidor = HttpServer.create(new InetSocketAddress(puerto), 0);
        servidor.createContext("/", this::servirArchivo);
        servidor.createContext("/contacto", this::recibirContacto);
    }

    public void start() {
        servidor.start();
    }

    public void stop() {
        servidor.stop(0);
    }

    private void servirArchivo(HttpExchange intercambio) throws IOException {
        Path archivo = datos.resolve(intercambio.getRequestURI().getPath().substring(1)).normalize();
        if (!archivo.startsWith(datos) || !Files.isRegularFile(archivo)) {
            responder(intercambio, 404, "text/plain", "no encontrado".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String nombre = archivo.getFileName().toString();
        String tipo = nombre.endsWith(".png") ? "image/png"
                : nombre.endsWith(".json") ? "application/json; charset=utf-8"
                : nombre.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        responder(intercambio, 200, tipo, Files.readAllBytes(archivo));
    }

    private void recibirContacto(HttpExchange intercambio) throws IOException {
        if (!"POST".equals(intercambio.getRequestMethod())) {
            responder(intercambio, 405, "text/plain", "solo POST".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> campos = new HashMap<>();
        String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String par : cuerpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0)
                campos.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
        }
        for (String requerido : new String[]{"name", "email", "message"}) {
            if (campos.getOrDefault(requerido, "").trim().isEmpty()) {
                responder(intercambio, 400, "text/plain; charset=utf-8",
                        ("ERROR: falta " + requerido).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        // Un mensaje por línea, con sus campos separados por tabuladores
        StringBuilder linea = new StringBuilder();
        for (String campo : new String[]{"tipo", "id", "name", "email", "country", "message"})
            linea.append(campos.getOrDefault(campo, "").replace("\t", " ").replace("\n", "\\n")).append('\t');
        linea.setCharAt(linea.length() - 1, '\n');
        synchronized (this) {
            if (mensajes.toAbsolutePath().getParent() != null)
                Files.createDirectories(mensajes.toAbsolutePath().getParent());
            Files.writeString(mensajes, linea, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        responder(intercambio, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
    }

    private static void responder(HttpExchange intercambio, int estado, String tipo, byte[] cuerpo) throws IOException {
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(estado, cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path datos = Path.of(args.length > 1 ? args[1] : "stubs/estacion/datos");
        Path mensajes = Path.of(args.length > 2 ? args[2] : "target/mensajes-contacto.txt");
        new ServidorEstacion(puerto, datos, mensajes).start();
        System.out.println("Servidor de la emisora en http://localhost:" + puerto + "/ (datos: " + datos + ")");
    }
}
