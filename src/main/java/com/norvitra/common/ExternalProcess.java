/*
 * Runs an external command and pumps its three standard streams on separate threads while the
 * caller waits for it to exit. Every execute overload launches the process through Runtime.exec
 * and then hands it to executeThis. executeThis starts one transmitter thread per stream: stdin is
 * fed from the caller's Reader or an empty one, and stdout and stderr are copied into the caller's
 * Writers or read and discarded. With a timeout, a SequentialKiller is armed to interrupt those
 * threads and destroy the process. After the exit code arrives, the threads are joined and any
 * stream error is rethrown as an IOException.
 */
package com.norvitra.common;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

public class ExternalProcess {
	/**
	 * Sentinel for no timeout. Any other value, including zero, arms the killer with that many
	 * milliseconds, and Timer.schedule rejects other negative values with
	 * IllegalArgumentException.
	 */
	public static final long TIMEOUT_UNDEFINED = -1;

    /**
     * Runtime.exec splits a single command string on whitespace, so arguments that contain spaces
     * need the String[] overloads.
     */
    public static int execute(String command,
    		                  Reader input,
    		                  Writer output,
    		                  Writer error) throws IOException {
        Process process = Runtime.getRuntime().exec(command);
        return executeThis(input, output, error, process);
    }

    public static int execute(String[] command, Reader input, Writer output, Writer error)
        throws IOException
    {
        Process process = Runtime.getRuntime().exec(command);
        return executeThis(input, output, error, process);
    }

	/**
	 * timeout is in milliseconds and goes unchanged to SequentialKiller.startIn.
	 */
	public static int execute(String[] command,
            				  Reader input,
            				  Writer output,
            				  Writer error,
            				  long timeout)
	throws IOException {
		Process process = Runtime.getRuntime().exec(command);
		return executeThis(input, output, error, process, timeout);
	}

    private static int executeThis(Reader input,
			   					   Writer output,
			   					   Writer error,
			   					   Process process)
	throws IOException {
		return executeThis(input, output, error, process, TIMEOUT_UNDEFINED);
	}
        
    private static int executeThis(Reader input, 
    							   Writer output, 
    							   Writer error,
    							   Process process, 
    							   long timeout) 
        throws IOException 
    {
		SequentialKiller killer = null;

        // An empty reader makes the stdin transmitter hit end of stream at once and close the
        // process's stdin, so a child that reads stdin sees end of file instead of waiting.
        if (input == null) {
        	input = new StringReader("");
        }

        Transmitter stdinTransmitter = new NormalTransmitter(
            input, new OutputStreamWriter(process.getOutputStream())
        );
        // Output is drained even when the caller passes no Writer, because a child that fills an
        // unread pipe can block and never exit, which would leave waitFor hanging.
        Transmitter stdoutTransmitter = (output == null) ?
            new TrivialTransmitter(new InputStreamReader(process.getInputStream())) :
            new NormalTransmitter(
                new InputStreamReader(process.getInputStream()), output
            );
        Transmitter stderrTransmitter = (error == null) ?
            new TrivialTransmitter(new InputStreamReader(process.getErrorStream())) :
            new NormalTransmitter(
                new InputStreamReader(process.getErrorStream()), error
            );

		// kill the transmitters and the process once the timeout elapses
		if (timeout != TIMEOUT_UNDEFINED) {
			// Targets are killed in the order added, so the transmitters are interrupted before
			// the process is destroyed.
			killer = new SequentialKiller();
			killer.addTarget(stdinTransmitter);
			killer.addTarget(stdoutTransmitter);
			killer.addTarget(stderrTransmitter);
			killer.addTarget(process);
			killer.startIn(timeout);
		}


        stdinTransmitter.start();
        stdoutTransmitter.start();
        stderrTransmitter.start();
        
        try {
            int returnValue = process.waitFor();
            // The process has ended, so the killer's timer thread is stopped.
            if (killer != null) {
                // Cancelling stops a kill that has not fired yet. If the task already ran, the
                // flag checked next records it.
                killer.timer.cancel();
            }

			// Both kill methods return true, so the flag is set whenever the timeout task ran with
			// targets. The exit code is then dropped and the call throws before the transmitters
			// are joined.
			if (killer != null && killer.isAnyoneKilled()) {
				throw new IOException("External process " + process + " interrupted.");
			}

            // Each join waits until its transmitter reaches end of stream, so all output is in the
            // caller's Writers before the exit code is returned; stdout and stderr end only when
            // the process closes them.
            stdinTransmitter.join();
            stdoutTransmitter.join();
            stderrTransmitter.join();
            process.getInputStream().close();
            process.getErrorStream().close();
            
            // Errors are checked only after all joins and in the order stdin, stdout, stderr, so
            // only the first failing stream is reported, and its original exception is not
            // attached.
            if (stdinTransmitter.getError() != null) {
                throw new IOException("Error writing output to external process");
            }
            if (stdoutTransmitter.getError() != null) {
                throw new IOException("Error reading input from external process");
            }
            if (stderrTransmitter.getError() != null) {
                throw new IOException("Error reading errors from external process");
            }
            return returnValue;
        } catch (InterruptedException ie) {
            // Interrupting the calling thread while it is inside waitFor surfaces here as an
            // IOException.
            throw new IOException("Error waiting for process to complete");
        }
    }

    public static int execute(String command) throws IOException {
        return execute(command, null, null, null);
    }
    
    public static int execute(String[] command) throws IOException {
        return execute(command, null, null, null);
    }

    /**
     * Copies a source into a sink in 256-char blocks until end of stream. run cannot throw checked
     * exceptions, so the first IOException is stored and read with getError after join.
     */
    private static abstract class Transmitter extends Thread {
        private IOException lastError = null;
        
        protected abstract int readBlock(char[] block) throws IOException;
        
        protected abstract void writeBlock(char[] block, int length) throws IOException;
        
        protected void close() throws IOException {
        }
        
        public void run() {
            try {
                char[] block = new char[256];
                while (true) {
                    // A read returns -1 at end of stream and otherwise a count. A count of zero
                    // writes nothing and the loop reads again.
                    final int length = readBlock(block);
                    if (length > 0) {
                        writeBlock(block, length);
                    }
                    if (length < 0) {
                        break;
                    }
                }
                // Reached only on normal end of stream, so after an IOException the sink is left
                // open.
                close();
            } catch (IOException ioe) {
                lastError = ioe;
            }
        }
        
        public IOException getError() {
            return lastError;
        }
    }
    
    /**
     * Reads and discards a stream so the child never blocks on a full pipe.
     */
    private static final class TrivialTransmitter extends Transmitter {
        private final Reader reader;
        
        public TrivialTransmitter(Reader reader) {
            this.reader = reader;
        }

        protected int readBlock(char[] block) throws IOException {
            return reader.read(block);
        }

        protected void writeBlock(char[] block, int length) {
            // do nothing ...
        }
    }
    
    /**
     * For stdin the sink is the process's input, and for stdout and stderr it is the caller's
     * Writer. close therefore closes the caller's Writer at end of stream.
     */
    private static final class NormalTransmitter extends Transmitter {
        private final Reader reader;
        private final Writer writer;

        public NormalTransmitter(Reader reader, Writer writer) {
            this.reader = reader;
            this.writer = writer;
        }

        protected int readBlock(char[] block) throws IOException {
            return reader.read(block, 0, block.length);
        }

        protected void writeBlock(char[] block, int length) throws IOException {
            writer.write(block, 0, length);
            // Flushing after every block passes data on as soon as it is read instead of holding
            // it in the writer's buffer.
            writer.flush();
        }

        protected void close() throws IOException {
            writer.close();
        }
    }
}
