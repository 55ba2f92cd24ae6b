import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** ****************************************************************************

     A Thread that copies what arrives on one stream to another as it
     comes, until the first stream ends.

**************************************************************************** */

class TTYConnectStreams extends Thread
{
  private InputStream in;
  private OutputStream out;

  public TTYConnectStreams( InputStream in, OutputStream out )
    {
      this.in = in;
      this.out = out;
    }

  public void run()
    {
      byte[] buffer = new byte[1024];
      int n;

      try
	{
	  // Flush after each read: a prompt has no newline.
	  while( (n = in.read( buffer )) != -1 )
	    {
	      out.write( buffer, 0, n );
	      out.flush();
	    }
	}
      catch( IOException e )
	{
	  // A read error ends the copy quietly.
	}
    }
}
