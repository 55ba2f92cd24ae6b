/**
 * Entry point that starts the console debugger loop with the command-line arguments.
 */
public class BdbjTTY
{
  public static void main( String[] argv )
    {
      new TeletypeInterface(argv);
    }

}
