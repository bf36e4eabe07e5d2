/*
 * Starts stubs/ServerStandIn.java in a separate JVM with the given user and password, then blocks
 * on its merged output until a ready line reports the console and service ports it actually bound.
 * After that line a daemon thread keeps reading the rest of the output, so the child never stalls
 * on a full pipe. close() destroys the process. The tests start one in @BeforeClass and close it
 * in @AfterClass.
 */
package ch.e2e;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs stubs/ServerStandIn.java as a child process on free ports for a test.
 */
public class StandIn implements AutoCloseable
{
	/**
	 * Group 1 is the HTTPS console port and group 2 the HTTP service port; matches() requires the
	 * whole line to have exactly this form.
	 */
	private static final Pattern READY = Pattern.compile("ready: console https://localhost:(\\d+) service http://localhost:(\\d+)");
	private final Process process;
	public final int consolePort;
	public final int servicePort;

	private StandIn(Process process, Matcher ready)
	{
		this.process = process;
		// Parsing cannot fail here, since both groups match only digits.
		consolePort = Integer.parseInt(ready.group(1));
		servicePort = Integer.parseInt(ready.group(2));
	}

	public static StandIn start(String user, String password) throws IOException
	{
		// The same Java installation runs the source file directly, the two 0 arguments let the
		// child pick free ports, and stderr is merged so one reader sees every line.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dstandin.user=" + user,
				"-Dstandin.password=" + password, "stubs/ServerStandIn.java", "0", "0").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		for (String line; (line = out.readLine()) != null;)
		{
			Matcher ready = READY.matcher(line);
			if (ready.matches())
			{
				Thread drain = new Thread(() ->
				{
					try
					{
						out.transferTo(Writer.nullWriter());
					}
					catch (IOException e)
					{
						// the stand-in has ended
					}
				});
				drain.setDaemon(true);
				drain.start();
				return new StandIn(process, ready);
			}
		}
		// Reached when the child's output ends before any line matched READY.
		throw new IOException("The stand-in ended before it was ready");
	}

	@Override
	public void close()
	{
		process.destroy();
	}
}
