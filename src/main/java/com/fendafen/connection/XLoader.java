/*
 * Static helpers for URL encoding, reading classpath resources, sending HTTP requests, reading and
 * writing files, and opening a page in a browser. Failures are logged through XLogger and returned
 * as null or false rather than thrown. Two pieces of shared state change behaviour. The applet set
 * by setNative routes showHTML through the applet context, and LOADER_DEBUG makes loadFromURL log
 * every request and its reply.
 */
package com.fendafen.connection;

import com.fendafen.object.XLogger;
import com.fendafen.object.XString;

import java.applet.Applet;
import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

public class XLoader
{
  public static final XString TYPE_POST = new XString("POST");
  public static final XString TYPE_GET = new XString("GET");
  public static final XString TYPE_PUT = new XString("PUT");
  public static final XString TYPE_DELETE = new XString("DELETE");

  /**
   * Milliseconds, applied to both the connect timeout and the read timeout.
   */
  public static final int TIMEOUT_DEFAULT = 15000;
  
  public static final String RESOURCES = "/com/resource/";
  
  public static boolean LOADER_DEBUG = false;

  private static Applet applet = null;
  
  //----------------------------------------------------------------------------------------------

  public static void setNative(Applet context)
  { applet = context;
  }
  
  //----------------------------------------------------------------------------------------------
  
  public static XString encode(Object value)
  { try
    { return new XString(URLEncoder.encode(value.toString(), "UTF-8"));
    }
    catch (Exception e)
    { return XString.get(value);
    }
  }
  
  /**
   * As in encode, any failure, such as a malformed percent escape, returns the input through
   * XString.get instead of throwing.
   */
  public static XString decode(Object value)
  { try
    { return new XString(URLDecoder.decode(value.toString(), "UTF-8"));
    }
    catch (Exception e)
    { return XString.get(value);
    }
  }
  
  //----------------------------------------------------------------------------------------------
  
  public static XString loadResource(Object value)
  { InputStream stream = XLoader.class.getResourceAsStream(RESOURCES + value.toString());
    
    // A missing resource returns null before any reading is done. A name such as "help.txt"
    // resolves to /com/resource/help.txt.
    if (stream == null)
      return null;
    
    try
    { Writer writer = new StringWriter();
      final char[] buffer = new char[1024];
      Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
      
      // Copies the UTF-8 text in chunks of 1024 characters until read returns -1.
      for (int n = reader.read(buffer); n != -1; n = reader.read(buffer))
        writer.write(buffer, 0, n);
      
      stream.close();
      
      return new XString(writer.toString());
    }
    catch (Exception e)
    { try
      { stream.close();
      }
      catch (Exception c)
      { }
      
      // A read failure also yields null, after a best-effort close.
      return null;
    }
  }
  
  //----------------------------------------------------------------------------------------------

  public static XString loadFromURL(Object url, Object params, boolean post)
  { return loadFromURL(url, params, post, TIMEOUT_DEFAULT);
  }
  
  public static XString loadFromURL(Object url, Object params, boolean post, int timeout)
  { return loadFromURL(url, params, post ? TYPE_POST : TYPE_GET, timeout);
  }

  /**
   * A null params value becomes an empty body. The GET branch sends params in the query string
   * and writes no body.
   */
  public static XString loadFromURL(Object url, Object params, XString type, int timeout)
  { if (params == null)
      params = "";
    
    BufferedReader reader = null;
    Closeable stream = null;
    StringBuilder string = new StringBuilder();
    
    try
    { String address = url.toString();
      // Params "a=1" turn address p into p?a=1, and turn p?x=2 into p?x=2&a=1.
      if (type.isEqual(TYPE_GET) && !params.toString().isEmpty())
        address += (address.indexOf('?') < 0 ? "?" : "&") + params.toString();
      // If the connection isn't an HttpURLConnection, the cast below throws and the catch turns
      // that into a null result.
      URLConnection connection = new URL(address).openConnection();
      connection.setConnectTimeout(timeout);
      connection.setReadTimeout(timeout);
      connection.setDoInput(true);
      connection.setDoOutput(true);

      ((HttpURLConnection) connection).setRequestMethod(type.toString());
      // POST sends params as a form-encoded body and declares its length in bytes.
      if (type.isEqual(TYPE_POST))
      { connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("charset", "utf-8");
        connection.setRequestProperty("Content-Length", Integer.toString(params.toString().getBytes().length));
        stream = new DataOutputStream(connection.getOutputStream());
        ((DataOutputStream) stream).writeBytes(params.toString());
        ((DataOutputStream) stream).flush();
      }
      else
      if (type.isEqual(TYPE_PUT))
      { connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");        
        // PUT writes the body even when params is empty, and it sets no length header.
        stream = new DataOutputStream(connection.getOutputStream());
        ((DataOutputStream) stream).writeBytes(params.toString());
        ((DataOutputStream) stream).flush();          
      }
      else
      if (!type.isEqual(TYPE_GET) && !params.toString().isEmpty())
      { stream = new PrintWriter(new OutputStreamWriter(connection.getOutputStream()));
        ((PrintWriter) stream).write(params.toString());
        ((PrintWriter) stream).flush();    
      }

      // Any other non-GET method, such as DELETE, has written a body only if params was non-empty.
      // Each reply line is stored with a leading newline, which the return strips once.
      reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      
      for (String line = reader.readLine(); line != null; line = reader.readLine())
        string.append('\n').append(line);
    }
    catch (Exception e)
    { XLogger.exception(e, "XLoader loadFromURL");
      // Any failure is logged and the result becomes null. This includes an HTTP error status,
      // which makes getInputStream throw.
      string = null;
    }
    finally
    { if (stream != null)
      { try
        { stream.close();
        }
        catch (Exception c)
        { }
      }
      
      if (reader != null)
      { try
        { reader.close();
        }
        catch (Exception c)
        { }
      }
    }
    
    if (XLoader.LOADER_DEBUG)
      XLogger.log("XLoader loadFromURL %s [%s:%s] -> %s", url, type, params, (string != null ? string : "NULL"));
    
    // Lines "a" and "b" arrive as "\na\nb" and come back as "a\nb". An empty reply gives the empty
    // string, and a failure gives null.
    return (string == null ? null : (string.length() > 0 ? new XString(string.deleteCharAt(0).toString()) : XString.STRING_EMPTY));
  }

  //----------------------------------------------------------------------------------------------

  public static XString loadFromFile(Object name)
  { StringBuilder string = new StringBuilder();
    BufferedReader reader = null;

    try
    { reader = new BufferedReader(new InputStreamReader(Files.newInputStream(Paths.get(name.toString()))));
      
      // Unlike loadFromURL, each line keeps a trailing newline, so a file holding "a" and "b"
      // gives "a\nb\n". Reading uses the platform default charset.
      for (String line = reader.readLine(); line != null; line = reader.readLine())
        string.append(line).append('\n');
    }
    catch (IOException e)
    { string = null;
      XLogger.exception(e, "XLoader loadFromFile");
    }
    
    if (reader != null)
    { try
      { reader.close();
      }
      catch (Exception c)
      { }
    }
     
    // Null signals a failed read; an empty file gives an empty string.
    return (string != null ? new XString(string) : null);
  }
  
  public static boolean saveToFile(Object name, Object contents)
  { PrintWriter writer = null;
    boolean success = true;

    try
    { writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(name.toString())));
      // Text is encoded in the platform default charset. Closing the writer below flushes it to
      // disk, so the file is complete only after the close.
      writer.write(contents.toString());
    }
    catch (Exception e)
    { success = false;
      XLogger.exception(e, "XLoader saveToFile");
    }
  
    if (writer != null)
    { try
      { writer.close();
      }
      catch (Exception c)
      { }
    }
			
    // True unless opening or writing threw; errors raised while closing are ignored.
    return success;
  }
  
  //----------------------------------------------------------------------------------------------

  public static void showHTML(Object url)
  { showHTML(url, true);
  }
  
  public static void showHTML(Object url, boolean blank)
  { showHTML(url, blank, true);
  }
  
  private static void showHTML(Object url, boolean blank, boolean retry)
  { try
    { if (applet != null)
        applet.getAppletContext().showDocument(new URL(url.toString()), blank ? "_BLANK" : null);
      else
        Desktop.getDesktop().browse(new URI(url.toString()));
    }
    catch (Exception e)
    { XLogger.exception(e, "XLoader showHTML: %s", url);

      // Try again with http:// in front
      if (retry && !url.toString().startsWith("http://"))
        showHTML("http://" + url.toString(), blank, false);
    }
  }
}
