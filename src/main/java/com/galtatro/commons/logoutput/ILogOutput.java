package com.galtatro.commons.logoutput;

/**
 * Interface that makes several levels of logging output available to your
 * application. Where and how dependeds on the implementation.
 * 
 */
public interface ILogOutput {

	/**
	 * Print out some information at some stage during the application life
	 * cycle. Useful for optional debugging output and that can be turned off
	 * easily.
	 * 
	 * @param message message that should be printed
	 */
	public void debug(String message);

	/**
	 * Print out some information at some stage during the application life
	 * cycle. Useful to notify the user about a problem or a potentially dangerous
	 * situation.
	 * 
	 * @param message message that should be printed
	 */
	public void error(String message);

	/**
	 * Print out some information at some stage during the application life
	 * cycle. Useful for important output (e.g. about the global application
	 * state) that should always be printed.
	 * 
	 * @param message message that should be printed
	 */
	public void info(String message);

	/**
	 * Print out some information at some stage during the application life
	 * cycle. Useful for detailed output to get a more complete understanding
	 * of the application lifecycle. Further information that will be useful
	 * for developers and power users.
	 * 
	 * @param message message that should be printed
	 */
	public void verbose(String message);
	
	/**
	 * Print out some information at some stage during the application life
	 * cycle. Useful for information (e.g. about the global application state)
	 * the user can handle gracefully but should still get notified about.
	 * 
	 * @param message message that should be printed
	 */
	public void warning(String message);
}
