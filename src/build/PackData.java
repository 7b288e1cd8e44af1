/*
 * Build step, run by Maven before the resources are copied: packs every file of a folder into a
 * pak in PackReader's format (big-endian int count; per entry int name length, int data length,
 * name bytes, data bytes), sorted by name.
 * Usage: java PackData.java <folder> <pak file>
 */
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class PackData {
	public static void main(String[] args) throws IOException {
		File[] files = new File(args[0]).listFiles(File::isFile);
		Arrays.sort(files);
		File out = new File(args[1]);
		out.getParentFile().mkdirs();
		try (DataOutputStream pak = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(out)))) {
			pak.writeInt(files.length);
			for (File file : files) {
				byte[] name = file.getName().getBytes("US-ASCII");
				byte[] data = Files.readAllBytes(file.toPath());
				pak.writeInt(name.length);
				pak.writeInt(data.length);
				pak.write(name);
				pak.write(data);
			}
		}
	}
}
