import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * This class provides a method to run a command as an external process and have all the IO for that
 * process go *through* the running program.
 *
 */
public class ExternalProcess
{
   /**
    * Constructor for calling a different command.
    *
    */
    public ExternalProcess(String command, int sleepTime)
    {
       errorMessages = new Vector();

       // set the sleep time

       this.sleepTime = sleepTime;

       // Clamps to 100..5000 ms. For example, 0 becomes 100 and 9000 becomes 5000.
       if(this.sleepTime <= 0)
          this.sleepTime = MINIMUM_SLEEP_TIME;
       if(this.sleepTime > MAXIMUM_SLEEP_TIME)
          this.sleepTime = MAXIMUM_SLEEP_TIME;

       // if a command has been given as a parameter, process it

       this.command = command; 

       // Runs synchronously, so the constructor does not return until the process exits.
       if(this.command != null)
          runCommand();
    }
   
    /**
     * Set the command to the given string.
     *
     */
    public void setCommand(String command)
    {
       this.command = command;
    }
    
    /**
     * Get the current command.
     *
     */
    public String getCommand()
    { return command;
    }

    /**
     * Stop an existing process.
     *
     */
    public void killCommand()
    {
       // proc is non-null only while runCommand is executing, so this can only act when called
       // from another thread during a run; at any other time it does nothing.
       if(proc != null)
          proc.destroy();
    }

    /**
     * Create a new process and set up the pipes, etc. so that the 
     * IO that is going to be done with the process will be set up correctly. Also,  
     * sleep for enough time to let the process initialize itself then ping it
     * to make it cough up whatever it has and not hold on to it.
     *
     */
    public void runCommand()
    {
       try
       {
          // exec(String) splits on whitespace and uses no shell, so "ls -al" works but pipes and
          // quoting do not.
          proc = Runtime.getRuntime().exec(command);

          input  = proc.getInputStream(); 
          error  = proc.getErrorStream();
          output = proc.getOutputStream();

          // The readers start before waitFor so the child never stalls on a full stdout or stderr
          // pipe.
          startInput();
          startError();
          startOutput();

          // wait for the process to finish executing

          proc.waitFor();
          // Set when waitFor completes. A command that cannot be started sets -1; after an
          // interrupt the previous value (initially 0) remains.
          exitValue = proc.exitValue();
          if(debug)
             System.out.println("Process Exited - exit value = " + exitValue);
       }
       catch(IOException e)
       {
          exitValue = -1;
       }
       catch(InterruptedException e)
       {
       }
       
       if(proc != null)
          proc.destroy();

       // After this, getStatus returns false until the next run.
       proc = null;
    }

    /**
     * Start the thread that takes in input from the process under 
     * consideration and dumps the data to screen if debug status
     * is set to true.
     *
     */
    public void startInput()
    {
        new Thread(new Runnable()
                   {
                   public void run()
                   {
                      try
                      {
                         int n;
                    
                         // read returns -1 at end of stream, which ends the thread.
                         while((n = input.read(buf)) > 0)
                         {
                            if(debug)
                               System.out.println("output from process \n\n" + new String(buf, 0, n));
                         }
                      }
                      catch(IOException e)
                      {
                      }
                   }
                   }
                 ).start();
    }
   
     /**
      * Start the thread that takes in the error stuff coming from the 
      * process under consideration. If debug is set to true, the 
      * stuff concerning errors gets printed to the screen. 
      *
      */
     public void startError()
     {
        new Thread(new Runnable()
                   {
                   public void run()
                   {
                      try
                      {
                         int n;
                    
                         while((n = error.read(ebuf)) > 0)
                         {
                            // Chunks hold up to 1000 bytes and are decoded with the platform
                            // charset, so one message may span several entries.
                            String message = new String(ebuf, 0, n);

                            if(debug)
                               System.out.println("error from process: \n\n" + message); 
                            
                            // store all the messages so that they can be summarized 
                            // if necessary

                            errorMessages.add(message);
                         }
                      }
                      catch(IOException e)
                      {
                      }
                   }
                   }
                 ).start();
     }

     /**
      * This thread handles the output that goes into the process under 
      * consideration.
      *
      */
     public void startOutput()
     {
        new Thread(new Runnable()
                   {
                   public void run()
                   {
                      try
                      {
                         // If the process has already exited, the write throws an IOException that
                         // is ignored.
                         Thread.sleep(sleepTime);
                         if(debug)
                            System.out.println("About to ping.....");
                         output.write(("ping" + System.getProperty("line.separator")).getBytes());
                         output.flush();
                      }
                      catch(InterruptedException e)
                      {
                      }
                      catch(IOException e)
                      {
                      }
                   }
                   }
                 ).start();
     }

     public boolean getStatus()
     {
        if(proc == null)
           return false;
        else
           return true;
     }

     /**
      * Get the exit value of the process that has terminated.
      *
      */
     public int getExitValue()
     {
        return exitValue;
     }

     /**
      * Set debug to true to make the program write output to the screen that 
      * is coming from the process.
      *
      */
     public void setDebug(boolean isDebug)
     {
        if(isDebug)
           debug = true;
        else
           debug = false;
     }

     /**
      * Get the error messages 
      *
      */
     public Vector getErrorMessages()
     {
        // Returns the live Vector, which is never cleared, so messages accumulate across runs.
        return errorMessages;
     }

     /**
      * Main method is provided for testing purposes.
      *
      */
     public static void main(String[] args)
     {
        // The constructor already runs "ls -al" before the second command below.
        ExternalProcess ep = new ExternalProcess("ls -al", 900);

        ep.setCommand("echo ok");
        ep.runCommand();
     }
    
     private byte buf[] = new byte[1000];
     private byte ebuf[] = new byte[1000];
     
     private Process proc;

     private InputStream  input; 
     private InputStream  error; 
     private OutputStream output; 
 
     private String command = null;
     private Vector errorMessages = null;

     private int exitValue = 0;
     private int sleepTime;

     private static final int MINIMUM_SLEEP_TIME = 100;
     private static final int MAXIMUM_SLEEP_TIME = 5000;
     
     private boolean debug = false;  // set debug status to false
}
