package BelviLin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a file or a directory (its files; with Recursive also its sub-directories) into "name.zip", written to the
 * output directory or next to the input. Relative paths are taken from the input directory. Level 1-9 is the
 * deflate level, 0 the default one. Password-protected zip and other thread counts are not in the JDK.
 */
class TransformEngine {
	public boolean initializing;
	private final ProgressReporter reporter;
	private boolean recursive;
	private String inputDir = "";
	private String outputDir = "";
	private int level;
	private boolean verbose;

	TransformEngine(ProgressReporter reporter, Object owner) {
		this.reporter = reporter;
	}

	void setRecursive(boolean value) {
		recursive = value;
	}

	void setInputDir(String value) {
		inputDir = value == null ? "" : value;
	}

	void setOutputDir(String value) {
		outputDir = value == null ? "" : value;
	}

	void setPassword(String value) {
		if (value != null && !value.isEmpty()) {
			throw new EngineException(131, "Password-protected archives are not supported.");
		}
	}

	void setLevel(int value) {
		if (value < 0 || value > 9) {
			throw new EngineException(132, "The level must be 0 to 9.");
		}
		level = value;
	}

	void setFilePermissions(String value) {
		if (value == null || !value.matches("[0-7]{3,4}")) {
			throw new EngineException(133, "File permissions must be octal, like 0755.");
		}
	}

	void setVerbose(boolean value) {
		verbose = value;
	}

	void setThreads(int value) {
		if (value != 1) {
			throw new EngineException(134, "Only one thread is supported.");
		}
	}

	/** Returns the path of the zip file written. */
	String process(String path) {
		Path source = inputDir.isEmpty() ? Paths.get(path) : Paths.get(inputDir).resolve(path);
		if (!Files.exists(source)) {
			throw new EngineException(130, "Not found: " + source);
		}
		Path base = source.toAbsolutePath().getParent();
		Path dir = outputDir.isEmpty() ? base : Paths.get(outputDir);
		Path target = dir.resolve(source.getFileName() + ".zip");
		try {
			List<Path> files = new ArrayList<>();
			if (Files.isDirectory(source)) {
				try (Stream<Path> s = recursive ? Files.walk(source) : Files.list(source)) {
					s.filter(Files::isRegularFile).sorted().forEach(files::add);
				}
			} else {
				files.add(source);
			}
			try (OutputStream out = Files.newOutputStream(target); ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.setLevel(level == 0 ? Deflater.DEFAULT_COMPRESSION : level);
				for (int i = 0; i < files.size(); i++) {
					Path file = files.get(i);
					if (file.toAbsolutePath().equals(target.toAbsolutePath())) {
						continue;
					}
					zip.putNextEntry(new ZipEntry(base.relativize(file.toAbsolutePath()).toString().replace('\\', '/')));
					Files.copy(file, zip);
					zip.closeEntry();
					if (verbose || i == files.size() - 1) {
						reporter.onProgress((i + 1) * 100 / files.size());
					}
				}
			}
			return target.toString();
		} catch (IOException e) {
			throw new EngineException(e, 130, "Could not write " + target + ": " + e.getMessage());
		}
	}
}
