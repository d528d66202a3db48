package BelviLin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class SchemaFileWriter {
	/** Writes data to path, creating its folder; mode 2 replaces an existing file, any other mode appends. */
	public static void write(RequestContext context, byte[] data, String path, int mode) throws ReportException2 {
		try {
			Path file = Path.of(path);
			if (file.getParent() != null) {
				Files.createDirectories(file.getParent());
			}
			Files.write(file, data, StandardOpenOption.CREATE, mode == 2 ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw ErrorUtils.wrap(e);
		}
	}

	/** Writes text as UTF-8; append adds to an existing file whatever the mode. */
	public static void write(RequestContext context, String text, String path, int mode, boolean append) throws ReportException2 {
		write(context, StringUtils.toBytes(text), path, append ? 1 : mode);
	}
}
