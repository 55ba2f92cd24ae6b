import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/** ****************************************************************************

     Stand-in for the debugger client BdbjClient.jar: connects to HOST:PORT,
     prints each line received on the socket as "command: LINE" and each
     line of its standard input as "stdin: LINE", and ends on quit, exit,
     terminate or end, or when the socket closes.

**************************************************************************** */

class BdbjClient
{
  public static void main( String[] argv ) throws IOException
    {
      Socket socket = new Socket( argv[1], Integer.parseInt( argv[0] ) );

      Thread stdin = new Thread()
	{
	  public void run()
	    {
	      BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
	      try
		{
		  String line;
		  while( (line = in.readLine()) != null )
		    System.out.println( "stdin: " + line );
		}
	      catch( IOException e )
		{
		}
	    }
	};
      stdin.setDaemon( true );
      stdin.start();

      BufferedReader commands = new BufferedReader( new InputStreamReader( socket.getInputStream() ) );
      String line;
      while( (line = commands.readLine()) != null )
	{
	  System.out.println( "command: " + line );
	  if( line.equals( "quit" ) || line.equals( "exit" ) ||
	      line.equals( "terminate" ) || line.equals( "end" ) )
	    break;
	}
      socket.close();
    }
}
