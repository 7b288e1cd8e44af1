/*
 * Reports the platform's configuration and profile properties, read once in the constructor, and a
 * memory summary taken from the runtime.
 */
package unnamed;

public final class SystemInfo {
  private String configuration;
  private String profiles;

  public final String getPlatform() {
    // get system info

    return this.configuration + "/" + this.profiles;
  }

  public final String getMemoryInfo() {
    // get memory statistics

    Runtime memoryMonitor = Runtime.getRuntime();

    // Values are truncated whole kilobytes: free 2048000 and total 4096000 bytes give
    // 2000kb/4000kb->2000kb.
    return memoryMonitor.freeMemory() / 1024 + "kb/" + memoryMonitor.totalMemory() / 1024 + "kb->"
        + (memoryMonitor.totalMemory() - memoryMonitor.freeMemory()) / 1024 + "kb";
  }

  public SystemInfo() {
    this.configuration = System.getProperty("microedition.configuration");
    this.profiles = System.getProperty("microedition.profiles");
  }
}
