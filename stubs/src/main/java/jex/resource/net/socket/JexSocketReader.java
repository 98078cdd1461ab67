// Stand-in for the framework's socket reader: one UTF-8 line at a time in each direction.
package jex.resource.net.socket;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class JexSocketReader implements Closeable {

  private Socket _socket = null;
  private BufferedReader _reader = null;
  private Writer _writer = null;

  public JexSocketReader(Socket socket) throws IOException {
    _socket = socket;
    _reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    _writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
  }

  /**
   * The next line; an IOException when the other side has closed.
   */
  public String readLine() throws IOException {
    String strLine = _reader.readLine();
    if (strLine == null) {
      throw new IOException("connection closed");
    }
    return strLine;
  }

  public void writeLine(String line) throws IOException {
    _writer.write(line + "\n");
    _writer.flush();
  }

  public void close() throws IOException {
    _socket.close();
  }
}
