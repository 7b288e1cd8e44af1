package unnamed;

public final class PlatformInfo
{
	private String configName = System.getProperty("microedition.configuration");
	private String profilesName = System.getProperty("microedition.profiles");

	public final String getConfigString()
	{
		return configName + '/' + profilesName;
	}

	public final String getMemoryInfo()
	{
		final Runtime runtime = Runtime.getRuntime();
		// This is memory in use (total minus free), reported in kilobytes next to
		// ResManager.getMemory().
		final long availableMemory = runtime.totalMemory() - runtime.freeMemory();
		return "JVM " + availableMemory/1024 + "kb" + " + " + ResManager.getMemory()/1024 + "kb";
	}
}
