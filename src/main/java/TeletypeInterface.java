/*
 * Parses a command line of an optional -nogc, a class name and debug files, starts a
 * TTYServerSocket thread, then reads console bytes and builds them into lines. A line beginning
 * "input" goes to the program's stdin. Any other non-blank line is trimmed and sent as a debugger
 * command. End of input, or exit, terminate, end or quit, ends the JVM. The argument string passed
 * on stays empty and initial stays 0.
 */
import java.io.IOException;

/** ****************************************************************************

      A Bdbj version that works on a teletype-type interface.

***************************************************************************** */

class TeletypeInterface
{
  private String className = "";
  private String arguments = "";
  private int initial = 0; 

  /**
   * Joins from startIndex with single spaces; {"a","b","c"} from 1 gives "b c".
   */
  private String argsToString( String[] s, int startIndex )
    {
      String ret = "";
      for( int i=startIndex; i<s.length; i++ )
	if( i == (s.length - 1) )
	  ret += s[i];
	else
	  ret += s[i] + " ";
      return ret;
    }


  /**
   * Exits with status 1, so the constructor never goes on with missing arguments.
   */
  private void usage()
    {
      System.out.println( "Bdbj 1.1 (2001) by Sam Placeholder" );
      System.out.println( "Usage: Graphical:    bdbj    <classname> [<files>]" );
      System.out.println( "       Command Line: bdbjtty <classname> [<files>]" );
      System.exit( 1 );
    }


  public TeletypeInterface( String args[] )
    {
      if( args.length < 1 )
	usage();

      int i=0;
      boolean gcOn = true;

      // -nogc is recognized only as the first argument.
      if( args[i].equals( "-nogc" ) )
	{
	  gcOn = false;
	  i++;
	}

      if( i >= args.length )
	usage();

      className = args[i++];
      arguments = "";

      // Every argument after the class name becomes a debug file; the array may be empty.
      String[] debugFiles = new String[args.length - i];
      System.arraycopy( args, i, debugFiles, 0, debugFiles.length );

      TTYServerSocket ttyServerSocket = new TTYServerSocket
	( className, arguments, initial, gcOn, debugFiles );

      ttyServerSocket.start();

      String commandLine = "";

      while( true )
	{
	  int c;

	  try
	    {
	      c = System.in.read();
	    }
	  catch( IOException e )
	    {
	      break;
	    }

	  // On end of input, quit is sent so the client stops before this JVM exits.
	  if( c == -1 )
	    {
	      ttyServerSocket.send("quit");
              System.out.println();
	      System.exit(0);
	    }
	  else
	    {
	      if( c == '\n' )
		{
		  if( commandLine.trim().equals("") ) 
		    System.out.print( "\nBdbj >" );
		  else
		      if( commandLine.startsWith( "input " ) )
			{
			  // Drops only the six-character prefix and keeps the rest untrimmed; "input 4 2"
			  // sends "4 2".
			  ttyServerSocket.
			    sendStdin( commandLine.substring( 6 ) );
			  System.out.print( "\nBdbj >" );
			}
		  else
		    if( commandLine.equals( "input" ) )
		      {
			ttyServerSocket.
			  sendStdin( "" );
			System.out.print( "\nBdbj >" );
		      }
		  else
		    {
		      // Sent before the exit check so the client receives the quitting command before this
		      // JVM ends.
		      ttyServerSocket.send( commandLine.trim() );
		      if( commandLine.trim().equals( "exit" ) ||
			  commandLine.trim().equals( "terminate" ) ||
			  commandLine.trim().equals( "end" ) ||
			  commandLine.trim().equals( "quit" )
			  )
			{
                          System.out.println();
			  System.exit(0);
			}

		    }
		  commandLine = "";
		}
	      else
		commandLine += ((char) c);
	    }
	}
    }
}
