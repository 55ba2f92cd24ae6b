/*
 * Runs on its own thread: it opens a listening socket, launches the interpreter on BdbjClient.jar
 * with that socket's port and host as arguments, and accepts the client's connection. After
 * connecting, TTYConnectStreams threads copy the process's stdout and stderr to the console, and
 * send and sendStdin start delivering text; until then both drop it. A handshake sends class,
 * args, one file line per debug file, then prompt. The thread then waits for the process to exit
 * and closes both sockets.
 */
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/** ****************************************************************************

     A TCP Server that starts Kaffe with BdbjClient.jar and listens
     for its connection.

     The interpreter process's streams are used as follows:

     stdin:  Receives input sent with the "input" command.

     stdout: Copied to System.out.

     stderr: Copied to System.err.

     Debugger commands are sent over the socket.

**************************************************************************** */


class TTYServerSocket extends Thread {

  /**
   * Tried first; if binding it throws, run binds port 0 so the system picks a free port, and that
   * port is what gets passed to the client.
   */
  public int DEFAULT_PORT = 24210;

  /**
   * Used both to build the launch path and to find the last directory break in getClassname.
   */
  private static String sep = System.getProperty( "file.separator" );

  private Process process;
  private ServerSocket serverSocket = null;
  private Socket socket = null;

  private String kaffeLocation = System.getProperty( "bdbj.kaffedir" );
  private String classPath  = System.getProperty( "bdbj.classpath" );
  private String kaffeOptions = System.getProperty( "bdbj.options" );
  private String classname;
  private String args;
  private int initial;
  private boolean gcOn;
  private String[] debugFiles;

  /**
   * Static, so these copier threads are shared by all instances and each run replaces them.
   */
  private static TTYConnectStreams stdout = null;
  private static TTYConnectStreams stderr = null;

  private PrintWriter socketOut = null;
  private PrintWriter processOut = null;



/*  Make sure all communication is via this proc.  */

  public synchronized void send( String s )
    {
      // Synchronized so the console thread and the handshake in run never interleave lines on the
      // socket.
      if( socketOut != null ) 
	{
	  socketOut.println( s );
	  socketOut.flush();
	}
    }

  /**
   * Feeds a line to the interpreted program's standard input; it is lost if setOut has not run
   * yet.
   */
  public synchronized void sendStdin( String s )
    {
      if( processOut != null )
	{
	  processOut.println( s );
	  processOut.flush();
	}
    }

  /**
   * Called from run only after accept succeeds, which is what enables send and sendStdin.
   */
  private synchronized void setOut( OutputStream os, OutputStream ps )
    {
      socketOut = new PrintWriter( new OutputStreamWriter(os) );
      processOut = new PrintWriter( new OutputStreamWriter(ps) );
    }



  /**
   * Strips directories and the ".java" suffix; with "/" as separator, "src/Foo.java" gives "Foo",
   * while "Foo.class" gives "".
   */
  private String getClassname( String filename )
    {
      int separatorIndex = filename.lastIndexOf(sep);
      String classname;
      if( separatorIndex == -1 )
	classname = filename;
      else
	classname = filename.substring( separatorIndex+sep.length() );

      if( classname.endsWith( ".java" ) )
	return classname.substring( 0, classname.length()-(".java").length() );
      else
	return "";
    }



  public TTYServerSocket( String classname, String args, int initial,
			  boolean gcOn, String debugFiles[] )
    {
      this.classname = classname;
      this.args = args;
      this.initial = initial;
      this.gcOn    = gcOn;
      this.debugFiles = debugFiles;

      // Unset properties fall back to the current directory, no classpath and no extra options, so
      // the command string never contains "null".
      if( kaffeLocation == null )
	kaffeLocation = ".";

      if( classPath == null )
	classPath  = "";

      if( kaffeOptions == null )
	kaffeOptions = "";
    }



  public void run()
    {
      try
	{
	  try
	    {
	      try
		{
		  serverSocket = new ServerSocket( DEFAULT_PORT );
		}
	      catch( Exception e )
		{
		  serverSocket = new ServerSocket( 0 );
		}
	      // With gcOn false and no classpath, this yields roughly ./bin/kaffe -jar -nogcJJC
	      // ./bdbj/BdbjClient.jar 24210 host; exec splits the string on whitespace.
	      process = Runtime.getRuntime().
		exec( kaffeLocation + sep +
		      "bin" + sep + "kaffe -jar " +
		      (( gcOn ) ? "" : "-nogcJJC ") +
		      ( classPath.trim().equals("") ? "" :
		      ( "-classpath " + classPath + " " )) + kaffeOptions + " " +
		      kaffeLocation + sep + "bdbj" + sep + "BdbjClient.jar " +
		      serverSocket.getLocalPort() + " " + 
		      serverSocket.getInetAddress().getHostName()
		      );

	      // Wait at most 60 seconds for the client; on timeout accept throws, the exception is
	      // printed and the interpreter is stopped.
	      serverSocket.setSoTimeout( 60000 );
	      socket = serverSocket.accept();

	      // Attached only after accept, so process output produced earlier waits in the pipes.
	      stdout = new TTYConnectStreams( process.getInputStream(),
						       System.out );
	      stderr = new TTYConnectStreams( process.getErrorStream(),
						       System.err );

	      setOut( socket.getOutputStream(), process.getOutputStream() );

	      stdout.start();
	      stderr.start();

	      // The order is class, args, files, then prompt.
	      send( "class " + classname );
	      send( "args " + args );

              for( int i=0; i<debugFiles.length; i++ )
                send( "file " + debugFiles[i] );

	      send( "prompt" );

	      // Blocks this thread until the interpreter exits, normally after TeletypeInterface sends
	      // quit.
	      process.waitFor();
	    }
	  catch( Exception e )
	    {
	      System.out.println( "Exception with socket = " + e );
	      // process is null if binding or exec failed.
	      if( process != null )
		process.destroy();
	    }
	}
      finally
	{
	  try 
	    {
	      // The listening socket is closed first because socket is still null if accept failed;
	      // that second close then throws and is ignored.
	      serverSocket.close();
	      socket.close();
	    }
	  catch( Exception e )
	    {
	    }
	}
    }
}
