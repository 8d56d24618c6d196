// Stand-in for the firmware server the online upgrade downloads from (DownloadActivity; the real
// host can't be had here): a plain HTTP/1.0 server on loopback serving the files of one folder,
// the firmware index XML and the images, at the path after the base URL. GET only, a missing file
// is a 404. The app's setting "firmwareUrl" is pointed at url().
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirmwareServer implements Closeable {
    private final File folder;
    private final ServerSocket server;

    /** Serves folder on 127.0.0.1:port (0: a free port). */
    public FirmwareServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "Firmware server");
        thread.setDaemon(true);
        thread.start();
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                answer(client);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] request = String.valueOf(in.readLine()).split(" ");
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // no header changes the answer
        }
        OutputStream out = client.getOutputStream();
        if (request.length < 2 || !"GET".equals(request[0])) {
            head(out, "405 Method Not Allowed", 0);
            return;
        }
        File file = new File(folder, URLDecoder.decode(request[1].split("\\?")[0], "UTF-8"));
        if (!file.isFile()) {
            head(out, "404 Not Found", 0);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        head(out, "200 OK", body.length);
        out.write(body);
        out.flush();
    }

    private static void head(OutputStream out, String status, int length) throws IOException {
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
