/*
 * Tests run the BdbjTTY program in its own JVM and check only what it prints and how it exits.
 * start builds the command line, merges the child's error output into its standard output, and has
 * a TTYConnectStreams thread copy that output into one shared byte buffer. Each test then waits
 * for text in that buffer, types lines into the child's standard input and checks the exit status,
 * and stop kills the child after every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

/** Runs the program as a child process, with the stand-ins in stubs/ as the interpreter and client. */
public class BdbjTTYTest
{
  private Process process;
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();

  /**
   * kaffeDir becomes the bdbj.kaffedir property, and bdbj.classpath is passed only when classPath
   * is non-null, so a null checks the program's default.
   */
  private void start( String kaffeDir, String classPath, String... args ) throws Exception
    {
      ProcessBuilder builder = new ProcessBuilder
	( System.getProperty( "java.home" ) + "/bin/java", "-Dbdbj.kaffedir=" + kaffeDir, "-cp", "target/classes" );
      if( classPath != null )
	builder.command().add( "-Dbdbj.classpath=" + classPath );
      builder.command().add( "BdbjTTY" );
      builder.command().addAll( java.util.Arrays.asList( args ) );
      process = builder.redirectErrorStream( true ).start();
      new TTYConnectStreams( process.getInputStream(), output ).start();
    }

  private void waitFor( String text ) throws Exception
    {
      // Polls every 100 ms for up to 600 tries, about 60 seconds, then fails with all output so
      // far in the message.
      for( int i = 0; i < 600 && !output.toString().contains( text ); i++ )
	Thread.sleep( 100 );
      assertTrue( "no '" + text + "' in:\n" + output, output.toString().contains( text ) );
    }

  private void type( String line ) throws Exception
    {
      OutputStream stdin = process.getOutputStream();
      // The newline ends the line for the child's line reader, and the flush sends it at once.
      stdin.write( (line + "\n").getBytes() );
      stdin.flush();
    }

  private int exitCode() throws Exception
    {
      // Fails instead of hanging if the child is still running after 30 seconds, so exitValue
      // cannot throw.
      assertTrue( process.waitFor( 30, TimeUnit.SECONDS ) );
      return process.exitValue();
    }

  @After
  public void stop()
    {
      process.destroy();
    }

  @Test
  public void printsUsageWithoutAClassName() throws Exception
    {
      for( String[] args : new String[][] { {}, { "-nogc" } } )
	{
	  // Clearing the buffer stops text from the first run from satisfying the second run's wait.
	  output.reset();
	  start( "stubs", null, args );
	  assertEquals( 1, exitCode() );
	  waitFor( "Usage: Graphical:    bdbj    <classname> [<files>]" );
	}
    }

  @Test
  public void runsASession() throws Exception
    {
      start( "stubs", "/lib/cp", "-nogc", "Hello", "A.java", "B.java" );
      waitFor( "command: class Hello\ncommand: args \ncommand: file A.java\ncommand: file B.java\ncommand: prompt\n" );
      waitFor( "kaffe -jar -nogcJJC -classpath /lib/cp stubs/bdbj/BdbjClient.jar " );
      // An empty line must bring back the prompt, surrounding spaces must be trimmed before a
      // command is sent, and "input" must pass the rest of the line, even when empty, to the
      // client's standard input.
      type( "" );
      waitFor( "\nBdbj >" );
      type( "  step  " );
      waitFor( "command: step\n" );
      type( "input some text" );
      waitFor( "stdin: some text\n" );
      type( "input" );
      waitFor( "stdin: \n" );
      type( "quit" );
      assertEquals( 0, exitCode() );
    }

  @Test
  public void endOfInputEndsTheSession() throws Exception
    {
      start( "stubs", null, "Hello" );
      waitFor( "command: prompt\n" );
      waitFor( "kaffe -jar stubs/bdbj/BdbjClient.jar " );
      // Closing standard input is end of input, which must end the session with status 0.
      process.getOutputStream().close();
      assertEquals( 0, exitCode() );
    }

  @Test
  public void takesAnotherPortWhenTheFixedOneIsTaken() throws Exception
    {
      // Holding port 24210 open forces the program to use another port, which the client's command
      // line must show.
      try( ServerSocket taken = new ServerSocket( 24210 ) )
	{
	  start( "stubs", null, "Hello" );
	  waitFor( "command: prompt\n" );
	  waitFor( "BdbjClient.jar " );
	  assertFalse( output.toString().contains( "BdbjClient.jar 24210 " ) );
	  type( "quit" );
	  assertEquals( 0, exitCode() );
	}
    }

  @Test
  public void reportsAMissingInterpreter() throws Exception
    {
      start( "no-such-dir", null, "Hello" );
      waitFor( "Exception with socket = java.io.IOException: Cannot run program \"no-such-dir/bin/kaffe\"" );
      process.getOutputStream().close();
      assertEquals( 0, exitCode() );
    }
}
